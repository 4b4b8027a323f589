/*
 * Presenter with no state or behaviour, constructed by BundleViewerActivity.
 */
package com.solbedor.Scenes.BundleViewer;

public class BundleViewerPresenter implements BundleViewerCallback {

    public BundleViewerPresenter() {

    }
}
