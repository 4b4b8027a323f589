/*
 * Presenter for a form screen. submitFormWithContext validates every field and either lists the
 * missing required labels on the view or sends the outputs through the inherited sendForm.
 * submitForm collects outputs without enforcing required fields and inserts, updates or deletes a
 * draft in TemporaryFormDatabase. Send results arrive in ResponseListener, created through
 * createCallback. It reads nextTarget and skipNavigation saved before sending, clears module files
 * on success statuses and calls setLoading(true) on failures.
 */
package com.solbedor.Scenes.Form;

import android.content.Context;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Scenes.Form.ViewTypeFactory.FormFieldType;
import com.solbedor.Scenes.Form.ViewTypeFactory.RequiredNotSetException;
import com.solbedor.Scenes.home.tabitem.temporary.models.TemporaryFormModel;
import com.solbedor.Utils.Base.FormSender;
import com.solbedor.Utils.Base.ScanView;
import com.solbedor.Utils.FileSaver;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.storage.TemporaryFormDatabase;

import java.util.ArrayList;
import java.util.List;

public class FormPresenterImpl extends FormSender implements FormPresenter {

    private final FileSaver fileSaver;
    private FormView view;
    private ConfigurationDatabase configDatabase;
    private String configId;
    private TemporaryFormDatabase temporaryDatabase;

    /**
     * nextTarget and skipNavigation are written by submitFormWithContext just before sending and
     * read in onSuccess. A second submit before the response overwrites them.
     */
    private String nextTarget;

    private boolean skipNavigation;

    /**
     * A one-shot flag: onError consumes it, calling onSubmitError once and resetting it.
     */
    private boolean autoSave;



    public FormPresenterImpl(FormView view, ScanView scanView , ConfigurationDatabase database, FileSaver fileSaver, String configId,  TemporaryFormDatabase temporaryDatabase) {
        super(scanView);
        this.view = view;
        this.configDatabase = database;
        this.fileSaver = fileSaver;
        this.configId = configId;
        this.temporaryDatabase = temporaryDatabase;

    }

    /**
     * After a successful send, the draft with this guid is removed and module files are cleared.
     */
    private void selectForm(String id) {
        temporaryDatabase.deleteFormByGuid(id);
        notifyChanged();
    }



    @Override
    public void notifyChanged() {
        // Without a FileSaver there is nothing to delete.
        if (fileSaver == null)
            return;

        fileSaver.deleteModuleFiles();
    }

    @Override
    protected FormSendCallback createCallback() {
        return new ResponseListener();
    }



    @Override
    public ConfigurationModel getCurrentConfiguration() {
        return configDatabase.getConfigurationByGuid(configId);
    }

    /**
     * A non-empty guid reads the configuration stored with that draft; an empty one uses the
     * current configId. The modules of the last form whose id equals confId are returned, or an
     * empty list if none matches.
     */
    private ArrayList<ModuleModel> findModules(String confId, String guid) {

        ConfigurationModel configurationModel;
        ArrayList<ModuleModel> modules = new ArrayList<>();

        if(!guid.equals("")) {
            configurationModel = temporaryDatabase.getFormConfiguration(guid);
        }
        else {
            configurationModel = configDatabase.getConfigurationByGuid(configId);
        }

        String logo = configurationModel.name;
        for (int i = 0; i < configurationModel.formModels.size(); i++) {
            if (configurationModel.formModels.get(i).id.equals(confId)) {
                modules = configurationModel.formModels.get(i).modules;
            }
        }
        return modules;
    }

    private void submitOutputs(List<OutputValueModel> outputs) {
        // setLoading(false) here is undone by setLoading(true) in ResponseListener's failure
        // callbacks.
        view.setLoading(false);
        view.showProgress(true);
        sendForm(outputs);
    }

    @Override
    public void showModules(String guid) {
        ArrayList<ModuleModel> moduleModels;
        moduleModels = findModules(view.getFormId(), guid);
        view.showModules(moduleModels);
    }

    @Override
    public String getFormName(String guid) {
        ConfigurationModel configurationModel;
        configurationModel = configDatabase.getConfigurationByGuid(configId);
        String name = null;
        // The last matching form wins; null is returned when none matches.
        for (int i = 0; i < configurationModel.formModels.size(); i++) {
            if (configurationModel.formModels.get(i).id.equals(guid)) {
                name = configurationModel.formModels.get(i).name;
            }
        }
        return name;
    }

    /**
     * Despite the name, this is true when any field reports a value, file or not. A null list
     * gives false.
     */
    private boolean anyFilePresent(List<FormFieldType> formFieldTypes) {
        if (formFieldTypes != null)
            for (FormFieldType f : formFieldTypes) {
                if (f.hasValue())
                    return true;
            }
        return false;
    }

    @Override
    public void submitFormWithContext(List<FormFieldType> outputs, String id, Boolean submit, Context context) {
        List<RequiredNotSetException> exceptions = new ArrayList<>();
        List<OutputValueModel> validatedOutputs = new ArrayList<>();
        // Every field is checked, even after a failure, so all missing labels are reported at once
        // rather than only the first.
        for (int i = 0; i < outputs.size(); i++) {
            FormFieldType outputType;
            outputType = outputs.get(i);
            try {
                validatedOutputs.addAll(outputType.getValidatedOutputs());

            } catch (RequiredNotSetException e) {
                exceptions.add(e);
            }
        }

        if (exceptions.size() > 0) {
            List<String> validationErrors = new ArrayList<>();
            for (int i = 0; i < exceptions.size(); i++) {
                validationErrors.add(exceptions.get(i).getLabel());
            }
            view.showRequiredFields(validationErrors);
        }
        else {
            // submit true suppresses selectForm and onFormSaved after a successful send.
            skipNavigation = submit;
            nextTarget = id;
            submitOutputs(validatedOutputs);
        }
    }

    @Override
    public ConfigurationModel getConfiguration(String value) {
        return configDatabase.getConfigurationByGuid(value);
    }

    @Override
    public void checkReauthentication() {
        ConfigurationModel configuration = configDatabase.getConfigurationByGuid(configId);
        // The prompt appears only when the configuration and its userInfo exist and reauthenticate
        // is set.
        if (configuration != null && configuration.userInfo != null && configuration.userInfo.reauthenticate)
            view.showReauthentication(configuration);
    }

    /**
     * The draft takes its form id, name, modules and icon from the current view and configuration,
     * with id as the draft's guid. Nothing is written unless hasFiles is true. finish inserts a
     * new draft, otherwise the existing one is updated and keeps its original creation date.
     */
    private void saveForm(List<OutputValueModel> validatedOutputs, String id, Boolean finish, Boolean hasFiles) {
        TemporaryFormModel temporaryFormModel = new TemporaryFormModel(view.getFormId(), view.getFormName() ,
                configDatabase.getFormModules(view.getFormId()), configDatabase.getFormIcon(view.getFormId()), configId, id);
        temporaryFormModel.setValues(validatedOutputs);

        if (hasFiles)
            if (finish)
                temporaryDatabase.insertTemporaryForm(temporaryFormModel, configDatabase.getConfigurationByGuid(configId));
            else {
                temporaryFormModel.setCreationDateTime(temporaryDatabase.getCreatedDate(id));
                temporaryDatabase.updateTemporaryForm(temporaryFormModel);
            }
    }



    @Override
    public void submitForm(List<FormFieldType> outputs, Context contextWrapper, String id, Boolean finish) {
        List<OutputValueModel> validatedOutputs = new ArrayList<>();
        FormFieldType outputType;
        for (int i = 0; i < outputs.size(); i++) {
            outputType = outputs.get(i);
            try {
                validatedOutputs.addAll(outputType.getValidatedOutputs());

            } catch (RequiredNotSetException e) {
                // A field that fails its required check still contributes its raw values, so
                // partly filled drafts can be kept.
                validatedOutputs.addAll(outputType.getOutputValues());
            }
        }

        saveIfHasOutputs(validatedOutputs, id, finish, anyFilePresent(outputs));
    }

    private void saveIfHasOutputs(List<OutputValueModel> validatedOutputs, String id, Boolean finish, Boolean hasFiles) {
        // An output counts when it has at least one file or a non-empty value.
        int numberOfWithValues = 0;
        for (OutputValueModel v : validatedOutputs){
            if (((v.getFiles() != null && v.getFiles().size() > 0) || !v.getValue().equals("")))
                numberOfWithValues++;
        }
        // Example: two outputs with value "" and no files give a count of 0. With finish false the
        // draft id is deleted; with finish true nothing happens.
        if (numberOfWithValues > 0)
            saveForm(validatedOutputs, id, finish, hasFiles);
        else
            if (numberOfWithValues == 0 && finish == false) {
                temporaryDatabase.deleteFormByGuid(id);
            }
    }

    @Override
    public void setFinishOnSave(boolean b) {
        autoSave = b;
    }

    private class ResponseListener extends FormSendCallback {

        @Override
        public void onSuccess(ResponseModel body) {
            // Navigation happens before super.onSuccess, and only for sends not marked as
            // submit-only.
            if (!skipNavigation) {
                selectForm(nextTarget);
                view.onFormSaved();
            }
            super.onSuccess(body);
        }

        @Override
        public void onOk(ResponseModel responseModel) {
            super.onOk(responseModel);
            // Each success-type status (ok, warning, notice, no content, accepted) deletes the
            // module files after the base handling.
            fileSaver.deleteModuleFiles();
        }

        @Override
        public void onSuccessWithWarning(ResponseModel responseModel) {
            super.onSuccessWithWarning(responseModel);
            fileSaver.deleteModuleFiles();
        }

        @Override
        public void onSuccessWithNotice(ResponseModel responseModel) {
            super.onSuccessWithNotice(responseModel);
            fileSaver.deleteModuleFiles();
        }

        @Override
        public void onForbidden(String title, Exception exception) {
            super.onForbidden(title, exception);
            // Each failure status calls setLoading(true) after the base handling, undoing the
            // setLoading(false) from submitOutputs.
            view.setLoading(true);
        }

        @Override
        public void onGone(String title, Exception exception) {
            super.onGone(title, exception);
            view.setLoading(true);
        }

        @Override
        public void onInsufficientStorage(String title, Exception exception) {
            super.onInsufficientStorage(title, exception);
            view.setLoading(true);
        }

        @Override
        public void onStorageFailure(String title, Exception exception) {
            super.onStorageFailure(title, exception);
            view.setLoading(true);
        }


        @Override
        public void onNoContent() {
            super.onNoContent();
            fileSaver.deleteModuleFiles();
        }

        @Override
        public void onUnauthorized(String title, Exception exception) {
            super.onUnauthorized(title, exception);
            view.setLoading(true);
        }

        @Override
        public void onPaymentRequired(String title, Exception exception) {
            super.onPaymentRequired(title, exception);
            view.setLoading(true);
        }

        @Override
        public void onAccepted() {
            super.onAccepted();
            fileSaver.deleteModuleFiles();
        }

        @Override
        public void onBadRequest(String title, Exception exception) {
            super.onBadRequest(title, exception);
            view.setLoading(true);
        }

        @Override
        public void onError(String message, Exception e) {
            super.onError(message, e);
            view.setLoading(true);
            // The flag is reset first, so onSubmitError fires once per setFinishOnSave(true).
            if (autoSave) {
                autoSave = false;
                view.onSubmitError();
            }
        }
    }
}
