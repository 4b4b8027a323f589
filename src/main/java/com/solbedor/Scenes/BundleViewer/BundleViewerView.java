/*
 * View interface adding nothing to RequestExecutor, implemented by BundleViewerActivity.
 */
package com.solbedor.Scenes.BundleViewer;

import com.solbedor.Utils.Base.RequestExecutor;

public interface BundleViewerView extends RequestExecutor {

}
