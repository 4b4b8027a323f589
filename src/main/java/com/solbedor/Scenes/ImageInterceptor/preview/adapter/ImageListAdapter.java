/*
 * Feeds a RecyclerView with two kinds of rows: stored photos from images, followed by placeholder
 * footers whose widths are kept in pendingImages. addPlaceholder adds a footer width and flags the
 * last row to animate in. addImage later drops the first footer and appends the photo. Row height
 * is the list height from dimensionProvider minus both margins, and a photo row's width follows
 * the photo's aspect ratio. Drag moves swap photos. A swipe either cancels a pending task through
 * a DocumentDetectorActivity context, or deletes the photo's model, cache entry and files and
 * updates scalingView's progress.
 */
package com.solbedor.Scenes.ImageInterceptor.preview.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.solbedor.R;
import com.solbedor.Scenes.DocumentDetector.DocumentDetectorActivity;
import com.solbedor.Scenes.ImageInterceptor.Utils.Recycler.ItemTouchHelper.IItemTouchHelperAdapter;
import com.solbedor.Scenes.ImageInterceptor.Utils.Recycler.ItemTouchHelper.ItemTouchViewHolder;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.PicassoHolder;
import com.solbedor.Utils.ScreenUtils;
import com.solbedor.Utils.StoredImageModel;
import com.solbedor.Utils.Design.animation.ScaleAnimationFactory;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class ImageListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements IItemTouchHelperAdapter {
    protected ImageStorage imageStore;
    private ScalingView scalingView;
    private ImageListView displayListener;
    protected ScalingBounds sizeProvider;
    protected ScalingItemProvider dimensionProvider;
    protected Context context;
    protected ArrayList<StoredImageModel> images;
    protected FileResolver listener;
    /**
     * Factor used by addPendingWidth. It stays 0 until setScale is called, and applySize turns any
     * width of 0 or less into 75 dp.
     */
    private float scale;
    /**
     * Set by addPlaceholder and cleared the first time the last row is bound, so only that one
     * bind animates.
     */
    private boolean pendingAnimation;
    /**
     * Widths in pixels of the placeholder footers, one per pending image. Its size is the footer
     * count, and index i belongs to adapter position images.size() + i.
     */
    private List<Integer> pendingImages;

    public ImageListAdapter(Context context, ImageStorage imageStore,
                            FileResolver listener, ImageListView displayListener,
                            ScalingView scalingView, ScalingBounds sizeProvider,
                            ScalingItemProvider dimensionProvider) {

        this.context = context;
        this.imageStore = imageStore;
        this.listener = listener;
        this.displayListener = displayListener;
        this.scalingView = scalingView;
        this.sizeProvider = sizeProvider;
        this.dimensionProvider = dimensionProvider;

        images = new ArrayList<>();
        pendingImages = new ArrayList<>();
    }

    /**
     * Animates only the last row, and only while a placeholder add is pending; every other bind
     * just makes the view visible. Example: 3 images and 2 footers put the last row at position 4.
     */
    private void animateOrShow(View view, int position) {
        if (position == getImages().size() + getFooterCount() - 1
                && pendingAnimation) {
            pendingAnimation = false;
            animateIn(view);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Preview width is getListHeight() minus the margin on both sides. For example, 300 with a 10
     * px margin gives 280. applySize uses this value as the height of every row.
     */
    private int computePreviewWidth() {
        int thumbnailMargin = (int)
                context.getResources().
                        getDimension(R.dimen.interceptor_preview_margin);

        int listHeight = dimensionProvider.getListHeight();

        return listHeight - thumbnailMargin * 2;
    }

    public ArrayList<StoredImageModel> getImages() {
        return images;
    }

    public int getFooterCount() {
        return pendingImages.size();
    }

    @Override
    public int getItemCount() {
        // With no footers this is just the image count; for example, 4 images and 1 footer give 5
        // rows.
        return (getFooterCount() > 0)
                ? getImages().size() + getFooterCount()
                : getImages().size();
    }

    /**
     * Example: with 3 images and 1 footer, positions 0 to 2 are photos and position 3 is the
     * footer.
     */
    @Override
    public int getItemViewType(int position) {
        // 11: footer placeholder after the stored images, 7: stored photo
        return (getFooterCount() > 0
                && position >= getImages().size())
                ? 11
                : 7;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any bound row means the list is not empty, so scalingView leaves its loading state.
        if (getItemCount() > 0) scalingView.setLoading(false);

        if (holder instanceof ImageListAdapter.ItemViewHolder) {
            ImageListAdapter.ItemViewHolder itemHolder =
                    (ImageListAdapter.ItemViewHolder) holder;

            // Rows are recycled, so a remove hint left visible by an earlier swipe has to be
            // hidden again.
            itemHolder.removeView.setVisibility(View.GONE);
            StoredImageModel item = getImages().get(position);

            // computeHeight also sets this value as the container's layout width, and
            // loadThumbnail passes it to Picasso as the target width.
            int height = computeHeight(itemHolder.container, item);

            loadThumbnail(itemHolder, item, height);

            bindOpenListener(itemHolder.photoView, item);

        } else if (holder instanceof ImageListAdapter.FooterViewHolder) {
            FooterViewHolder footerHolder =
                    (FooterViewHolder) holder;

            // Footers follow the images, so subtracting the image count gives the index into
            // pendingImages; position 5 with 4 images reads pendingImages.get(1).
            int footerIndex = position - getImages().size();
            int width = pendingImages.get(footerIndex);

            applySize(footerHolder.footerView, width);
            animateOrShow(footerHolder.footerView, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 7 gets a photo row; type 11 and any other value get a footer row.
        if (viewType == 7) {
            View view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.image_interceptor_list_item, parent, false);

            return new ItemViewHolder(view);

        } else {
            View view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.image_interceptor_list_footer, parent, false);

            return new FooterViewHolder(view);
        }
    }

    /**
     * Shows the row's progress overlay, then loads the photo path through the shared Picasso
     * instance, resized to the computed width by the preview width. PicassoLoadCallback hides the
     * overlay after a successful load.
     */
    private void loadThumbnail(ItemViewHolder itemHolder,
                               StoredImageModel item, int height) {

        itemHolder.progressBar.setVisibility(View.VISIBLE);

        RequestCreator requestCreator =
                PicassoHolder
                        .getPicasso(context)
                        .load(item.getPath());

        // If resize rejects the sizes with IllegalArgumentException, the error is logged and the
        // request still goes on, without a resize.
        try {
            requestCreator.resize(height, computePreviewWidth());
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        requestCreator
                .into(itemHolder.photoView, new PicassoLoadCallback(this, itemHolder));
    }

    /**
     * Drops every footer width without notifying the RecyclerView, so the caller has to refresh
     * the list.
     */
    public void clearPendingWidths() {
        pendingImages.clear();
    }

    /**
     * Footer width is the preview width multiplied by scale on the welcome screen and divided by
     * it elsewhere. Example: a preview width of 280 and a scale of 0.5 give 140 on the welcome
     * screen and 560 otherwise.
     */
    private void addPendingWidth(boolean inWelcomeScreen) {
        int width = (int) (inWelcomeScreen
                ? computePreviewWidth() * this.scale
                : computePreviewWidth() / this.scale);

        pendingImages.add(width);
    }

    /**
     * The view must carry RelativeLayout params, or the cast throws. Widths of 0 or less fall back
     * to 75 dp, and the height is always the preview width.
     */
    private void applySize(View view, int calculatedWidth) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) view.getLayoutParams();

        layoutParams.width = (calculatedWidth <= 0)
                ? ScreenUtils.dpToPx(75)
                : calculatedWidth;

        layoutParams.height = computePreviewWidth();

        view.setLayoutParams(layoutParams);
    }

    /**
     * The index is looked up at click time rather than at bind time, so moves and removals made
     * after binding still report the current position. A model no longer in the list yields -1.
     */
    private void bindOpenListener(View view, final StoredImageModel model) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getImages().indexOf(model);

                displayListener.onImageClicked(position);
            }
        });
    }

    /**
     * Fits a size between sizeProvider's minimum and maximum. Portrait caps the height at the
     * minimum first and then the width at the maximum; landscape does the reverse. Example:
     * 1000x2000 with minimum 500 and maximum 800 becomes 250x500, which already fits under 800.
     */
    protected Pair<Integer, Integer> computeDisplaySize(int width, int height) {
        int outSize = sizeProvider.getMaximum();
        int inSize = sizeProvider.getMinimum();

        if (height > width) {
            // portrait
            Pair<Integer, Integer> inPair =
                    computeScaledSize(inSize, width, height);

            return computeScaledPair(outSize,
                    inPair.first, inPair.second);

        } else {
            // landscape
            Pair<Integer, Integer> outPair =
                    computeScaledPair(outSize, width, height);

            return computeScaledSize(inSize,
                    outPair.first, outPair.second);
        }
    }

    /**
     * Swaps the sides for a 90 or 270 degree EXIF rotation, multiplies the preview width by the
     * width-to-height ratio and applies the result as the container width. Example: a 4000x3000
     * photo rotated 90 degrees becomes 3000x4000, ratio 0.75, so a preview width of 280 gives 210.
     */
    private int computeHeight(View container, StoredImageModel model) {
        float widthFloat;
        float heightFloat;

        if (model.getExifRotation() == 90
                || model.getExifRotation() == 270) {
            // a quarter turn swaps the sides
            widthFloat = (float) model.getHeight();
            heightFloat = (float) model.getWidth();
        } else {
            widthFloat = (float) model.getWidth();
            heightFloat = (float) model.getHeight();
        }

        float ratio = (widthFloat / heightFloat);

        int correctHeight = (int) (computePreviewWidth() * ratio);

        applySize(container, correctHeight);

        return correctHeight;
    }

    /**
     * Caps the height at inSize and keeps the aspect ratio; heights at or below inSize pass
     * through unchanged. Example: 600x1200 with inSize 400 gives 200x400.
     */
    private Pair<Integer, Integer> computeScaledSize(int inSize,
                                                     int width, int height) {
        if (height > inSize) {
            float wRatio = (float) width / height;
            Integer newWidth = (int) (inSize * wRatio);
            Integer newHeight = inSize;

            return new Pair<>(newWidth, newHeight);

        } else {
            Integer newWidth = width;
            Integer newHeight = height;

            return new Pair<>(newWidth, newHeight);
        }
    }

    /**
     * Caps the width at outSize and keeps the aspect ratio. Example: 1600x900 with outSize 800
     * gives 800x450.
     */
    private Pair<Integer, Integer> computeScaledPair(int outSize,
                                                     int width, int height) {
        if (width > outSize) {
            float hRatio = (float) height / width;
            Integer newWidth = outSize;
            Integer newHeight = (int) (outSize * hRatio);

            return new Pair<>(newWidth, newHeight);

        } else {
            Integer newWidth = width;
            Integer newHeight = height;

            return new Pair<>(newWidth, newHeight);
        }
    }

    /**
     * The view is made visible before the 250 ms scale animation starts, so the animation runs on
     * a shown view.
     */
    private void animateIn(View viewToAnimate) {
        int animationType = 4;

        int duration = 250;

        ScaleAnimation animation = ScaleAnimationFactory
                .createScaleAnimation(animationType, 0.0f, 0.0f, duration);

        viewToAnimate.setVisibility(View.VISIBLE);
        viewToAnimate.startAnimation(animation);
    }

    /**
     * In DocumentDetectorActivity every row reports IDLE. Elsewhere, position must index a photo,
     * because images.get(position) is read directly.
     */
    @Override
    public IItemTouchHelperAdapter.ITEM_STATE getItemState(int position) {
        if (context instanceof DocumentDetectorActivity) {
            return IItemTouchHelperAdapter.ITEM_STATE.IDLE;
        }
        StoredImageModel model = images.get(position);
        return model.isInProgress()
                ? IItemTouchHelperAdapter.ITEM_STATE.IN_PROGRESS
                : IItemTouchHelperAdapter.ITEM_STATE.IDLE;
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // A holder already detached from the adapter reports NO_POSITION and is ignored.
        if (position == RecyclerView.NO_POSITION)
            return;
        // A footer swipe only acts in DocumentDetectorActivity: the footer index, position minus
        // the image count, selects both the task to cancel and the width to drop.
        if ((viewHolder instanceof ImageListAdapter.FooterViewHolder)
                && context instanceof DocumentDetectorActivity) {
            DocumentDetectorActivity imageLoaderActivity =
                    (DocumentDetectorActivity) context;
            imageLoaderActivity.cancelTask(position - images.size());
            // remove(int) removes by index here, not by Integer value.
            pendingImages.remove(position - images.size());
            notifyItemRemoved(position);
        } else if (viewHolder instanceof ImageListAdapter.ItemViewHolder) {
            // The model is read before removal so that its cache entry, stored record and files
            // can still be deleted after the row is gone.
            StoredImageModel model = getImages().get(position);
            getImages().remove(position);
            notifyItemRemoved(position);
            removePicassoCacheFile(model);
            imageStore.deleteModel(model);
            deleteImageFiles(model);
            // Progress reports the number of photos left, and an empty list puts scalingView back
            // into its loading state.
            scalingView.setProgressValue(getImages().size());
            if (getItemCount() == 0) {
                scalingView.setLoading(true);
            }
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // exploit the fact that footer is always the last item
        int lastImagePostion = getImages().size() - 1;
        // A target on a footer is clamped to the last photo, so footers never take part in a swap.
        // Example: with 3 images, a drop at position 4 swaps with position 2.
        if (toPosition >= getImages().size()) {
            toPosition = lastImagePostion;
        }

        Collections.swap(getImages(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Adds one footer and flags the next bind of the last row to animate. setScale should run
     * first, since the footer width depends on the scale.
     */
    public void addPlaceholder(boolean inWelcomeScreen) {
        pendingAnimation = true;
        addPendingWidth(inWelcomeScreen);
        notifyDataSetChanged();
    }

    /**
     * When a footer exists, a null model or the last image of a batch removes the first footer; in
     * DocumentDetectorActivity it also asks the activity to recompute rotation index 0. A non-null
     * model is then appended.
     */
    public void addImage(StoredImageModel model, boolean isLastImage) {
        if ((model == null || isLastImage)
                && getFooterCount() != 0) {
            pendingImages.remove(0);
            if (context instanceof DocumentDetectorActivity) {
                ((DocumentDetectorActivity) context)
                        .computeRotationIndex(0);
            }
        }

        if (model != null) {
            getImages().add(model);
        }
        notifyDataSetChanged();
        // onScalingDone runs on every call, including calls with a null model.
        scalingView.onScalingDone();
    }

    /**
     * Keeps the given list reference itself, so later swipes and moves change the caller's list.
     */
    public void setImages(ArrayList<StoredImageModel> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    /**
     * The memory cache is keyed here by the last path segment of the photo path.
     */
    private void removePicassoCacheFile(StoredImageModel model) {
        String cacheKey =
                ImageStorage.lastPathSegment(model.getPath());

        PicassoHolder
                .getMemoryCache(context)
                .remove(cacheKey);
    }

    /**
     * Strips the extension, takes the last path segment and lets the FileResolver map that name to
     * a directory. Example: a path ending in scan12.jpg resolves the name scan12.
     */
    private void deleteImageFiles(StoredImageModel model) {
        String saveName = FilenameUtils
                .removeExtension(model.getPath());

        String fileName =
                ImageStorage.lastPathSegment(saveName);

        File directory = listener.resolveFile(fileName);

        deleteRecursively(directory);
    }

    /**
     * Deletes the direct children of the directory, not nested contents or the directory itself.
     * It returns the result of the last delete, and false for a non-directory or an empty
     * directory.
     */
    protected boolean deleteRecursively(File directory) {
        boolean response = false;
        if (directory.isDirectory())
            for (File child : directory.listFiles())
                response = child.delete();

        return response;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Holds a photo row's views and reacts to drag and swipe: selecting colours the border,
     * clearing resets the border and hides a visible remove hint, and starting a swipe shows the
     * hint.
     */
    public class ItemViewHolder
            extends RecyclerView.ViewHolder
            implements ItemTouchViewHolder {

        public View container;
        public ImageView photoView;
        public View border;
        public View removeView;
        public View progressBar;

        public ItemViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.image_container);
            this.photoView = view.findViewById(R.id.photo_view);
            border = view.findViewById(R.id.image_border);
            removeView = view.findViewById(R.id.remove_view);
            this.progressBar = view.findViewById(R.id.progress_bar_container);
        }

        @Override
        public void onItemSelected() {
            border.setBackgroundColor(
                    ContextCompat.getColor(context,
                            R.color.colorPrimary));
        }

        @Override
        public void onItemClear() {
            border.setBackgroundColor(
                    ContextCompat.getColor(context,
                            R.color.transparent));

            if (removeView.getVisibility() == View.VISIBLE) {
                removeView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onSwipeStart() {
            if (removeView.getVisibility() != View.VISIBLE) {
                removeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the single placeholder view of a footer row, which applySize sizes and animateOrShow
     * reveals.
     */
    public class FooterViewHolder
            extends RecyclerView.ViewHolder {

        public View footerView;

        public FooterViewHolder(View view) {
            super(view);
            this.footerView = view.findViewById(R.id.footer_item);
        }
    }

    public class EmptyViewHolder
            extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
        }
    }
}
