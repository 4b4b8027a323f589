/*
 * Reacts to a thumbnail load. On success it posts a HideOverlayRunnable that hides the row's
 * progress overlay 150 ms later; on error nothing runs, so the overlay stays.
 */
package com.solbedor.Scenes.ImageInterceptor.preview.adapter;

import android.os.Handler;

import com.squareup.picasso.Callback;

class PicassoLoadCallback
        implements Callback {

    final ImageListAdapter.ItemViewHolder holder;

    PicassoLoadCallback(ImageListAdapter listAdapter, ImageListAdapter.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        new Handler()
                .postDelayed(new HideOverlayRunnable(this), 150);
    }

    @Override
    public void onError(Exception e) {
    }
}
