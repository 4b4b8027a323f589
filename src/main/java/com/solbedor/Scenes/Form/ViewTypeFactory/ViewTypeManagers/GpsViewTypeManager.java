/*
 * Runs a GPS form field. Tapping the row asks the form callbacks for a location and shows a
 * progress bar while it waits. The result is stored as formatted coordinate text. That text in
 * value is the only state here: hasValue, validation, outputs, saved state and the shown text all
 * come from it. createView must run before anything that touches viewHolder, including
 * restoreState, setValues and setOutputValue.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbedor.Network.CoordinateFormatter;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormCallbacks;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;
import com.solbedor.Scenes.Form.ViewTypeFactory.RequiredNotSetException;

import java.util.ArrayList;
import java.util.List;

public class GpsViewTypeManager extends BaseViewTypeManager {

    /**
     * Formatted coordinates, or null when none have arrived or the last request failed; null alone
     * marks the field as empty.
     */
    private String value;
    private final FormCallbacks formController;

    private GpsViewHolder viewHolder;

    public GpsViewTypeManager(ModuleModel moduleModel, FormCallbacks formActivity) {
        super(moduleModel);
        this.formController = formActivity;
    }

    @Override
    public boolean hasValue() {
        return value != null;
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.module_gps_view_item, null);
        viewHolder = new GpsViewHolder(view);
        viewHolder.gpsLabelView.setText(moduleModel.label);
        if (moduleModel.info != null) {
            viewHolder.infoView.setText(moduleModel.info);
        }
        viewHolder.setRequired(moduleModel.isRequired);

        viewHolder.gpsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the text and shows the progress bar until one of the callbacks below swaps
                // them back.
                viewHolder.createFadeOutAnimator();
                formController.requestLocation(new FormCallbacks.LocationCallback() {
                    @Override
                    public void onLocationReceived(Location loc) {
                        value = CoordinateFormatter.format(loc);
                        viewHolder.gpsView.setText(value);
                        viewHolder.showValidSign();
                        viewHolder.createFadeInAnimator();

                    }

                    @Override
                    public void onError() {
                        // Clears any earlier coordinates, so a failed retry empties a field that
                        // was filled before, and restores the hint text.
                        value = null;
                        viewHolder.gpsView.setText(R.string.module_gps_tint);
                        viewHolder.refreshRequiredSign();
                        viewHolder.createFadeInAnimator();
                    }
                });
            }
        });
        return view;
    }

    @Override
    public List<OutputValueModel> getValidatedOutputs() throws RequiredNotSetException {
        // Only null counts as missing; an optional field without coordinates still yields one
        // output whose value is empty.
        if (moduleModel.isRequired && value == null) {
            throw new RequiredNotSetException(moduleModel.id, moduleModel.label);
        }
        return getOutputValues();
    }

    @Override
    public FormViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void saveState(Bundle state) {
        // Keyed by the module id, so module ids must be distinct within one Bundle; a null value
        // is stored as null.
        state.putString(moduleModel.id, value);
    }

    @Override
    public void restoreState(Bundle state) {
        // Replaces value even with null, but only a non-null value updates the text and the sign.
        value = state.getString(moduleModel.id);
        if (value != null) {
            viewHolder.gpsView.setText(value);
            viewHolder.showValidSign();
        }
    }

    @Override
    public List<OutputValueModel> getOutputValues() {
        List<OutputValueModel> outputs = new ArrayList<>();
        String outputValue = value;
        // No coordinates become an empty string, so the list always holds exactly one entry.
        if (value == null) {
            outputValue = "";
        }
        outputs.add(new OutputValueModel(moduleModel.id, moduleModel.type, moduleModel.label, outputValue));
        return outputs;
    }

    @Override
    public void setValues(List<Object> values) {
        if (values != null && values.size() > 0) {
            // Only the first element is used, through toString; unlike the other setters this
            // leaves the sign unchanged.
            value = values.get(0).toString();
            viewHolder.gpsView.setText(value);
        }
    }

    @Override
    public void setOutputValue(OutputValueModel outputValue, Context context) {
        // An empty-string value is ignored and the existing coordinates are kept.
        if (outputValue != null && !outputValue.getValue().equals("")) {
            value = outputValue.getValue();
            viewHolder.gpsView.setText(outputValue.getValue());
            viewHolder.showValidSign();
        }
    }

    class GpsViewHolder extends FormViewHolder {

        protected TextView gpsLabelView;

        protected TextView gpsView;

        protected TextView infoView;

        protected View gpsRow;

        protected ProgressBar progressBar;

        GpsViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Switches visibility at once, with no animation: the text is shown and the progress bar
         * is removed from the layout.
         */
        void createFadeInAnimator() {
            gpsView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        void createFadeOutAnimator() {
            // INVISIBLE keeps the text's layout space, unlike the GONE used for the progress bar.
            gpsView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
