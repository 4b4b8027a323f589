/*
 * Interface with no members, implemented by BundleViewerPresenter.
 */
package com.solbedor.Scenes.BundleViewer;

public interface BundleViewerCallback {

}
