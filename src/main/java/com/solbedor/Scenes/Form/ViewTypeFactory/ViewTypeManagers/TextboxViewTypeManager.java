package com.solbedor.Scenes.Form.ViewTypeFactory.ViewTypeManagers;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.R;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormCallbacks;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormViewHolder;
import com.solbedor.Scenes.Form.ViewTypeFactory.RequiredNotSetException;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages a single-line or multi-line text field in a form. createView sets the hint, the optional
 * length cap, the input type, the info text and any preset value. A text watcher keeps the row's
 * sign in step with isValidInput. The value is read from the EditText when outputs are built,
 * validated or saved, so every method except the constructor needs createView to have run.
 * getValidatedOutputs throws RequiredNotSetException when a required field holds unacceptable
 * text. saveState and restoreState store the text in a Bundle under the module id.
 */
public class TextboxViewTypeManager extends BaseViewTypeManager {

    private TextboxViewHolder viewHolder;

    public TextboxViewTypeManager(ModuleModel fieldModel, FormCallbacks listener) {
        super(fieldModel);
    }

    @Override
    public List<OutputValueModel> getOutputValues() {
        // Returns exactly one output, holding the module's id, type and label with the text
        // exactly as typed, with no trimming and no validation.
        String value = viewHolder.editText.getText().toString();
        List<OutputValueModel> values = new ArrayList<>();
        values.add(new OutputValueModel(moduleModel.id, moduleModel.type, moduleModel.label, value));
        return values;
    }

    /**
     * Rejects empty text, text shorter than a positive minLength, and text that is only
     * whitespace. For example, with minLength 3, "ab" fails on length, "   " passes the length
     * check but fails after trimming, and "abc" passes. A minLength of 0 or less skips the length
     * rule.
     */
    private boolean isValidInput(String value) {
        if (value.isEmpty()) return false;
        if (moduleModel.minLength > 0 && value.length() < moduleModel.minLength) return false;
        if (value.trim().length() == 0) return false;
        return true;
    }

    @Override
    public boolean hasValue() {
        String editTextValue = viewHolder.editText.getText().toString();
        // With no preset value, any text counts. With a preset, only text that differs from it
        // counts. For example, preset "abc" with text "abc" gives false, and preset "abc" with
        // text "" gives true.
        if(moduleModel.value == null) return editTextValue.length() > 0;
        return !editTextValue.equals(moduleModel.value);
    }

    @Override
    public FormViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.module_textbox_view_item, null);
        viewHolder = new TextboxViewHolder(view);

        viewHolder.inputLayout.setHint(moduleModel.label);
        int maxLength = moduleModel.maxLength;
        // A maxLength of 0 or less means no cap. When a cap is set, setFilters replaces any input
        // filters the EditText already had.
        if (maxLength > 0) {
            viewHolder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        viewHolder.setRequired(moduleModel.isRequired);
        // The watcher is attached before the preset value is written below, so setText fires
        // onTextChanged and the sign already matches the preset when the row first appears.
        viewHolder.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String stringValue = charSequence.toString();
                if (isValidInput(stringValue)) viewHolder.showValidSign();
                else viewHolder.refreshRequiredSign();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        String value = moduleModel.value;
        if (value != null) viewHolder.editText.setText(value);

        String inputType = moduleModel.inputType;
        if (inputType != null) viewHolder.editText.setInputType(getInputType(inputType));

        String info = moduleModel.info;
        if(info != null){
            viewHolder.infoView.setText(info);
        }

        return view;
    }

    @Override
    public List<OutputValueModel> getValidatedOutputs() throws RequiredNotSetException {
        String value = viewHolder.editText.getText().toString();
        // Only required fields are checked; an optional field with empty or whitespace text is
        // still returned as an output.
        if (moduleModel.isRequired && !isValidInput(value)) {
            throw new RequiredNotSetException(moduleModel.id, moduleModel.label);
        }
        return getOutputValues();
    }

    @Override
    public void saveState(Bundle savedState) {
        // Keyed by module id, the same key restoreState reads, so two modules with the same id
        // would overwrite each other's text.
        savedState.putString(moduleModel.id, viewHolder.editText.getText().toString());
    }

    @Override
    public void setValues(List<Object> values) {
        // Only the first value is used, converted with toString; a null or empty list leaves the
        // text as it is.
        if (values != null && values.size() > 0) viewHolder.editText.setText(values.get(0).toString());
    }

    @Override
    public void setOutputValue(OutputValueModel outputValue, Context context) {
        // An output whose value is the empty string is ignored, so the field keeps its current
        // text and sign.
        if (outputValue != null && !outputValue.getValue().equals("")) {
            viewHolder.editText.setText(outputValue.getValue());
            viewHolder.showValidSign();
        }
    }

    @Override
    public void restoreState(Bundle savedState) {
        // If nothing was saved under the id, getString returns null and that null is passed to
        // setText.
        String value = savedState.getString(moduleModel.id);
        viewHolder.editText.setText(value);
    }

    private int getInputType(String inputType) {
        // Matching is exact and case-sensitive. Any other string, such as "number", falls through
        // to multi-line text.
        switch (inputType) {
            case "Number":
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case "Email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            default:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
    }

    class TextboxViewHolder extends FormViewHolder {
        protected EditText editText;
        protected TextInputLayout inputLayout;

        TextboxViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Every text row inflates the same layout with the same textBox id, and Android saves
            // view state by id, so rows could restore each other's text. Turning that off leaves
            // restoring to saveState and restoreState, which key by module id.
            editText.setSaveEnabled(false);
        }

    }
}
