/*
 * Supplies rows for a list widget from an internal list of BundleInfoModel items. getView inflates
 * or reuses a row and caches its ViewHolder in the view's tag. bindItem then picks one of two
 * layouts by the item's status: a finished row with a date, an optional user line and a thumbnail,
 * or a greyed processing row with a progress bar. Thumbnails are requested through the
 * BundleListView passed in, and each method that changes the list calls notifyDataSetChanged.
 */
package com.solbedor.Scenes.BundleViewer.BundleList.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.solbedor.Network.Model.BundleInfoModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleList.BundleListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class BundleListAdapter extends BaseAdapter {

    /**
     * Holds the child views of one row so a recycled row need not look them up again; ButterKnife
     * fills the fields in the constructor.
     */
    public class ViewHolder {

        public TextView label;

        public TextView inputDate;

        public TextView userInfo;

        public ImageView thumbnail;

        public ImageView thumbnailPlaceholder;

        public TextView processingLabel;

        public ProgressBar processingProgressBar;

        public View userRow;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private Context context;
    private BundleListView imageLoader;
    /**
     * Created once and never replaced; setBundles and addBundles copy items into it.
     */
    private ArrayList<BundleInfoModel> bundles;

    public BundleListAdapter(Context context, BundleListView imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        bundles = new ArrayList<>();
    }

    /**
     * Hides the date, the user row and both thumbnail views, and shows the processing label and
     * progress bar. Rows are recycled, so each of these is set explicitly and nothing carries over
     * from a finished item shown earlier in the same row.
     */
    private void bindProcessingItem(final ViewHolder holder, int position) {
        holder.label.setText(bundles.get(position).formName);
        holder.label.setTextColor(ContextCompat.getColor(context, R.color.textDisabledLightBackground));

        holder.inputDate.setVisibility(View.GONE);

        holder.processingLabel.setVisibility(View.VISIBLE);
        holder.userRow.setVisibility(View.GONE);
        holder.processingProgressBar.setVisibility(View.VISIBLE);
        holder.thumbnail.setVisibility(View.GONE);
        holder.thumbnailPlaceholder.setVisibility(View.GONE);
    }

    private void bindReadyItem(final ViewHolder holder, int position) {
        holder.label.setText(bundles.get(position).formName);
        holder.label.setTextColor(ContextCompat.getColor(context, R.color.textSecondaryLightBackground));

        holder.inputDate.setText(formatDate(bundles.get(position).inputDate));
        holder.inputDate.setVisibility(View.VISIBLE);

        holder.processingLabel.setVisibility(View.GONE);

        // A null userInfo hides the whole user row rather than showing an empty line.
        if (bundles.get(position).userInfo != null) {
            holder.userRow.setVisibility(View.VISIBLE);
            holder.userInfo.setText(bundles.get(position).userInfo);
        } else {
            holder.userRow.setVisibility(View.GONE);
        }

        holder.processingProgressBar.setVisibility(View.GONE);
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.thumbnailPlaceholder.setVisibility(View.VISIBLE);

        loadThumbnail(holder.thumbnail, holder.thumbnailPlaceholder, bundles.get(position).thumbnail);
    }

    /**
     * Only status 200 selects the finished layout; any other value, such as 0 or 500, falls into
     * the processing layout.
     */
    private void bindItem(final ViewHolder holder, int position) {
        if (bundles.get(position).status == 200) {
            bindReadyItem(holder, position);
        } else {
            bindProcessingItem(holder, position);

        }
    }

    @Override
    public int getCount() {
        return bundles.size();
    }

    @Override
    public BundleInfoModel getItem(int i) {
        return bundles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow an item across setBundles or
        // clearBundles.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle: inflate one without attaching it to
        // the parent and store its holder in the tag so later reuse can read it back.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.bundle_list_item, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindItem(viewHolder, i);

        return convertView;
    }

    /**
     * Replaces the contents in place rather than swapping the field, so the list returned by
     * getBundles stays the one being shown.
     */
    public void setBundles(ArrayList<BundleInfoModel> bundles) {
        this.bundles.clear();
        this.bundles.addAll(bundles);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list; changes made through it are not followed by
     * notifyDataSetChanged.
     */
    public ArrayList<BundleInfoModel> getBundles() {
        return bundles;
    }

    private void loadThumbnail(final ImageView thumbnail, final ImageView placeholderView, String url) {
        // A null url is swapped for a fixed non-null string so loadImage always receives a value.
        if (url == null){
            url = "http://test";
        }

        imageLoader.loadImage(thumbnail, placeholderView, url);
    }

    /**
     * Appends after the current items, e.g. 10 rows plus a batch of 5 gives positions 0 to 14.
     */
    public void addBundles(ArrayList<BundleInfoModel> bundles) {
        this.bundles.addAll(bundles);
        notifyDataSetChanged();
    }

    public void clearBundles() {
        bundles.clear();
        notifyDataSetChanged();
    }

    /**
     * Parses a UTC timestamp with milliseconds and a literal Z. It then writes the date and the
     * time to the second in the device's default time zone, because the second formatter has no
     * zone set. Input that fails to parse is returned unchanged after its stack trace is printed.
     */
    private String formatDate(String UTCDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = sdf.parse(UTCDate);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            UTCDate = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return UTCDate;
    }
}
