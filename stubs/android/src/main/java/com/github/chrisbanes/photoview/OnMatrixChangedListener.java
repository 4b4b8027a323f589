// Stand-in for PhotoView's OnMatrixChangedListener (chrisbanes PhotoView is not served).
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    /** Gets the displayed image's bounds in view coordinates after each zoom or pan. */
    void onMatrixChanged(RectF rect);
}
