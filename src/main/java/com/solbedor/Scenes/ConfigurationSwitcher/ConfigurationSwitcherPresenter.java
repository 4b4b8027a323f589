/*
 * Coordinates configuration switching between the view, the local configuration database and
 * session preferences. Network requests go out through the view's executeCached or
 * executeRetrofit, and the inner listeners route results back into presenter methods. A switch
 * runs switchConfiguration, then a PairedCustomRequest, then SwitchListener.onSuccess, then
 * handleLoadedConfiguration. From there it either marks the configuration current or, for a user
 * who is not logged in, stores it at once or asks for user info before uploadConfiguration. A
 * successful upload ends in completeSwitch. Deletions are delayed through DeleteDelayTask and can
 * be cancelled, and the ResponseListener callbacks apply server status to the local configuration.
 */
package com.solbedor.Scenes.ConfigurationSwitcher;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.octo.android.robospice.request.listener.RequestListener;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Network.Response.ResponseListener;
import com.solbedor.Network.request.BitmapRequest;
import com.solbedor.Network.request.PairDefaultRequest;
import com.solbedor.Network.request.PairedCustomRequest;
import com.solbedor.Network.request.SetUsernameRequest;
import com.solbedor.R;
import com.solbedor.Scenes.home.tabitem.Menu.callbacks.ConfigurationStatusCallback;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.Utils.BitmapRequestController;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.StringCallback;

import java.io.File;
import java.util.ArrayList;

public class ConfigurationSwitcherPresenter implements SwitcherActions, StringCallback, ResponseListener {
    private SwitcherView view;
    private ConfigurationDatabase repository;
    private ConfigurationPrefs sessionPrefs;
    /**
     * Holds the listener made by the last loadConfigurations call.
     */
    private com.solbedor.Network.ResponseListener<ConfigurationModel> loadListener;
    private SwitcherCallback callback;
    /**
     * Holds only the most recently scheduled deletion task.
     */
    private DeleteDelayTask deletionTask;

    public ConfigurationSwitcherPresenter(SwitcherView view, ConfigurationDatabase repository, ConfigurationPrefs sessionPrefs, SwitcherCallback callback) {
        this.view = view;
        this.repository = repository;
        this.sessionPrefs = sessionPrefs;
        this.callback = callback;
    }

    /**
     * Logged-in users get the configuration marked current directly; the host callback fires with
     * caused=true only when the stored id differs, so reselecting the current one is silent. For
     * users not logged in, a configuration without userInfo is stored and listed at once, while
     * one with userInfo waits on the view's prompt.
     */
    private void handleLoadedConfiguration(ConfigurationModel configuration) {
        if (view.isLoggedIn()) {
            if (!sessionPrefs.getNewConfigurationId().equals(configuration.id)) {
                callback.onConfigurationSwitched(configuration.id, true);
            }
            markAsCurrent(configuration);
            view.setCurrentConfigId(configuration.id);
        } else {
            if (configuration.userInfo == null) {
                completeSwitch(configuration);
            } else {
                view.promptUserInfo(configuration, configuration.userInfo);
            }
        }
    }

    /**
     * Both the flag and the id are written, so readers of the preferences see a new configuration
     * and know which one it is.
     */
    private void markAsCurrent(ConfigurationModel configuration) {
        sessionPrefs.setNewConfiguration(true);
        sessionPrefs.setNewConfigurationId(configuration.id);
    }

    @Override
    public void storeConfiguration(ConfigurationModel configuration) {
        repository.insertConfiguration(configuration);
    }

    /**
     * Deleting before inserting leaves the freshly received copy as the stored one instead of an
     * older row with the same id.
     */
    public void replaceConfiguration(ConfigurationModel configuration) {
        repository.deleteConfiguration(configuration.id);
        repository.insertConfiguration(configuration);
    }

    /**
     * Order matters: the configuration is persisted and marked current before the view lists it,
     * so the list reflects stored state.
     */
    public void completeSwitch(ConfigurationModel configuration) {
        replaceConfiguration(configuration);
        markAsCurrent(configuration);
        view.addConfigurationToList(configuration);
    }

    @Override
    public void removeConfiguration(String id) {
        repository.deleteConfiguration(id);
    }

    @Override
    public boolean hasConfiguration(String configId) {
        return repository.hasConfiguration(configId);
    }

    @Override
    public void scheduleDeletion(String id) {
        // Delay is 5*1000 = 5000 ms. Each call replaces deletionTask, so cancelScheduledDeletion
        // reaches only the task from the latest call.
        deletionTask = new DeleteDelayTask(view.getApplicationContext(), id, 5*1000);
        deletionTask.execute();
    }

    @Override
    public void switchConfiguration(String id) {
        // The id is passed as the request's first argument with userRepeat false.
        switchToConfiguration(id, false);
    }

    @Override
    public void cancelScheduledDeletion() {
        if (deletionTask != null) {
            deletionTask.cancelDeletion();
        }
    }

    @Override
    public ArrayList<ConfigurationModel> getConfigurations() {
        return repository.getConfigurations();
    }

    /**
     * Returns the first stored id that parses as an integer below 100. For ids "abc", "150" and
     * "42", it skips "abc" as non-numeric and "150" as too large, and returns "42". If none
     * qualifies, it returns the empty string.
     */
    public String getLocalConfigurationId() {
        ArrayList<ConfigurationModel> configurations = repository.getConfigurations();
        for (ConfigurationModel configuration : configurations) {
            try {
                int confId = Integer.valueOf(configuration.id);
                if (confId < 100) {
                    return configuration.id;
                }
            } catch (NumberFormatException e) {
                // non-numeric ids are skipped
            }
        }
        return "";
    }

    @Override
    public void uploadConfiguration(ConfigurationModel configuration, String pin) {
        sendUploadRequest(configuration, pin);
    }

    /**
     * The UploadListener carries the configuration so a successful upload can finish the switch
     * with it.
     */
    private void sendUploadRequest(final ConfigurationModel configuration, String pin) {
        view.showUploadProgress();
        SetUsernameRequest request = new SetUsernameRequest(configuration.id, pin, view.getUserSettings().getDeviceId());
        view.executeCached(request, new UploadListener(configuration));
    }

    private void switchToConfiguration(String pin, boolean userRepeat) {
        view.showSwitchProgress();
        SwitchListener switchListener = new SwitchListener();
        PairedCustomRequest request = new PairedCustomRequest(pin, view.getUserSettings().getDeviceId(), userRepeat);
        view.executeCached(request, switchListener);
    }

    @Override
    public void loadConfigurations() {
        // The listener is given this presenter, which implements ResponseListener, and is kept in
        // loadListener.
        loadListener = new ConfigurationStatusCallback(this);
        PairDefaultRequest request = new PairDefaultRequest(view.getAuthToken());
        view.executeCached(request, loadListener);
    }

    @Override
    public void onResult(String requestResult) {
        view.showToast(requestResult);
    }

    @Override
    public void loadConfigurationLogo(final ImageView logo, final ProgressBar progress, final View photoPh, final String entityId, final FileSaver fileSaver) {
        // With no stored configuration for entityId, nothing is requested and the progress and
        // placeholder views are left untouched.
        ConfigurationModel configuration = repository.getConfigurationByGuid(entityId);
        if (configuration != null) {
            final String imageUrl = configuration.customLogo;
            new BitmapRequestController(this, entityId, fileSaver) {
                @Override
                public void onError(String msgId) {
                    view.showToast(msgId);
                }
                @Override
                public void onImageSaved(String imagePath, String thumbnailPath, String imageName) {
                    // Only the file name, the last path segment, is passed to the view; the full
                    // paths go to cacheAndShowLogo.
                    view.setLogoPath(ImageStorage.lastPathSegment(imagePath));
                    cacheAndShowLogo(logo, progress, photoPh, imagePath, thumbnailPath);
                }
                @Override
                public void executeRequest(BitmapRequest request, RequestListener<Bitmap> listener) {
                    view.executeRetrofit(request, listener);
                }
            }.loadImage(imageUrl);
        }
    }

    private void cacheAndShowLogo(ImageView logo, ProgressBar progress, View photoPh, String path, String thumbnailPath) {
        // The database gets the thumbnail and image paths before the view shows the logo.
        repository.updateThumbnail(thumbnailPath, path);
        view.showConfigurationLogo(logo, progress, photoPh, path, thumbnailPath);
    }

    @Override
    public void onConfigurationReceived(ConfigurationModel configuration) {
        // Same delete-then-insert as replaceConfiguration, followed by a list refresh so the view
        // shows the new data.
        repository.deleteConfiguration(configuration.id);
        repository.insertConfiguration(configuration);
        view.refreshConfigurationList();
    }

    @Override
    public void onCodeReceived(int msgId){
        view.showMessageResource(msgId);
    }

    @Override
    public void onTextReceived(String msg){
        view.showToast(msg);
    }

    @Override
    public void onFlagReceived(boolean boolValue) {
        ConfigurationModel configuration = repository.getConfigurationByGuid(getLocalConfigurationId());
        // Writes only when the blocked flag actually changes, which avoids a database update for a
        // repeated value.
        if (configuration != null && configuration.isBlocked != boolValue) {
            configuration.isBlocked = boolValue;
            repository.updateConfiguration(configuration);
        }
    }

    @Override
    public void onEmpty(){
        ConfigurationModel configuration = repository.getConfigurationByGuid(getLocalConfigurationId());
        if (configuration != null) {
            // A null or empty thumbnail path skips the file delete; the result of File.delete is
            // not checked.
            if (configuration.thumbnail!=null && configuration.thumbnail.length() > 0) {
                File photoFile = new File(configuration.thumbnail);
                photoFile.delete();
            }
        }
        String confId = getLocalConfigurationId();

        repository.deleteConfiguration(confId);
    }

    /**
     * Completes the switch only on success; failures show either the server message or a status
     * resource.
     */
    public class UploadListener extends com.solbedor.Network.ResponseListener<ResponseModel> {
        private ConfigurationModel configuration;

        public UploadListener(ConfigurationModel configuration) {
            super();
            this.configuration = configuration;
        }

        @Override
        public void onSuccess(ResponseModel response) {
            completeSwitch(configuration);
        }

        @Override
        public void onTimeout(String param, Exception exception) {
            view.showErrorResource(R.string.request_timeout, exception);
        }

        @Override
        public void onBadRequest(String param, Exception exception) {
            // A non-empty server message is preferred; otherwise the generic 400 text resource is
            // shown.
            if (param != null && !param.equals("")) {
                view.showServerError(param, exception);
            } else {
                view.showErrorResource(R.string.status_code_400, exception);
            }
        }

        @Override
        public void onError(String param, Exception exception) {
            view.showServerError(param, exception);
        }
    }

    /**
     * Maps switch-request outcomes: success goes to handleLoadedConfiguration, failures go to
     * failure alerts.
     */
    public class SwitchListener extends com.solbedor.Network.ResponseListener<ConfigurationModel> {
        @Override
        public void onSuccess(ConfigurationModel configurationModel) {
            handleLoadedConfiguration(configurationModel);
        }

        @Override
        public void onBadRequest(String param, Exception exception) {
            view.showFailure(param, exception);
        }

        @Override
        public void onForbidden(String param, Exception exception) {
            // 403 and 410 follow the same rule: a non-empty server message wins, otherwise the
            // matching status resource is shown as an alert.
            if (param != null && !param.equals("")) {
                view.showFailure(param, exception);
            } else {
                view.showResourceErrorAlert(R.string.status_code_403, exception);
            }
        }

        @Override
        public void onGone(String param, Exception exception) {
            if (param != null && !param.equals("")) {
                view.showFailure(param, exception);
            } else {
                view.showResourceErrorAlert(R.string.status_code_410, exception);
            }
        }

        @Override
        public void onTimeout(String param, Exception exception) {
            view.showResourceErrorAlert(R.string.request_timeout, exception);
        }

        @Override
        public void onError(String param, Exception exception) {
            view.showFailure(param, exception);
        }
    }
}
