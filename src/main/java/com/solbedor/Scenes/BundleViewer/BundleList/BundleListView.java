/*
 * Receives paged bundle results from the presenter and runs the presenter's requests through the
 * inherited request executor. appendPage adds to the list that showFirstPage set.
 */
package com.solbedor.Scenes.BundleViewer.BundleList;

import android.widget.ImageView;

import com.solbedor.Network.Model.BundleInfoModel;
import com.solbedor.Utils.Base.RequestExecutor;

import java.util.ArrayList;

public interface BundleListView extends RequestExecutor {
    void showFirstPage(ArrayList<BundleInfoModel> bundles,
                       int totalPages,
                       int currentPage);

    void showEmptyState();

    void showLoadError(String error);

    void appendPage(ArrayList<BundleInfoModel> bundles, int currentPage);

    void loadImage(ImageView imageView, ImageView placeholder, String imageUrl);

    void onNoMorePages();

    void showNextPageError(String error);
}
