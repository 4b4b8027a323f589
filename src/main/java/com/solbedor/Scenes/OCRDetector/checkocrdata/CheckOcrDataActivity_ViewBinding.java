/*
 * Binds the four views of the check screen into the activity's fields by id. Each lookup throws,
 * naming the field, if its view is missing from the layout. unbind leaves the fields set.
 */
package com.solbedor.Scenes.OCRDetector.checkocrdata;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class CheckOcrDataActivity_ViewBinding implements Unbinder {
	public CheckOcrDataActivity_ViewBinding(CheckOcrDataActivity target, View source) {
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_check_ocr_data_list, "field 'recyclerView'", RecyclerView.class);
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.loadingTextView = Utils.findRequiredView(source, R.id.loading_intro_text, "field 'loadingTextView'");
		target.hidingView = Utils.findRequiredView(source, R.id.hiding_view, "field 'hidingView'");
	}

	@Override
	public void unbind() {
	}
}
