/*
 * Binds FormFragment's view fields by resource id from a root view and routes clicks on the
 * change-configuration button to target.changeConfiguration. Every lookup is a required one, so a
 * missing id throws with the quoted field name in the message. unbind clears all bound fields and
 * removes the click listener. A second unbind call returns without doing anything.
 */
package com.solbedor.Scenes.Form;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solbedor.R;

public class FormFragment_ViewBinding implements Unbinder {
  private FormFragment target;

  /**
   * The button view is kept here as well as in target so unbind can remove its listener after
   * target's fields are nulled.
   */
  private View alertChangeConfigurationButtonView;

  public FormFragment_ViewBinding(FormFragment target, View source) {
    this.target = target;
    target.controlsContainer = Utils.findRequiredViewAsType(source, R.id.controlsContainer, "field 'controlsContainer'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.alertConfigurationLayout = Utils.findRequiredView(source, R.id.configuration_alert_layout, "field 'alertConfigurationLayout'");
    target.alertConfigurationNameTextView = Utils.findRequiredViewAsType(source, R.id.alert_configuration_name, "field 'alertConfigurationNameTextView'", TextView.class);
    target.alertConfigurationMessageTextView = Utils.findRequiredViewAsType(source, R.id.alert_configuration_message, "field 'alertConfigurationMessageTextView'", TextView.class);
    // One lookup serves two purposes: it is cast to CardView for the field and also used as the
    // click source.
    View view = Utils.findRequiredView(source, R.id.alert_change_configuration_button, "field 'alertChangeConfigurationButton' and method 'changeConfiguration'");
    alertChangeConfigurationButtonView = view;
    target.alertChangeConfigurationButton = Utils.castView(view, R.id.alert_change_configuration_button, "field 'alertChangeConfigurationButton'", CardView.class);
    // The debouncing listener drops quick repeat clicks, so changeConfiguration is not triggered
    // twice by one tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeConfiguration();
      }
    });
    target.alertConfigurationButtonText = Utils.findRequiredViewAsType(source, R.id.alert_change_configuration_button_text, "field 'alertConfigurationButtonText'", TextView.class);
    target.alertConfigurationBlockedReasonLayout = Utils.findRequiredViewAsType(source, R.id.alert_configuration_blocked_reason_layout, "field 'alertConfigurationBlockedReasonLayout'", LinearLayout.class);
    target.alertConfigurationBlockedReason = Utils.findRequiredViewAsType(source, R.id.alert_configuration_blocked_reason_text, "field 'alertConfigurationBlockedReason'", TextView.class);
  }

  @Override
  public void unbind() {
    FormFragment target = this.target;
    // Clearing target first makes any later unbind a no-op.
    if (target == null) return;
    this.target = null;

    target.controlsContainer = null;
    target.scrollView = null;
    target.alertConfigurationLayout = null;
    target.alertConfigurationNameTextView = null;
    target.alertConfigurationMessageTextView = null;
    target.alertChangeConfigurationButton = null;
    target.alertConfigurationButtonText = null;
    target.alertConfigurationBlockedReasonLayout = null;
    target.alertConfigurationBlockedReason = null;

    // Removing the listener drops the view's reference to the anonymous listener, which holds
    // target.
    alertChangeConfigurationButtonView.setOnClickListener(null);
    alertChangeConfigurationButtonView = null;
  }
}
