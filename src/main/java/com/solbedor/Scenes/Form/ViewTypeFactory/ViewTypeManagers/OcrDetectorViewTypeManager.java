/*
 * Shows an OCR field as a button row whose recognised text is kept in value, next to the image
 * list it inherits. A tap passes the module and the current text to openModuleDetails. The text
 * comes back through setValues or setOutputValue, which also show the valid sign. Saved state,
 * validation and outputs all depend on value alone. createView must run first.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormCallbacks;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;
import com.solbedor.Scenes.Form.ViewTypeFactory.RequiredNotSetException;

import java.util.ArrayList;
import java.util.List;

import pl.zalnozo.fonticons.Icons.FontIcon;
import pl.zalnozo.fonticons.Icons.IconicFontDrawable;
import pl.zalnozo.fonticons.Icons.IconsMap;

public class OcrDetectorViewTypeManager extends ImageListViewTypeManager {
    /**
     * Recognised text, or null when there is none yet; saved under the module id.
     */
    private String value;

    private OcrDetectorViewHolder viewHolder;

    public OcrDetectorViewTypeManager(ModuleModel moduleModel, FormCallbacks listener, String projectPath) {
        super(moduleModel, listener, projectPath);
    }

    @Override
    public void saveState(Bundle state) {
        state.putString(moduleModel.id, value);
    }

    @Override
    public List<OutputValueModel> getOutputValues() {
        // Exactly one entry, with null turned into an empty string.
        List<OutputValueModel> outputs = new ArrayList<>(1);
        String outputValue = value;
        if (value == null) {
            outputValue = "";
        }

        outputs.add(new OutputValueModel(moduleModel.id, moduleModel.type, moduleModel.label, outputValue));
        return outputs;
    }

    @Override
    public boolean hasValue() {
        // Counts only text longer than two characters: "abc" is a value and "ab" is not.
        return value != null && value.length() > 2;
    }

    @Override
    public FormViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void restoreState(Bundle state) {
        value = state.getString(moduleModel.id);
        // A restored null leaves the sign as it was, and the text is never shown in the row.
        if (value != null) {
            viewHolder.showValidSign();
        }
    }

    @Override
    public List<OutputValueModel> getValidatedOutputs() throws RequiredNotSetException {
        // Required fields fail only on null or empty text, so a two-character result passes here
        // even though hasValue reports false.
        if (moduleModel.isRequired && (value == null || value.length() == 0)) {
            throw new RequiredNotSetException(moduleModel.id, moduleModel.label);
        }
        return getOutputValues();
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.module_button_view_item, null);
        viewHolder = new OcrDetectorViewHolder(view);
        viewHolder.photosName.setText(moduleModel.label);
        viewHolder.setRequired(moduleModel.isRequired);

        if (moduleModel.info != null) {
            viewHolder.infoView.setText(moduleModel.info);
        }

        loadIcon(viewHolder.photosIcon, moduleModel.icon, context);
        setupClickListener(viewHolder.photosButton);
        return view;
    }

    @Override
    protected void setupClickListener(LinearLayout linearLayout) {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends value as it stands at tap time, which is null before any result arrives.
                listener.openModuleDetails(moduleModel, value);
            }
        });
    }

    class OcrDetectorViewHolder extends FormViewHolder {

        protected LinearLayout photosButton;

        protected ImageView photosIcon;

        protected TextView photosName;

        OcrDetectorViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private void loadIcon(ImageView icon, String name, Context context) {
        // A null or empty name returns early and leaves the icon view as the layout defines it.
        if (name == null || name.equals("")) return;
        FontIcon fontIcon = new FontIcon(IconsMap.getFontIconModel(context, name));
        Drawable drawable = new IconicFontDrawable(context, fontIcon);
        icon.setImageDrawable(drawable);
        icon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setValues(List<Object> values) {
        // The first element must be a String, or the cast throws ClassCastException. An empty or
        // null list does not clear value; it only calls refreshRequiredSign.
        if (values != null && values.size() != 0) {
            value = (String) values.get(0);
            viewHolder.showValidSign();
        } else {
            viewHolder.refreshRequiredSign();
        }
    }

    @Override
    public void setOutputValue(OutputValueModel outputValue, Context context) {
        // The parent call comes first; after it, a non-empty text replaces value and shows the
        // valid sign, while empty or null text changes neither.
        super.setOutputValue(outputValue, context);
        // The OCR result is a text output.
        if (outputValue != null && outputValue.getValue() != null && !outputValue.getValue().equals("")) {
            value = outputValue.getValue();
            viewHolder.showValidSign();
        }
    }
}
