/*
 * Shows a GPS field. After FieldBinder.bind sets the label and the empty state, the model's values
 * are joined with single spaces into the value text. A non-empty result is passed with the label
 * to listener.openMap when the map icon is tapped; an empty result shows "---" and sets no click
 * listener.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.binders;

import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ModuleActionListener;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.GpsViewHolder;

public class GpsBinder extends FieldBinder {

	private GpsViewHolder holder;

	public GpsBinder(RecyclerView.ViewHolder viewHolder, ModuleDetailModel model, ModuleActionListener listener) {
		super(viewHolder, model, listener);
		this.holder = (GpsViewHolder) viewHolder;
	}

	@Override
	public void bind() {
		super.bind();
		bindJoinedValues();
	}

	@Override
	protected void bindLabel() {
		holder.labelView.setText(model.label);
	}

	@Override
	protected void updateEmptyState() {
		// With no values, the label is greyed, the value row is removed and the container gets
		// card_view_padding on all four sides. The else branch does not restore the earlier
		// padding.
		if(model.values.size() == 0) {
			holder.labelView.setTextColor(ContextCompat.getColor(holder.labelView.getContext(),R.color.textDisabledLightBackground));
			holder.valueContainer.setVisibility(View.GONE);
			Resources r = holder.container.getContext().getResources();
			int padding = (int)r.getDimension(R.dimen.card_view_padding);
			holder.container.setPadding(padding, padding, padding, padding);
		} else {
			holder.labelView.setTextColor(ContextCompat.getColor(holder.labelView.getContext(),R.color.textPrimaryLightBackground));
			holder.valueContainer.setVisibility(View.VISIBLE);
		}
	}

	private void bindJoinedValues() {
		boolean appendSpace = false;
		String totalValue = "";
		// Example: values ["52.1","4.3"] join to "52.1 4.3". The flag adds a space only between
		// entries, never before the first.
		for(String value : model.values) {
			if(appendSpace)
				totalValue += " ";
			totalValue += value;
			appendSpace = true;
		}

		if(totalValue.equals("")) {
			totalValue = "---";
		} else {
			setMapClickListener(totalValue);
		}

		holder.value.setText(totalValue);
	}

	private void setMapClickListener(final String link) {
		holder.mapIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.openMap(link, model.label);
			}
		});
	}
}
