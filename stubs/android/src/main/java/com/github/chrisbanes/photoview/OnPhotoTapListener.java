// Stand-in for PhotoView's OnPhotoTapListener (chrisbanes PhotoView is not served).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** A single tap on the image; x and y are fractions (0..1) of the displayed image's width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
