/*
 * Shows a checkbox field. FieldBinder.bind sets the label, then the checked state comes from the
 * last "0" or "1" among the model's values. Other strings such as "true" are skipped, and with no
 * "0" or "1" present the box ends unchecked.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.binders;

import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ModuleActionListener;
import com.solbedor.Scenes.BundleViewer.BundleDetails.ViewHolders.CheckboxViewHolder;

import java.util.ArrayList;

public class CheckboxBinder extends FieldBinder {

    private CheckboxViewHolder holder;
    public CheckboxBinder(RecyclerView.ViewHolder viewHolder, ModuleDetailModel model, ModuleActionListener listener) {
        super(viewHolder, model, listener);
        this.holder = (CheckboxViewHolder)viewHolder;

    }

    /**
     * Left empty, so an empty values list neither greys the label nor hides anything; the box
     * simply ends unchecked.
     */
    @Override
    protected void updateEmptyState() {
        //do nothing for checkbox
    }

    @Override
    public void bind() {
        super.bind();
        // Example: values ["1","x","0"] yield "0", so the box is unchecked, while ["0","1"] yield
        // "1" and check it.
        String lastBinaryValue = findLastBinaryValue(model.values);
        setCheckedState(lastBinaryValue);
    }

    private void setCheckedState(String lastBinaryValue) {
        // "1" checks the box; "0" or an empty result unchecks it.
        switch (lastBinaryValue) {
            case "1":
                holder.checkBox.setChecked(true);
                break;
            case "0":
            default:
                holder.checkBox.setChecked(false);
                break;
        }
    }

    /**
     * returns the last "0" or "1" found in the values, or an empty string if there is none
     */
    private String findLastBinaryValue(ArrayList<String> values) {
        String lastValue = "";
        for(String value : values)
            if(value.equals("0") || value.equals("1"))
                lastValue = value;
        return lastValue;
    }

    @Override
    protected void bindLabel() {
        holder.labelView.setText(model.label);
    }
}
