package com.solbedor.Scenes.BundleViewer.BundleDetails.binders;

import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ModuleActionListener;

public abstract class FieldBinder {

	public ModuleDetailModel model;
	public ModuleActionListener listener;

	/**
	 * viewHolder is not stored; subclasses cast it to their own holder type, throwing
	 * ClassCastException on a mismatch.
	 */
	public FieldBinder(RecyclerView.ViewHolder viewHolder, ModuleDetailModel model, ModuleActionListener listener) {
		this.model = model;
		this.listener = listener;
	}

	/**
	 * Empty-state styling runs before the label is set.
	 */
	public void bind() {
		updateEmptyState();
		bindLabel();
	}

	/**
	 * specialized subclasses of this class handle special cases when the values array is empty
	 */
	protected abstract void updateEmptyState();

	protected abstract void bindLabel();
}
