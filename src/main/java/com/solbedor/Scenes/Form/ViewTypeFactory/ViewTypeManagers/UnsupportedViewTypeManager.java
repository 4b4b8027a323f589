package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a module type the form cannot render: it shows a fixed "not supported" label and
 * takes part in the form without contributing anything. Every value, state and output method is a
 * no-op or returns an empty result. isValid and hasValue are always false. createView must run
 * before getViewHolder returns a holder.
 */
public class UnsupportedViewTypeManager extends BaseViewTypeManager {

    private UnsupportedViewHolder viewHolder;

    public UnsupportedViewTypeManager(ModuleModel fieldModel) {
        super(fieldModel);
    }

    @Override
    public View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.module_label_item_view, null);
        viewHolder = new UnsupportedViewHolder(view);
        // The text comes from a string resource, not from the module, so each unsupported row
        // shows the same message.
        viewHolder.textView.setText(R.string.module_not_supported);
        return view;
    }

    @Override
    public void restoreState(Bundle savedState) {
        // Do nothing
    }

    @Override
    public List<OutputValueModel> getValidatedOutputs() {
        // No validation is done, so this never throws and returns the same empty list as
        // getOutputValues.
        return getOutputValues();
    }

    @Override
    public void setOutputValue(OutputValueModel outputValue, Context context) {
        // Do nothing
    }

    @Override
    public void setValues(List<Object> values) {
    }

    @Override
    public List<OutputValueModel> getOutputValues() {
        // A new empty list on each call, so the form sends nothing for this module.
        return new ArrayList<>();
    }

    @Override
    public FormViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void saveState(Bundle savedState) {

    }

    @Override
    public boolean isValid() {
        // Always false, whatever the module holds.
        return false;
    }

    @Override
    public boolean hasValue() {
        return false;
    }

    class UnsupportedViewHolder extends FormViewHolder {
        protected TextView textView;

        UnsupportedViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public AnimationResult showInfo() {
            // Returns null instead of an animation result, and hideInfo does the same.
            return null;
        }

        @Override
        public AnimationResult hideInfo() {
            return null;
        }

        @Override
        public void showValidSign() {
        }
    }
}
