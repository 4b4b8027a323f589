/*
 * Pager adapter that shows each URL image as a zoomable photo page, loading its URL with Picasso
 * and turning it by the angle derived from its EXIF orientation. Each page shows a spinner while
 * loading and an error icon when the item is null or the load fails. Scale changes go to the page
 * listener, which locks or unlocks swiping, and taps go to the chrome listener. The URL doubles as
 * the item title the activity shares, and unlike the stored-image pages, Picasso's memory cache
 * stays in use.
 */
package com.solbedor.Scenes.Gallery;

import android.content.Context;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.solbedor.Utils.Base.ListPagerAdapter;
import com.solbedor.Utils.PicassoHolder;
import com.squareup.picasso.Callback;

import java.util.List;

public class UrlImagePagerAdapter extends ListPagerAdapter<UrlModel>{



    /**
     * Tap callback for toggling the chrome, separate from the inherited page listener even though
     * the activity passes itself for both.
     */
    private PhotoChromeListener listener4;
    public UrlImagePagerAdapter(Context context, List<UrlModel> items, ListPagerAdapter.PageListener listener, PhotoChromeListener listener4) {
        super(context, items, listener);
        this.listener4 = listener4;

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
                // Same rule as the stored-image pages: a scale above 1.01 locks the pager, and
                // anything at or below it unlocks.
                if (photoView.getScale() > 1.01f )
                    listener.onNext();
                else
                    listener.onPrevious();
            }
        });
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                listener4.toggleChrome();
            }
        });
        if (items.get(position) == null ) {
            // The rotation of 0 has no effect here, since a null path only shows the error image.
            loadImage(photoView, null, 0, errorImage, progressBar);
        } else {

            loadImage(photoView, items.get(position).url , exifToRotation(items.get(position).exifOrientation), errorImage, progressBar);
        }
        container.addView(item);
        return item;
    }

    @Override
    public String getItemTitle(int position) {
        if (items.get(position) == null ) {
            return null;
        }
        return items.get(position).url;
    }


    private void loadImage(PhotoView imageHolder, String imagePath, int rotation, ImageView errorImage, View progressBar) {

        if (imagePath == null) {
            progressBar.setVisibility(View.GONE);
            errorImage.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.GONE);
            // rotate turns the decoded image by the given degrees before it is shown, so a photo
            // tagged ORIENTATION_ROTATE_90 arrives with 90 and is displayed upright.
            PicassoHolder.getPicasso(context)
                    .load(imagePath)
                    .fit()
                    .centerInside()
                    .rotate(rotation)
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

    /**
     * Converts an EXIF orientation tag into degrees for Picasso: ORIENTATION_ROTATE_180 gives 180.
     * Normal, undefined and every other value, including the flipped and transposed orientations,
     * give 0, so those images are shown without rotation or mirroring.
     */
    private int exifToRotation(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return 0;
            case ExifInterface.ORIENTATION_UNDEFINED:
                return 0;

            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;

        }
        return 0;
    }
}
