/*
 * Drives the splash screen's configuration logic between the view, a key-value store and the
 * configuration database. With no cached configuration, the view sends a pairing request. With a
 * cached one, the configuration whose GUID the view supplies is checked again with the server; if
 * that GUID matches nothing, an error is shown and navigation is scheduled. Response callbacks
 * store a received configuration and its storage ID, update its blocked flag, or delete it and its
 * thumbnail file. AppInfo.userAgentOverride is shared global state: it is set from storage at
 * construction and replaced whenever a configuration arrives.
 */
package com.solbedor.Scenes.Splash;

import com.solbedor.Network.ResponseListener;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.request.CheckConfigurationRequest;
import com.solbedor.Network.request.PairDefaultRequest;
import com.solbedor.R;
import com.solbedor.Scenes.Splash.listeners.SplashConfigListener;
import com.solbedor.Scenes.Splash.listeners.SplashDefaultConfigListener;
import com.solbedor.Utils.AppInfo;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.storage.MappedValuesDatabase;

import java.io.File;
import java.util.ArrayList;

public class SplashPresenterImpl implements SplashPresenter {

    private SplashView view;
    /**
     * Listener for the request in flight; it is replaced before each request is sent.
     */
    private ResponseListener<ConfigurationModel> requestListener;
    private MappedValuesDatabase storageSettings;
    private ConfigurationDatabase configurationDao;

    public SplashPresenterImpl(SplashView view, MappedValuesDatabase storageSettings, ConfigurationDatabase configurationDao) {
        this.view = view;
        this.storageSettings = storageSettings;
        this.configurationDao = configurationDao;

        loadStorageKey();

    }

    /**
     * Restores the saved storage ID into AppInfo.userAgentOverride so requests made before any new
     * configuration arrives use it; a null ID leaves the override as it was.
     */
    private void loadStorageKey() {
        String storageKey = storageSettings.getUserId();

        if (storageKey != null) {
            AppInfo.userAgentOverride = storageKey;
        }
    }

    private void createRequestListener() {
        requestListener = new SplashConfigListener(this);
    }

    private void requestConfigurationUpdate() {

        // The key is the configuration ID held in the view's preferences.
        ConfigurationModel model = configurationDao.getConfigurationByGuid(view.getConfigurationKey());

        if (model != null) {
            createRequestListener();
            // The check carries the cached hash and id, plus the device ID from the view.
            CheckConfigurationRequest updateRequest = new CheckConfigurationRequest(model.hash, model.id, view.getRequestId());
            view.executeRetrofit(updateRequest, requestListener);
        } else {
            // No stored configuration matches the key, so this shows the 410 status text, clears
            // the refresh flag through setBlocked(false), and lets navigation continue after 500
            // ms.
            showErrorCode(R.string.status_code_410);
            setBlocked(false);
            scheduleDelayedNavigation();
        }
    }

    @Override
    public void fetchConfiguration() {

        requestListener = new SplashDefaultConfigListener(this);

        // The pairing request is keyed only by the device ID.
        PairDefaultRequest request = new PairDefaultRequest(view.getRequestId());

        createRequestListener();
        view.executeRetrofit(request, requestListener);
    }

    @Override
    public void showForceUpdate() {
        view.showForceUpdate();
    }

    @Override
    public boolean hasCachedConfigurations() {
        // True only for a non-null, non-empty list; getConfigurations is queried twice.
        return configurationDao.getConfigurations() != null && configurationDao.getConfigurations().size() > 0;
    }

    @Override
    public void loadCachedConfiguration() {
        ArrayList<ConfigurationModel> allConfigurations = configurationDao.getConfigurations();

        // With a null or empty list, nothing is sent and no navigation is scheduled.
        if (allConfigurations != null && allConfigurations.size() > 0) {
            requestConfigurationUpdate();
        }
    }

    @Override
    public void retryLater() {
        scheduleDelayedNavigation();
    }

    @Override
    public void openIntro() {
        view.createIntroPresenter().isNextLaunch();
    }

    @Override
    public void scheduleDelayedNavigation() {
        // Fixed 500 ms delay; the view completes loading then, or on the next resume if it is
        // paused.
        view.delayedNavigate(500);
    }

    @Override
    public void onConfigurationReceived(ConfigurationModel configuration) {

        // Persisting storageID lets the next construction restore it in loadStorageKey.
        storageSettings.setUserId(configuration.storageID);
        AppInfo.userAgentOverride = configuration.storageID;
        // Deleting by id before inserting replaces any earlier stored copy of the same
        // configuration.
        configurationDao.deleteConfiguration(configuration.id);
        configurationDao.insertConfiguration(configuration);
    }

    @Override
    public void onConfigurationLoaded() {
        view.createIntroPresenter().isNextLaunch();
        // Registering the listener lets a later CONNECTED broadcast restart loading while
        // navigation has not run.
        view.registerConnectivityListener();
    }

    @Override
    public void showErrorCode(int code) {
        view.showErrorMessageResource(code);
    }

    @Override
    public void onCodeReceived(int code) {
        view.showErrorMessageResource(code);
    }

    @Override
    public void showLoadingLabel(int resource) {
        view.showLoadingMessage(resource);
    }

    @Override
    public void onTextReceived(String text) {
        view.showErrorMessage(text);
    }

    @Override
    public void setBlocked(boolean value) {
        // The flag is written to the view's refresh-configuration preference; false sends the next
        // launch with a cached configuration down loadCachedConfiguration.
        view.setRetryEnabled(value);
    }

    @Override
    public void onFlagReceived(boolean flag) {

        ConfigurationModel model = configurationDao.getConfigurationByGuid(view.getConfigurationKey());
        // Writes only when the stored flag differs, so repeated identical flags cause no update.
        if (model != null && model.isBlocked != flag) {
            model.isBlocked = flag;
            configurationDao.updateConfiguration(model);
        }
    }

    @Override
    public void showMessage(String message) {
        view.showErrorMessage(message);
    }

    @Override
    public void onEmpty() {
        ConfigurationModel model = configurationDao.getConfigurationByGuid(view.getConfigurationKey());
        // The thumbnail file is removed only when the record exists and has a non-empty path, and
        // before the record itself is deleted.
        if (model != null && model.thumbnail != null && model.thumbnail.length() > 0) {
            new File(model.thumbnail).delete();
        }
        String key = view.getConfigurationKey();
        // Deletion uses the view's key, so it runs even when no record was found.
        configurationDao.deleteConfiguration(key);
    }
}
