/*
 * Shows a list of AppModel entries in a RecyclerView, each row inflated from share_item with the
 * entry's label and icon. A tap on a row's elem view is passed to the registered
 * ItemActionCallback along with that row's item. setItems replaces the whole list and asks every
 * row to rebind. setCallback must be called before the first tap, because the click handler calls
 * the callback without a null check.
 */
package pl.zalnozo.sharedialog.ShareDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.zalnozo.sharedialog.R;

public class ShareMethodAdapter extends RecyclerView.Adapter<ShareMethodAdapter.ShareViewHolder> {

    public interface ItemActionCallback {
        void onItemClickListener(AppModel item);
    }

    private Context context;

    /**
     * The adapter keeps its own list and never holds the caller's; setItems copies entries into
     * it, and an adapter that never receives items shows zero rows.
     */
    private List<AppModel> items;

    private ItemActionCallback callback;

    public ShareMethodAdapter(Context context) {
        this.context = context;

        items = new ArrayList<>();
    }

    /**
     * Every bind sets a new click listener, so a recycled holder drops the listener from its
     * earlier position.
     */
    private void bindView(int position, ShareViewHolder holder) {

        holder.label.setText(items.get(position).getLabel());
        holder.icon.setImageDrawable(items.get(position).getIcon());

        setElementListener(position, holder.elem);
    }

    /**
     * The position is fixed when the row is bound, so a tap looks up whatever item is at that
     * index in the current list; setItems rebinds every row, which keeps the two in step.
     */
    private void setElementListener(final int position, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClickListener(items.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setCallback(ItemActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears, copies, then calls notifyDataSetChanged, so each visible row is bound again against
     * the new contents; an empty list leaves zero rows.
     */
    public void setItems(List<AppModel> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        bindView(position, holder);
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view to the parent itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.share_item, parent, false);
        ShareViewHolder holder = new ShareViewHolder(view);

        return holder;
    }

    /**
     * Looks up the three child views once per inflated row, so binding does no findViewById work.
     */
    public class ShareViewHolder extends RecyclerView.ViewHolder {

        public View elem;
        public TextView label;
        public ImageView icon;

        public ShareViewHolder(View view) {
            super(view);

            elem = view.findViewById(R.id.elem);
            icon = view.findViewById(R.id.icon);
            label = view.findViewById(R.id.label);
        }
    }
}
