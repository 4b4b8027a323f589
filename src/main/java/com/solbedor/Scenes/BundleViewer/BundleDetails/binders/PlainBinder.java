/*
 * Shows a plain row whose only content is the model's label, set on the holder's inherited label
 * view.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.binders;

import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ModuleActionListener;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.GenericViewHolder;

public class PlainBinder extends FieldBinder {

    private GenericViewHolder holder;

    public PlainBinder(RecyclerView.ViewHolder viewHolder, ModuleDetailModel model, ModuleActionListener listener) {
        super(viewHolder, model, listener);
        this.holder = (GenericViewHolder)viewHolder;
    }

    @Override
    protected void updateEmptyState() {
        //DO NOTHING FOR PLAIN TEXT;
    }

    /**
     * bind skips FieldBinder.bind and calls bindLabel directly, so updateEmptyState never runs
     * here and empty values change nothing.
     */
    @Override
    public void bind() {
        bindLabel();
    }

    @Override
    protected void bindLabel() {
        holder.labelView.setText(model.label);
    }
}
