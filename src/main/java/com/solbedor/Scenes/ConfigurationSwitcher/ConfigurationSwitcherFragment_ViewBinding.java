/*
 * Wires the switcher fragment's views into its fields after its layout is inflated, and clears
 * them again on unbind. The constructor looks up each view by id in the given root view and
 * assigns it straight to the fragment's field. findRequiredView and findRequiredViewAsType throw
 * if the id is absent from the layout, and the quoted field name appears in that error. The typed
 * variant also casts the view, so the FAB and the RecyclerView fields get their concrete types.
 * unbind must run after the constructor; it undoes exactly the eight assignments made there.
 */
package com.solbedor.Scenes.ConfigurationSwitcher;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solbedor.R;

public class ConfigurationSwitcherFragment_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can reach the fragment; it becomes null once unbind has run.
     */
    private ConfigurationSwitcherFragment target;

    public ConfigurationSwitcherFragment_ViewBinding(ConfigurationSwitcherFragment target, View source) {
        this.target = target;
        target.addNewConfFab = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.addNewConfigurationFab, "field 'addNewConfFab'", FloatingActionButton.class);
        target.addNewConfBtn = butterknife.internal.Utils.findRequiredView(source, R.id.addNewConfigurationBtn, "field 'addNewConfBtn'");
        target.configsListView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.configurationListView, "field 'configsListView'", RecyclerView.class);
        target.topOpeningView = butterknife.internal.Utils.findRequiredView(source, R.id.opening_view_top, "field 'topOpeningView'");
        target.bottomOpeningView = butterknife.internal.Utils.findRequiredView(source, R.id.opening_view_bottom, "field 'bottomOpeningView'");
        target.topDarkeningView = butterknife.internal.Utils.findRequiredView(source, R.id.top_darkening_view, "field 'topDarkeningView'");
        target.bottomDarkeningView = butterknife.internal.Utils.findRequiredView(source, R.id.bottom_darkening_view, "field 'bottomDarkeningView'");
        target.scrollBarHideView = butterknife.internal.Utils.findRequiredView(source, R.id.scroll_bar_hide_view, "field 'scrollBarHideView'");
    }

    /**
     * unbind clears all of the bound fields, so the fragment drops its view references after
     * unbinding.
     */
    @Override
    public void unbind() {
        ConfigurationSwitcherFragment target = this.target;
        // A second call finds target null and returns, so unbinding twice does nothing.
        if (target == null) return;
        // Clearing the binding's own reference first means the fragment is no longer held here
        // even if a later line fails.
        this.target = null;

        target.addNewConfFab = null;
        target.addNewConfBtn = null;
        target.configsListView = null;
        target.topOpeningView = null;
        target.bottomOpeningView = null;
        target.topDarkeningView = null;
        target.bottomDarkeningView = null;
        target.scrollBarHideView = null;
    }
}
