package com.solbedor.Scenes.ImageInterceptor.preview.adapter;

/**
 * The screen that shows the thumbnail strip; told when a thumbnail is tapped.
 */
public interface ImageListView {
    void onImageClicked(int position);
}
