/*
 * Used when the fragment calls ButterKnife.bind(this, layout) in onCreateView: the constructor
 * fills the protected view fields the fragment reads, and unbind empties them.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

/**
 * Binds four views from fragment_bundle_details. The view at R.id.error_layout must be a TextView.
 * unbind clears the fields, so they do not keep their old views after onDestroyView.
 */
public class BundleDetailsFragment_ViewBinding implements Unbinder {
    private BundleDetailsFragment target;

    public BundleDetailsFragment_ViewBinding(BundleDetailsFragment target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing from source or the view has another type, and
        // the quoted field name appears in the message.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.detailsRecycler = Utils.findRequiredViewAsType(source, R.id.details_recycler, "field 'detailsRecycler'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.errorTextView = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        BundleDetailsFragment target = this.target;
        // target is set to null first, so a second unbind returns here without touching the
        // fragment.
        if (target == null) return;
        this.target = null;

        target.swipeRefreshLayout = null;
        target.detailsRecycler = null;
        target.progressBar = null;
        target.errorTextView = null;
    }
}
