/*
 * Looks up the fragment's five views by id in its inflated layout and writes them into its
 * protected fields, checking each against the expected widget type; ButterKnife.bind in
 * onCreateView reaches this class. A missing id or a wrong type stops the binding with an error
 * that names the field.
 */
package com.solbedor.Scenes.GridGallery;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solbedor.R;

public class GridGalleryFragment_ViewBinding implements Unbinder {

    public GridGalleryFragment_ViewBinding(GridGalleryFragment target, View view) {
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.swipe_refresh, "field 'swipeRefreshLayout'",
                SwipeRefreshLayout.class);
        target.recyclerGridView = Utils.findRequiredViewAsType(view, R.id.recycler_grid_view,
                "field 'recyclerGridView'", RecyclerView.class);
        target.pdfFab = Utils.findRequiredViewAsType(view, R.id.pdf_fab, "field 'pdfFab'",
                FloatingActionButton.class);
        target.pdfButton = Utils.findRequiredView(view, R.id.pdf_button, "field 'pdfButton'");
        target.emptyElem = Utils.findRequiredView(view, R.id.empty_elem, "field 'emptyElem'");
    }

    @Override
    public void unbind() { }
}
