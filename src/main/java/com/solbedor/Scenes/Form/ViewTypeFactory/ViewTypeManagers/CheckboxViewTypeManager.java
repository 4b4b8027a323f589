/*
 * Manages a form row shown as an on/off switch whose output value is "1" when checked and "0"
 * otherwise. The switch's checked state is the stored value, while userSelected records whether
 * that state has changed since the change listener was attached, which is what hasValue reports.
 * saveState writes both into the Bundle under two keys derived from the module id, and
 * restoreState reads them back.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.ButterKnife;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormCallbacks;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CheckboxViewTypeManager extends BaseViewTypeManager {
    private CheckboxViewHolder viewHolder;
    /**
     * Any later setChecked that changes the state, including from setValues, setOutputValue or
     * restoreState, also sets this through the listener.
     */
    private boolean userSelected;

    public CheckboxViewTypeManager(ModuleModel moduleModel, FormCallbacks listener) {
        super(moduleModel);
        userSelected = false;
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.module_checkbox_view_item, null);
        viewHolder = new CheckboxViewHolder(view);

        viewHolder.switchView.setText(moduleModel.label);

        // Only "1" presets the switch on; "0", null or any other text leaves it off.
        if(isCheckedValue(moduleModel.value)){
            viewHolder.switchView.setChecked(true);
        }

        if(moduleModel.info != null){
            viewHolder.infoView.setText(moduleModel.info);
        }

        // Attached after the preset so the module's initial state does not count as a user choice.
        viewHolder.switchView.setOnCheckedChangeListener((buttonView, isChecked) ->
                userSelected = true);

        return view;
    }

    @Override
    public List<OutputValueModel> getOutputValues() {
        boolean isChecked = viewHolder.switchView.isChecked();
        List<OutputValueModel> outputValueModels = new ArrayList<>(1);
        outputValueModels.add(new OutputValueModel(moduleModel.id,
                moduleModel.type,
                moduleModel.label,
                isChecked? "1" : "0"));
        return outputValueModels;
    }

    @Override
    public boolean hasValue() {
        return userSelected;
    }

    @Override
    public FormViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public List<OutputValueModel> getValidatedOutputs() {
        // A switch always has a value, so validation never throws here.
        return getOutputValues();
    }

    @Override
    public void saveState(Bundle outState) {
        // The suffixed key keeps this flag apart from the checked state stored under the bare id.
        outState.putBoolean(moduleModel.id + "WasItemSelectedByUserTag", userSelected);
        outState.putBoolean(moduleModel.id, viewHolder.switchView.isChecked());
    }

    @Override
    public void setValues(List<Object> value) {
        if(value != null && value.size() > 0){
            boolean val;

            Object item = value.get(0);

            if(item instanceof Boolean){
                val = (boolean) item;
            }else{
                // Strings are parsed as booleans, so "true" in any case checks the switch while
                // "1" gives false, unlike the "1"/"0" that setOutputValue reads.
                val = Boolean.parseBoolean(item.toString());
            }

            viewHolder.switchView.setChecked(val);
        }
    }

    @Override
    public void setOutputValue(OutputValueModel outputValueModel, Context context) {
        if(outputValueModel != null){
            viewHolder.switchView.setChecked(outputValueModel.getValue().equals("1"));
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // The flag is restored before the switch, so if restoring changes the checked state the
        // listener sets it to true.
        userSelected = savedInstanceState.getBoolean(moduleModel.id + "WasItemSelectedByUserTag");
        viewHolder.switchView.setChecked(savedInstanceState.getBoolean(moduleModel.id));
    }

    private boolean isCheckedValue(String firstValue){
        if(firstValue != null){
            switch (firstValue){
                case "1":
                    return true;
                case "0":
                    return false;
            }
        }
        return false;
    }

    class CheckboxViewHolder extends FormViewHolder {
        protected SwitchCompat switchView;
        public CheckboxViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Every checkbox row inflates the same layout and shares this view id, so the switch's
            // own state saving is turned off and restoreState alone restores it.
            switchView.setSaveEnabled(false);
        }
    }
}
