/*
 * Operations the presenter calls on the form screen: loading and progress state, missing-field
 * labels, module lists, the reauthentication prompt and save or error notices. It also provides
 * the form name and identifiers the presenter reads.
 */
package com.solbedor.Scenes.Form;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormCallbacks;

import java.util.ArrayList;
import java.util.List;

public interface FormView extends FormCallbacks {

    void showReauthentication(ConfigurationModel configuration);

    void setLoading(boolean b);

    void showRequiredFields(List<String> fields);

    void showProgress(boolean b);

    String getConfigurationId();

    String getFormId();

    String getFormName();

    void showModules(ArrayList<ModuleModel> moduleModels);

    void onFormSaved();

    void onSubmitError();
}
