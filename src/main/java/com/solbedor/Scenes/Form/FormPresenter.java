/*
 * Operations the form screen asks of its presenter: validated submission, draft saving,
 * configuration and form-name lookup, module display, the reauthentication check and the auto-save
 * switch.
 */
package com.solbedor.Scenes.Form;

import android.content.Context;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormFieldType;

import java.util.List;

public interface FormPresenter {

    void notifyChanged();

    void submitForm(List<FormFieldType> outputs, Context contextWrapper, String id, Boolean finish);

    void submitFormWithContext(List<FormFieldType> outputs, String id, Boolean submit, Context context);

    void setFinishOnSave(boolean b);

    ConfigurationModel getConfiguration(String value);

    void showModules(String guid);

    String getFormName(String guid);

    void checkReauthentication();

    ConfigurationModel getCurrentConfiguration();
}
