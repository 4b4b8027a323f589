/*
 * Shows the customizer's images as a horizontal, reorderable list and applies rotations and
 * deletions to the shared images list inherited from ImageListAdapter. Each bind loads the file
 * through Picasso at a size fitted to the EXIF-corrected shape, dims and spins rows whose model is
 * marked in progress, and wires a tap to report the image's current index. Rotation marks the
 * model in progress, deletes the image's cached scaled copies and hands the angle to the image
 * store. Removal evicts the image from the Picasso memory cache, the store and its cache folder,
 * and tells changeListener before and after. Moves swap neighbours and report the new position.
 */
package com.solbedor.Scenes.ImageInterceptor.Customizer;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.solbedor.R;
import com.solbedor.Scenes.ImageInterceptor.preview.adapter.FileResolver;
import com.solbedor.Scenes.ImageInterceptor.preview.adapter.ImageListAdapter;
import com.solbedor.Scenes.ImageInterceptor.preview.adapter.ScalingBounds;
import com.solbedor.Scenes.ImageInterceptor.preview.adapter.ScalingItemProvider;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.PicassoHolder;
import com.solbedor.Utils.StoredImageModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class CustomizableImagesAdapter extends ImageListAdapter {
    
    /**
     * Width of the list area in pixels; 0 means it is not set yet and rows keep their layout
     * width.
     */
    private int containerSize = 0;
    /**
     * Items before this position count as visible; removing one of them, other than the last item,
     * fires onCancelled.
     */
    private int visibleLimit;
    private OnImageClickListener selectionListener;
    private CustomizerView processor;
    private CustomizerCallback changeListener;
    
    public CustomizableImagesAdapter(Context context,
                                     ImageStorage imageStore,
                                     FileResolver listener,
                                     ScalingBounds bounds,
                                     OnImageClickListener selectionListener,
                                     CustomizerView processor,
                                     ScalingItemProvider scalingItemHolder,
    CustomizerCallback changeListener) {
        super(context, imageStore, listener, null, null, bounds, scalingItemHolder);
        this.selectionListener = selectionListener;
        this.processor = processor;
        this.changeListener = changeListener;
    }
    
    public interface OnImageClickListener {
        void onImageClick(List<StoredImageModel> images, int position);
    }
    
    public void rotateRight(int position) {
        // The list must not be empty and the item must not already be rotating; the same guard is
        // in rotateLeft.
        if (images.size() == 0 || images.get(position).isInProgress())
            return;
        startProcessing(images.get(position), position, 90);
    }
    
    public void setContainerSize(int containerSize) {
        this.containerSize = containerSize;
    }
    
    public void setVisibleLimit(int visibleLimit) {
        this.visibleLimit = visibleLimit;
    }
    
    @Override
    public int getItemCount() {
        return images.size();
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            StoredImageModel storedImageModel = images.get(position);
            
            // Runs before the null check, so placeholder rows get the same width as image rows.
            resizeContainer(imageHolder);
            
            if (storedImageModel != null) {
                RequestCreator request = PicassoHolder.getPicasso(context).load(images.get(position).getPath());
                Pair<Integer, Integer> dimensionPair;
                // A 90 or 270 degree EXIF rotation shows the image on its side, so width and
                // height are swapped before sizing; a 4000x3000 model at 90 is sized as 3000x4000.
                if (storedImageModel.getExifRotation() == 90 || storedImageModel.getExifRotation() == 270) {
                    dimensionPair = computeDisplaySize(storedImageModel.getHeight(), storedImageModel.getWidth());
                } else {
                    dimensionPair = computeDisplaySize(storedImageModel.getWidth(), storedImageModel.getHeight());
                }
                // If Picasso rejects the computed size, the error is logged and the image loads
                // without a resize.
                try {
                    request.resize(dimensionPair.first, dimensionPair.second);
                } catch (IllegalArgumentException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                
                // Despite its name, this sets a tap handler on the photo view and computes
                // nothing.
                computeHeight((View) imageHolder.photoView, storedImageModel);
                
                // The spinner shows until the load callback hides it.
                imageHolder.progressBar.setVisibility(View.VISIBLE);
                
                request.into(imageHolder.photoView, createLoadCallback(imageHolder,
                        storedImageModel.isInProgress()));
                
                updateProgressState(storedImageModel, imageHolder);
            }
            else {
                // A null model gets the error icon, full opacity and no spinner, so a recycled row
                // shows no leftover state.
                imageHolder.photoView.setImageResource(R.drawable.ic_image_error_grey_72dp);
                imageHolder.imageContainer.setAlpha(1F);
                imageHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Every position reports type 7, so the image layout is used; any other type value gets
        // the placeholder layout and an EmptyViewHolder.
        switch (itemType) {
            case 7:
                view = LayoutInflater.from(context).inflate(R.layout.image_customizer_list_item, parent, false);
                holder = new ImageViewHolder(view);
                break;

            default:
                view = LayoutInflater.from(context).inflate(R.layout.image_customizer_list_placeholder,
                        parent, false);
                holder = new EmptyViewHolder(view);
                break;
        }
        
        return holder;
    }
    
    @Override
    public int getItemViewType(int position) {
        return 7;
    }
    
    private void resizeContainer(ImageViewHolder holder) {
        if (containerSize == 0)
            return;
    
        double containerSize = this.containerSize;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageContainer.getLayoutParams();
        // A containerSize of 1000 gives a row width of 800, leaving room for the neighbouring
        // items to show at the sides.
        params.width = (int) (containerSize * 0.8);
        holder.imageContainer.setLayoutParams(params);
    }
    
    @Override
    public void onItemSwiped(RecyclerView.ViewHolder holder) {
        // A holder that has been removed or is waiting for a layout reports NO_POSITION and is
        // ignored.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION)
            return;
        removeImage(position);
    }
    
    /**
     * Does nothing on an empty list or while the item is being rotated.
     */
    public void removeImage(int position) {
        if (images.size() > 0 && !images.get(position).isInProgress()) {
            // Listeners are told before the list changes, with the old position: removing the last
            // item sends onSizeChanged, and removing an earlier item below visibleLimit sends
            // onCancelled.
            if (position == images.size() - 1)
                changeListener.onSizeChanged(position);
            else if (position < visibleLimit)
                changeListener.onCancelled();
    
            StoredImageModel model = images.get(position);
            images.remove(position);
            notifyItemRemoved(position);
            // The memory cache is keyed by the last path segment, so the stale bitmap cannot be
            // served for a later image at that slot.
            PicassoHolder.getMemoryCache(context).remove(ImageStorage.lastPathSegment(model.getPath()));
            imageStore.deleteModel(model);
            // The image's scaled copies live in a folder named by the file name without its
            // extension, the same id that ImageScalingTask uses.
            deleteRecursively(listener.resolveFile(ImageStorage.lastPathSegment(
                    FilenameUtils.removeExtension(model.getPath()))));
    
            // Sent for each completed removal, after the list, cache, store and files are updated.
            changeListener.onFinished();
        }
    }
    
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Only swaps the two positions, so a drag helper has to report moves between neighbouring
        // slots for the order to stay right.
        Collections.swap(images, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if (changeListener != null)
            changeListener.onQualityChanged(toPosition);
    }
    
    private void updateProgressState(StoredImageModel storedImageModel, ImageViewHolder holder) {
        if (storedImageModel.isInProgress())
            holder.progressBar.setVisibility(View.VISIBLE);
        // In-progress items fade to 0.2 alpha. The spinner is only switched on here; turning it
        // off is left to the load callback.
        holder.imageContainer.setAlpha(storedImageModel.isInProgress() ? 0.2F : 1F);
    }
    
    /**
     * The in-progress flag is taken at bind time; a row bound while rotating keeps its spinner
     * after the load finishes until it is bound again.
     */
    private Callback createLoadCallback(final ImageViewHolder holder, boolean inProgress) {
        return new Callback() {
            @Override
            public void onSuccess() {
                if (!inProgress)
                    holder.progressBar.setVisibility(View.GONE);
            }
        
            @Override
            public void onError(Exception e) {
                // A failed load always drops the spinner and shows the error icon, even for an
                // item in progress.
                holder.progressBar.setVisibility(View.GONE);
                holder.photoView.setImageResource(R.drawable.ic_image_error_grey_72dp);
            }
        };
    }
    
    private void computeHeight(View element, final StoredImageModel model) {
        element.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is looked up when the tap happens, so it stays correct after moves and
                // removals; a model no longer in the list reports position 0.
                int selection = images.indexOf(model);
                if (selection == -1)
                    selection = 0;
        
                selectionListener.onImageClick(images, selection);
            }
        });
    }
    
    /**
     * Starts the rotation: the view enters loading and scaling state, the item is marked in
     * progress and rebound so it dims, and its cached scaled files are deleted so they are made
     * again from the rotated source.
     */
    private void startProcessing(StoredImageModel model, int position, int angle) {
        processor.setLoading(true);
        processor.onScalingStart();
    
        model.setInProgress(true);
        notifyItemChanged(position);
    
        deleteRecursively(listener.resolveFile(ImageStorage.lastPathSegment(
                FilenameUtils.removeExtension(model.getPath()))));
        // The store receives the signed angle: 90 for right and -90 for left.
        imageStore.notifyRotated(model, angle);
    }
    
    public void rotateLeft(int holderPosition) {
        if (images.size() == 0 || images.get(holderPosition).isInProgress())
            return;
        startProcessing(images.get(holderPosition),holderPosition, -90);
    }
    
    /**
     * ButterKnife.bind locates the generated binding for this holder, which fills imageContainer
     * and progressBar; the two item callbacks only delegate to the base holder.
     */
    public class ImageViewHolder extends ItemViewHolder {
        public RelativeLayout imageContainer;
        public View progressBar;
        
        public ImageViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    
        @Override
        public void onItemClear() {
            super.onItemClear();
        }
    
        @Override
        public void onItemSelected() {
            super.onItemSelected();
        }
    }
}
