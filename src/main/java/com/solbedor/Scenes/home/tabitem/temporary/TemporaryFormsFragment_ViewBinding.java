/*
 * Finds the view R.id.temporary_list_recycler in the given root and assigns it to the fragment's
 * recyclerView; findRequiredViewAsType fails if that view is missing or of another type. unbind
 * does nothing.
 */
package com.solbedor.Scenes.home.tabitem.temporary;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class TemporaryFormsFragment_ViewBinding implements Unbinder {
  public TemporaryFormsFragment_ViewBinding(TemporaryFormsFragment target, View source) {
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.temporary_list_recycler,
        "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {}
}
