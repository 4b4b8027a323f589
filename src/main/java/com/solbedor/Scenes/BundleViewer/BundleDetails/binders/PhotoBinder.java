/*
 * Binds a photo-list row on top of PhotoItemManager, whose own empty-state handling runs first.
 * This subclass also greys the label when the model has neither values nor urls.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.binders;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ModuleActionListener;
import com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.PhotoManager.PhotoItemManager;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.PhotoListViewHolder;

public class PhotoBinder extends PhotoItemManager {

	private PhotoListViewHolder holder2;


	public PhotoBinder(RecyclerView.ViewHolder viewHolder, ModuleDetailModel model, ModuleActionListener listener) {
		super(viewHolder, model, listener);

		this.holder2 = (PhotoListViewHolder)viewHolder;
	}

	@Override
	protected void updateEmptyState() {
		super.updateEmptyState();
		if(model.values.size() == 0 && model.urls.size() == 0) {
			holder2.labelView.setTextColor( ContextCompat.getColor(holder2.labelView.getContext(),R.color.textDisabledLightBackground));
		}
	}

	@Override
	public void bind() {
		super.bind();
	}

	@Override
	public void onThumbnailClick(int position) {
		// A thumbnail tap passes the whole model to listener.onModuleUpdated only when there is at
		// least one value or url; on an empty field the tap does nothing.
		if(model.values.size() > 0 || model.urls.size() > 0) {
			this.listener.onModuleUpdated(model);
		}
	}
}
