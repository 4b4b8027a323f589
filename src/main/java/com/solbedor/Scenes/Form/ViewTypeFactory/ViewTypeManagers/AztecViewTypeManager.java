/*
 * Manages a form row whose value is a single string from an Aztec code scan. Tapping the row asks
 * the host to start a scan through FormCallbacks.onModuleSelected until a value exists; after that
 * it opens a details dialog whose scan-again action dismisses it and requests a new scan. The
 * value arrives through setOutputValue, setValues or restoreState, which turn the status icon to
 * the valid check when they store a value. createView must run first, since all three use the view
 * holder it creates.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.AztecManager.AztecDetailsMaterialDialog;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormCallbacks;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;
import com.solbedor.Scenes.Form.ViewTypeFactory.RequiredNotSetException;

import java.util.ArrayList;
import java.util.List;

import pl.zalnozo.fonticons.Icons.FontIcon;
import pl.zalnozo.fonticons.Icons.IconicFontDrawable;
import pl.zalnozo.fonticons.Icons.IconsMap;

public class AztecViewTypeManager extends BaseViewTypeManager implements AztecDetailsMaterialDialog.ScanAgainListener {
    private FormCallbacks listener;

    private AztecViewHolder viewHolder;
    /**
     * Null until a scan result is stored; getOutputValues reports null as an empty string.
     */
    private String value;
    /**
     * Set by showDialog, or by restoreDialog when a fragment with this module's tag already
     * exists.
     */
    private AztecDetailsMaterialDialog dialog;

    public AztecViewTypeManager(ModuleModel moduleModel, FormCallbacks listener) {
        super(moduleModel);
        this.listener = listener;
    }

    @Override
    public List<OutputValueModel> getOutputValues() {
        List<OutputValueModel> outputValues = new ArrayList<>(1);
        outputValues.add(new OutputValueModel(moduleModel.id, moduleModel.type, moduleModel.label, value == null ? "" : value));
        return outputValues;
    }

    @Override
    public void onScanAgain() {
        // Relies on dialog being set, which holds because only a shown or restored dialog receives
        // this listener.
        dialog.dismiss();
        listener.onModuleSelected(moduleModel.id);
    }

    @Override
    public boolean hasValue() {
        return value != null && value.length() > 0;
    }

    @Override
    public FormViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.module_button_view_item, null);

        viewHolder = new AztecViewHolder(view);
        viewHolder.aztecName.setText(moduleModel.label);
        viewHolder.setRequired(moduleModel.isRequired);

        if(moduleModel.info != null){
            viewHolder.infoView.setText(moduleModel.info);
        }

        loadIcon(viewHolder.aztecIcon, moduleModel.icon, context);

        setupButton(viewHolder.aztecBtn);
        // Reconnects the scan-again listener to an existing dialog for this module; the context
        // must be an AppCompatActivity or the cast throws.
        restoreDialog(((AppCompatActivity) context).getSupportFragmentManager());
        return view;
    }

    @Override
    public List<OutputValueModel> getValidatedOutputs() throws RequiredNotSetException {
        // A required field with a null or empty value fails validation; an optional one reports an
        // empty string.
        if(moduleModel.isRequired && (value == null || value.length() == 0)){
            throw new RequiredNotSetException(moduleModel.id, moduleModel.label);
        }
        return getOutputValues();
    }

    @Override
    public void setOutputValue(OutputValueModel outputValueModel, Context context){
        // An empty incoming value is ignored, so an earlier value stays.
        if(outputValueModel != null && !outputValueModel.getValue().equals("")){
            value = outputValueModel.getValue();
            viewHolder.showValidSign();
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // Keyed by the bare module id, so two modules with the same id would overwrite each
        // other's entry in the Bundle.
        outState.putString(moduleModel.id, value);
    }

    @Override
    public void setValues(List<Object> value) {
        if(value != null && value.size() > 0){
            // Only the first element is read, and it must be a String or the cast throws
            // ClassCastException.
            this.value = (String) value.get(0);
            viewHolder.showValidSign();
        }else{
            // A null or empty list leaves the current value as it is and only redraws the required
            // sign.
            viewHolder.refreshRequiredSign();
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        value = savedInstanceState.getString(moduleModel.id);
        if(value != null){
            viewHolder.showValidSign();
        }
    }

    private void setupButton(LinearLayout button){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test is for null only, so an empty string stored by setValues still opens
                // the dialog instead of starting a scan.
                if(value != null){
                    showDialog(button.getContext());
                }else{
                    listener.onModuleSelected(AztecViewTypeManager.this.moduleModel.id);
                }
            }
        });
    }

    private void loadIcon(ImageView image,String iconName, Context context) {
        // With no icon name the image view keeps whatever visibility the layout gave it.
        if(iconName != null && !iconName.equals("")){
            FontIcon icon = new FontIcon(IconsMap.getFontIconModel(context, iconName));
            image.setImageDrawable(new IconicFontDrawable(context, icon));
            image.setVisibility(View.VISIBLE);
        }
    }

    private void showDialog(Context context){
        dialog = AztecDetailsMaterialDialog.newInstance(moduleModel.label, value, false);
        // The per-module "Aztec" tag must match the one restoreDialog searches for.
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Aztec" + moduleModel.id);
        dialog.setScanAgainListener(this);
    }

    private void restoreDialog(FragmentManager fragmentManager){
        dialog = (AztecDetailsMaterialDialog) fragmentManager.findFragmentByTag("Aztec" + moduleModel.id);
        if(dialog != null){
            dialog.setScanAgainListener(this);
        }
    }

    /**
     * Adds the button, icon and name views of the shared module button layout to the base holder's
     * status icon and info text.
     */
    class AztecViewHolder extends FormViewHolder {
        protected LinearLayout aztecBtn;
        protected ImageView aztecIcon;
        protected TextView aztecName;

        AztecViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
