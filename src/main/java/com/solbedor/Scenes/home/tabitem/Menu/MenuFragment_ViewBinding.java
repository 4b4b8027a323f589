/*
 * Connects MenuFragment's view fields to views in the layout passed as source, and makes the
 * change-configuration button call changeConfigurationButtonAction on click. The constructor must
 * run on an already inflated layout, because every lookup is required and fails when its id is
 * missing. unbind sets those same fields back to null, so the fragment stops holding the views
 * after teardown.
 */
package com.solbedor.Scenes.home.tabitem.Menu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solbedor.R;

public class MenuFragment_ViewBinding implements Unbinder {

    private MenuFragment target;

    public MenuFragment_ViewBinding(final MenuFragment target, View source) {
        // The fragment is kept so that unbind clears the fields of the same instance that was
        // bound.
        this.target = target;
        // TextView
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.configuration_title, "field 'titleTextView'", TextView.class);
        // ListView
        target.formListView = Utils.findRequiredViewAsType(source, R.id.formsListView, "field 'formListView'", ListView.class);
        // This view and noItemsLayout are looked up without a type cast, unlike the fields bound
        // to TextView, ListView or LinearLayout.
        target.alertConfigurationLayout = Utils.findRequiredView(source, R.id.configuration_alert_layout, "field 'alertConfigurationLayout'");
        // TextView
        target.alertConfigurationNameTextView = Utils.findRequiredViewAsType(source, R.id.alert_configuration_name, "field 'alertConfigurationNameTextView'", TextView.class);
        // TextView
        target.alertConfigurationMessageTextView = Utils.findRequiredViewAsType(source, R.id.alert_configuration_message, "field 'alertConfigurationMessageTextView'", TextView.class);
        // LinearLayout
        target.alertConfigurationBlockedReasonLayout = Utils.findRequiredViewAsType(source, R.id.alert_configuration_blocked_reason_layout, "field 'alertConfigurationBlockedReasonLayout'", LinearLayout.class);
        // TextView
        target.alertConfigurationBlockedReason = Utils.findRequiredViewAsType(source, R.id.alert_configuration_blocked_reason_text, "field 'alertConfigurationBlockedReason'", TextView.class);
        // TextView
        target.alertConfigurationButtonText = Utils.findRequiredViewAsType(source, R.id.alert_change_configuration_button_text, "field 'alertConfigurationButtonText'", TextView.class);
        target.noItemsLayout = Utils.findRequiredView(source, R.id.no_items_layout, "field 'noItemsLayout'");
        // The button is never stored in a field; only its listener keeps a reference to the
        // fragment. The debouncing listener ignores rapid repeat taps, so the action runs once per
        // burst.
        Utils.findRequiredView(source, R.id.alert_change_configuration_button, "method 'changeConfigurationButtonAction'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeConfigurationButtonAction();
            }
        });
    }

  @Override
  public void unbind() {
    // Every field set in the constructor is nulled here. The button's click listener is not
    // touched.
    MenuFragment target = this.target;
    target.titleTextView = null;
    target.formListView = null;
    target.alertConfigurationLayout = null;
    target.alertConfigurationNameTextView = null;
    target.alertConfigurationMessageTextView = null;
    target.alertConfigurationBlockedReasonLayout = null;
    target.alertConfigurationBlockedReason = null;
    target.alertConfigurationButtonText = null;
    target.noItemsLayout = null;
  }
}
