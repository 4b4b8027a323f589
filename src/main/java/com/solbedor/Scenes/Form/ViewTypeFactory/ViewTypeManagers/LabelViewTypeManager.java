/*
 * Shows read-only text in the form: the module label plus optional info, with no input, state or
 * validation. It still reports one output with an empty value, and every state and value setter
 * does nothing.
 */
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

public class LabelViewTypeManager extends BaseViewTypeManager {

    /**
     * Null before createView.
     */
    private LabelViewHolder viewHolder;

    public LabelViewTypeManager(ModuleModel moduleModel) {
        super(moduleModel);
    }

    @Override
    public boolean hasValue() {
        // Always false, since the field has no input to fill.
        return false;
    }

    @Override
    public View createView(Context context) {
        // Unlike the input fields, this never calls setRequired, so no required or valid sign is
        // set up.
        View view = LayoutInflater.from(context).inflate(R.layout.module_label_item_view, null);
        viewHolder = new LabelViewHolder(view);
        viewHolder.textView.setText(moduleModel.label);
        if (moduleModel.info != null) {
            viewHolder.infoView.setText(moduleModel.info);
        }
        return view;
    }

    @Override
    public List<OutputValueModel> getValidatedOutputs() {
        // Nothing can be missing, so this never throws RequiredNotSetException.
        return getOutputValues();
    }

    @Override
    public List<OutputValueModel> getOutputValues() {
        List<OutputValueModel> outputValueModels = new ArrayList<>();
        // A single entry with an empty value keeps the label in the output list next to the real
        // fields.
        outputValueModels.add(new OutputValueModel(moduleModel.id, moduleModel.type, moduleModel.label, ""));
        return outputValueModels;
    }

    @Override
    public FormViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void saveState(Bundle state) {}

    @Override
    public void restoreState(Bundle state) {}

    @Override
    public void setValues(List<Object> values) {}

    @Override
    public void setOutputValue(OutputValueModel outputValue, Context context) {}

    class LabelViewHolder extends FormViewHolder {

        protected TextView textView;

        LabelViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
