/*
 * Contract each form field manager meets: createView builds its row, setValues, setOutputValue and
 * restoreState fill it, saveState writes it to a Bundle, and getValidatedOutputs returns the
 * field's outputs or throws RequiredNotSetException when a required value is unset.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.solbedor.Network.Model.OutputValueModel;

import java.util.List;

public interface FormFieldType {
    View createView(Context context);
    FormViewHolder.AnimationResult showAnimation();
    FormViewHolder.AnimationResult hideAnimation();
    void restoreState(Bundle savedInstanceState);
    void saveState(Bundle outState);
    boolean hasValue();
    void setValues(List<Object> value);
    void setOutputValue(OutputValueModel outputValueModel, Context context);
    List<OutputValueModel> getValidatedOutputs() throws RequiredNotSetException;
    List<OutputValueModel> getOutputValues();
    String getId();
    boolean isValid();
}
