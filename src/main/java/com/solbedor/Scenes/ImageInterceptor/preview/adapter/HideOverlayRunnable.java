/*
 * Hides the progress overlay of the row held by the given thumbnail callback, once it is posted
 * and run.
 */
package com.solbedor.Scenes.ImageInterceptor.preview.adapter;

import android.view.View;

class HideOverlayRunnable
        implements Runnable {

    final PicassoLoadCallback callback;

    HideOverlayRunnable(PicassoLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.holder.progressBar.setVisibility(View.GONE);
    }
}
