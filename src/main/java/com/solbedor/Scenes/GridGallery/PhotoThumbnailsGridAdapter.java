/*
 * Shows UrlModel photos as square thumbnails of a computed size, loaded through a shared Picasso,
 * in either a browse mode, where a tap opens the full gallery, or a selection mode with
 * checkboxes. A long press enters selection mode; taps then toggle each model's selected flag and
 * report every change to the GridGalleryView listener, which keeps the list of chosen URLs.
 * updateCellSize must run before binding, since cells take their width and height from it.
 */
package com.solbedor.Scenes.GridGallery;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.solbedor.Utils.PicassoHolder;
import com.solbedor.Utils.ScreenUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoThumbnailsGridAdapter extends RecyclerView.Adapter<PhotoThumbnailsGridAdapter.GridViewHolder> {

    /**
     * Holds one cell's views; ButterKnife.bind fills the fields through
     * PhotoThumbnailsGridAdapter$GridViewHolder_ViewBinding, so they must stay non-private.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {

        protected RelativeLayout cardView;
        protected ImageView imageView;
        protected ImageView loadingImageView;

        protected View selectorContainer;
        protected CheckBox checkBox;

        GridViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private Context context;
    private GridGalleryView listener;
    /**
     * Boxed Boolean; the listener constructor starts it false, and only the long press and
     * setSelectionMode change it.
     */
    private Boolean selectionMode;
    /**
     * The adapter's own list; setItems copies into it, while the UrlModel objects are shared and
     * carry the selected flags.
     */
    private ArrayList<UrlModel> items;
    /**
     * Side length of every square cell, 0 until updateCellSize runs.
     */
    private int cellSize;

    public PhotoThumbnailsGridAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public PhotoThumbnailsGridAdapter(Context context, GridGalleryView listener) {
        this(context);
        this.listener = listener;
        selectionMode = false;
    }

    @Override public int getItemCount() {
        return items.size();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public Boolean isSelectionMode() {
        return selectionMode;
    }

    @Override public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, parent, false);
        Log.d("new_adapter", "PhotoThumbnailsGridAdapter: ");

        return new GridViewHolder(view);
    }

    /**
     * Splits the screen width into spanCount equal cells after removing a tiny_margin on each side
     * of every cell; in landscape the bottom navigation height is also subtracted. Example in
     * portrait with margin 10, width 1080 and 3 columns: (1080 - 60) / 3 = 340; in landscape with
     * width 1920, navigation 150 and 5 columns: (1920 - 100 - 150) / 5 = 334. Integer division
     * drops the remainder, and only cells bound afterwards take the new size.
     */
    public void updateCellSize(int spanCount) {
        // takes into account margins around each item
        int dp8 = (int) context.getResources().getDimension(R.dimen.tiny_margin);
        int[] screenDimens = ScreenUtils.getScreenSize(context);
        int width = screenDimens[0];

        int orientation = ScreenUtils.getOrientation(context);
        // 0 and 8 are the landscape orientations
        if (orientation != 0 && orientation != 8) {
            cellSize = (width - (spanCount * 2 * dp8)) / spanCount;
        } else {
            int navHeight = (int) context.getResources().getDimension(R.dimen.bottom_navigation_height);
            cellSize = (width - (spanCount * 2 * dp8) - navHeight) / spanCount;
        }
    }

    /**
     * Only a long press in browse mode acts: it switches selection on, tells the listener, selects
     * the pressed item and redraws every cell so that all checkboxes appear. Returning true
     * consumes the press, so the click listener does not also toggle the item.
     */
    private void setLongClickListener(final GridViewHolder holder, final int position) {
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!selectionMode) {
                    selectionMode = true;
                    listener.onSelectionStarted();
                    listener.addSelectedUrl(items.get(position));
                    items.get(position).setSelected(true);
                    notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    /**
     * In browse mode a tap opens the gallery at this position with the whole list. In selection
     * mode the checkbox decides: an unchecked box adds the item and refreshes the menu so that
     * sharing is enabled, and a checked box removes it, leaving the menu to removeSelectedUrl.
     */
    private void setClickListener(final GridViewHolder holder, final int position) {
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectionMode) {
                    listener.openGallery(position, items);
                } else {
                    if (!holder.checkBox.isChecked()) {
                        listener.addSelectedUrl(items.get(position));
                        holder.checkBox.setChecked(true);
                        items.get(position).setSelected(true);
                        listener.refreshOptionsMenu();
                    } else {
                        items.get(position).setSelected(false);
                        holder.checkBox.setChecked(false);
                        listener.removeSelectedUrl(items.get(position));
                    }
                }
            }
        });
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the grid, then
     * redraws every cell.
     */
    public void setItems(ArrayList<UrlModel> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Turning the mode off clears every item's selected flag. It does not redraw, so callers
     * notify the adapter themselves when cells are on screen.
     */
    public void setSelectionMode(Boolean selectionModeEnabled) {
        this.selectionMode = selectionModeEnabled;
        if (!selectionModeEnabled) {
            for (UrlModel url : items) {
                url.setSelected(false);
            }
        }
    }

    /**
     * Listeners are attached again on every bind so that a recycled holder acts on its new
     * position, and the checkbox is set from the model's flag for the same reason.
     */
    @Override public void onBindViewHolder(GridViewHolder holder, int position) {
        loadThumbnail(holder, items.get(position).thumbnail);
        setClickListener(holder, position);
        setLongClickListener(holder, position);
        if (selectionMode) {
            holder.selectorContainer.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(items.get(position).isSelected());
        } else {
            holder.selectorContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the views first so that fit() scales the image to the cell; the loading image stays
     * visible until Picasso reports success, and also stays on error.
     */
    private void loadThumbnail(final GridViewHolder holder, String thumbnailUrl) {
        Log.d("load_images_change", "loadImages: " );

        final ImageView imageViewRef = holder.imageView;
        final ImageView loadingRef = holder.loadingImageView;

        resizeViews(imageViewRef, loadingRef);
        loadingRef.setVisibility(View.VISIBLE);

        Picasso picasso = PicassoHolder.getPicasso(context);

        picasso.load(thumbnailUrl)
                .fit()
                .centerCrop()
                .into(imageViewRef, new Callback() {
                    @Override public void onSuccess() {
                        loadingRef.setVisibility(View.GONE);
                    }
                    @Override public void onError(Exception e) { }
                });

    }

    /**
     * Both views must sit in a RelativeLayout, or the cast of their layout params fails; each one
     * becomes a cellSize square.
     */
    private void resizeViews(ImageView imageView, ImageView loadingImageView) {
        // replace width and height in LayoutParams
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = layoutParams.height = cellSize;
        imageView.setLayoutParams(layoutParams);

        // replace width and height in LayoutParams
        RelativeLayout.LayoutParams itemLayoutParams =
                (RelativeLayout.LayoutParams) loadingImageView.getLayoutParams();
        itemLayoutParams.width = itemLayoutParams.height = cellSize;
        loadingImageView.setLayoutParams(itemLayoutParams);
    }
}
