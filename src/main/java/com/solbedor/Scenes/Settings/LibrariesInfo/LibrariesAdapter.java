/*
 * Shows each LibraryModel as a list row with its name, license and URL, and opens the URL in a
 * viewer when the row's URL area is tapped. getView either reuses a recycled row and the holder
 * stored in its tag, or inflates a new row and binds a new holder. bindHolder then reads the model
 * at that position from the list given to the constructor, and openUrl reads the same list again
 * on click.
 */
package com.solbedor.Scenes.Settings.LibrariesInfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbedor.R;

import java.util.ArrayList;

public class LibrariesAdapter extends ArrayAdapter<LibraryModel> {
    private static ArrayList<LibraryModel> lr;
    private LayoutInflater inflater;

    /**
     * Constructor with data SET
     *
     * @param context Hosting context
     */
    public LibrariesAdapter(Context context, ArrayList<LibraryModel> s) {
        super(context, 0, s);
        lr = s;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A non-null convertView was inflated by this method earlier, so its tag already holds a
        // ViewHolder bound to its child views.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.libraries_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        bindHolder(holder, position);
        return convertView;
    }

    private void bindHolder(ViewHolder holder, final int position) {
        holder.name.setText(lr.get(position).getName());
        holder.license.setText(lr.get(position).getLicense());
        holder.url.setText(lr.get(position).getUrl());
        // A new listener is set on every bind, so a reused row opens the URL of its current
        // position, not the one it showed first.
        holder.urlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(position);
            }
        }
        );
    }

    private void openUrl(int position){
        Intent intent = new Intent (Intent.ACTION_VIEW);
        intent.setData(Uri.parse(lr.get(position).getUrl()));
        getContext().startActivity(intent);
    }

    /**
     * Wrapper for listview item layout
     */
    class ViewHolder{
        protected TextView license;
        protected TextView name;
        protected TextView url;
        protected LinearLayout urlContainer;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
