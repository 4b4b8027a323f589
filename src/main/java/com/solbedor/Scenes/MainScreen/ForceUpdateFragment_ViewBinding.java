/*
 * Binds ForceUpdateFragment's update_button to its updateButton field as a CardView and sends
 * clicks on it to updateButtonAction.
 */
package com.solbedor.Scenes.MainScreen;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solbedor.R;

public class ForceUpdateFragment_ViewBinding implements Unbinder {
  public ForceUpdateFragment_ViewBinding(final ForceUpdateFragment target, View source) {
    View view;
    // Throws when update_button is absent, naming the field and method; the debouncing listener
    // drops clicks that follow each other too quickly.
    view = Utils.findRequiredView(source, R.id.update_button, "field 'updateButton' and method 'updateButtonAction'");
    target.updateButton = Utils.castView(view, R.id.update_button, "field 'updateButton'", CardView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateButtonAction();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
