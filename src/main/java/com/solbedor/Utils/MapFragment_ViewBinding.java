/*
 * Binds the fragment's mapView field to the required MapView with id map in the given view; unbind
 * does nothing.
 */
package com.solbedor.Utils;

import android.view.View;

import butterknife.Unbinder;

import com.solbedor.R;

import org.osmdroid.views.MapView;

public class MapFragment_ViewBinding implements Unbinder {
  public MapFragment_ViewBinding(MapFragment target, View source) {
    target.mapView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
  }

  @Override
  public void unbind() {
  }
}
