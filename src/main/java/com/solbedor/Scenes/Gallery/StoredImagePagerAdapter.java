/*
 * Pager adapter that shows each stored image as a zoomable photo page, loading its path with
 * Picasso and showing a spinner until the load ends, or an error icon when the item is null or
 * loading fails. Scale changes go to the page listener so the activity can lock swiping, and taps
 * go to the chrome listener. Item titles are the stored paths, which the activity uses as the
 * share target.
 */
package com.solbedor.Scenes.Gallery;

import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.solbedor.R;
import com.solbedor.Utils.Base.ListPagerAdapter;
import com.solbedor.Utils.PicassoHolder;
import com.solbedor.Utils.StoredImageModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;

import java.util.List;

class StoredImagePagerAdapter extends ListPagerAdapter<StoredImageModel>{



    /**
     * Receives photo taps for toggling the chrome; the activity passes itself both here and as the
     * page listener.
     */
    private PhotoChromeListener listener3;
    public StoredImagePagerAdapter(Context context, List<StoredImageModel> items, ListPagerAdapter.PageListener listener, PhotoChromeListener listener3) {
        super(context, items, listener);
        this.listener3 = listener3;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = LayoutInflater.from(context).inflate(R.layout.gallery_list_item, container, false);
        PhotoView photoView = item.findViewById(R.id.imageHolder);
        View progressBar = item.findViewById(R.id.progress_bar);
        ImageView errorImage = item.findViewById(R.id.error_image);
        photoView.setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                // A scale of 1.5 calls onNext and locks the pager; pinching back to 1.0 calls
                // onPrevious and unlocks it. Every matrix change calls one of the two, so the lock
                // follows the latest scale.
                if (photoView.getScale() > 1.01f )
                    listener.onNext();
                else
                    listener.onPrevious();
            }
        });
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                listener3.toggleChrome();
            }
        });
        // A null entry still gets a page, showing the error image instead of a photo.
        if (items.get(position) == null ) {
            loadImage(photoView, null, errorImage, progressBar);
        } else {
            loadImage(photoView, items.get(position).getPath(), errorImage, progressBar);
        }
        container.addView(item);
        return item;
    }

    @Override
    public String getItemTitle(int position) {
        // Null entries give a null title, which the activity treats as nothing to share.
        if (items.get(position) == null ) {
            return null;
        }
        return items.get(position).getPath();
    }


    private void loadImage(PhotoView imageHolder, String imagePath, ImageView errorImage, View progressBar) {
        if (imagePath == null) {
            progressBar.setVisibility(View.GONE);
            errorImage.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.GONE);

            // fit with centerInside scales the image to fit inside the view's measured size, and
            // the two memory policies skip both reading from and writing to Picasso's memory cache
            // for these images.
            PicassoHolder.getPicasso(context)
                    .load(imagePath)
                    .fit()
                    .centerInside()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(imageHolder, createLoadCallback(progressBar, errorImage));
        }
    }

    /**
     * Both outcomes hide the spinner; only a failed load reveals the error image.
     */
    private Callback createLoadCallback(final View progressBar, final ImageView errorImage) {
        return new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                progressBar.setVisibility(View.GONE);
                errorImage.setVisibility(View.VISIBLE);
            }
        };
    }
}
