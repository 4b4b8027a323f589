/*
 * Binds the list row's label and value TextViews into an OCRListViewAdapter.ViewHolder, and
 * ButterKnife.bind in that holder finds this class by name. Each lookup throws when the row layout
 * lacks the id.
 */
package com.solbedor.Scenes.BundleViewer.OCRDetails.Adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class OCRListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
    public OCRListViewAdapter$ViewHolder_ViewBinding(OCRListViewAdapter.ViewHolder target, View source) {
        target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
        target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    }

  @Override
  public void unbind() {
  }
}
