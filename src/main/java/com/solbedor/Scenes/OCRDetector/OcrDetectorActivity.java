/*
 * Camera screen that feeds camera frames to an OcrScanController and hands the finished
 * OcrDataModel to an OcrDetectorPresenter through OcrDataCallback. onCreate reads the launch
 * extras written by IntentBuilder; if they are invalid, a non-cancelable error dialog finishes the
 * screen. onResume either drops every event subscription, when a saved version calls for a force
 * update, or subscribes to force-update, notification, configuration-change and blocking events;
 * the network receiver follows onResume and onPause. A matching blocking notification or a
 * configuration change sets a result and then either finishes the screen (firstOpen) or brings
 * MainScreenActivity back with FLAG_ACTIVITY_CLEAR_TOP. The camera icon first starts a capture,
 * and after enableSending it delivers the current scan data instead.
 */
package com.solbedor.Scenes.OCRDetector;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.solbedor.Messaging.BundleProcessedNotifier;
import com.solbedor.Messaging.ConfigurationChangedPublisher;
import com.solbedor.Messaging.ForceUpdateNotifier;
import com.solbedor.Messaging.UserBlockedNotifier;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OcrListModel;
import com.solbedor.R;
import com.solbedor.Scenes.ImageInterceptor.preview.adapter.FileResolver;
import com.solbedor.Scenes.ImageInterceptor.preview.adapter.ScalingItemProvider;
import com.solbedor.Scenes.ImageInterceptor.preview.adapter.ScalingView;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.OCRDetector.checkocrdata.CheckOcrDataActivity;
import com.solbedor.Scenes.OCRDetector.ocr.OcrScanController;
import com.solbedor.Scenes.OCRDetector.ocr.model.OcrDataModel;
import com.solbedor.Utils.Base.camera.CameraBaseActivity;
import com.solbedor.Utils.Base.camera.CameraPresenter;
import com.solbedor.Utils.Design.animation.FadeHelper;

import io.fotoapparat.preview.Frame;

import java.io.File;

public class OcrDetectorActivity
        extends CameraBaseActivity<OcrDetectorViewHolder, FlashCameraPresenter>
        implements OcrDetectorView, FileResolver, ScalingItemProvider, ScalingView, CameraPresenter.PhotoResultCallback {

    /**
     * Result code that subscribeToConfigurationChanges sets together with the changed model.
     */
    private final static int OCR_DETECTOR_RESULT_CODE = 29;

    /**
     * Set in onCreate when readArguments fails; onResume then skips the hiding-view fade.
     */
    protected boolean invalidArguments = false;

    private String defaultFormId;

    private String configurationId;
    /**
     * Created on the first capture tap; until then onPhotoResult drops frames and detachOcrView
     * does nothing.
     */
    private OcrScanController ocrScanController;

    /**
     * Chooses what a camera icon tap does: false starts a capture, and true delivers the
     * controller's current data. Only enableSending sets it to true.
     */
    private boolean sendEnabled;
    /**
     * Null until showNoNetwork creates it; onResume and onPause register and unregister it only
     * when it is non-null.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * Assigned in onCreate only when the arguments are valid, and showOcrData needs it.
     */
    private OcrDataCallback ocrDataHandler;
    private ModuleModel moduleModel;
    private UserBlockedNotifier notificationPublisher;
    private ConfigurationChangedPublisher configurationPublisher;
    /**
     * Read from the "firstOpen" extra; it chooses between finishing this screen and reopening
     * MainScreenActivity, and between starting CheckOcrDataActivity and returning its intent as
     * the result.
     */
    private boolean firstOpen;
    private ForceUpdateNotifier forceUpdatePublisher;
    private BundleProcessedNotifier blockingPublisher;

    /**
     * Creates the ForceUpdateNotifier on the first call only. -1 means no saved version and never
     * forces an update. Otherwise a saved code of 73 or more does: 80 gives true, 72 gives false.
     */
    private boolean isForceUpdateRequired() {

        if (forceUpdatePublisher == null) {
            forceUpdatePublisher = new ForceUpdateNotifier(OcrDetectorActivity.this);
        }
        int versionCode = ForceUpdateNotifier.getSavedVersion(this);

        if (versionCode != -1) {
            return 73 <= versionCode;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when no ForceUpdateNotifier has been created yet.
     */
    public void unsubscribeForceUpdates() {
        if(forceUpdatePublisher != null) {
            forceUpdatePublisher.unregister();
        }
    }

    public void handleMessage(String message, int mode, String configurationId) {

        // Acts only on mode 5 messages for this screen's configuration; a null configurationId on
        // either side never matches, because the field is checked before equals. All other
        // messages are ignored.
        if (OcrDetectorActivity.this.configurationId != null
                && OcrDetectorActivity.this.configurationId.equals(configurationId)
                && mode == 5) {
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putString("message", message);
            extras.putInt("mode", mode);
            extras.putString("configurationId", configurationId);
            intent.putExtras(extras);
            // Result code 22 carries message, mode and configurationId to the caller, and the same
            // extras go with the MainScreenActivity intent below.
            setResult(22, intent);

            if (firstOpen) {
                finishWithTransition();
            } else {
                Intent mainIntent = new Intent(OcrDetectorActivity.this, MainScreenActivity.class);
                // CLEAR_TOP removes the activities above an existing MainScreenActivity, so it
                // receives the "block" flag.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("block", true);
                mainIntent.putExtras(extras);
                startActivity(mainIntent);
            }
        }
    }

    private final static String ACTION_HIDE_LOADING_TEXT_VIEW = "ACTION_HIDE_LOADING_TEXT_VIEW";

    private boolean fadeOutInstantly;

    @Override
    protected int getLayoutResId() {
        // Keeps landscape only on large or xlarge screens that are already in landscape; a phone
        // turned to landscape is forced back to portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        return R.layout.activity_ocr_detector;
    }

    @Override
    protected void initPresenter() {
        presenter = new FlashCameraPresenter(this, this);
        presenter.start(this, viewHolder);
    }

    @Override
    public int getDeviceOrientation() {
        // Returns a Surface rotation constant such as ROTATION_0 or ROTATION_90 for the current
        // display.
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    public void clearNotification() {

    }

    @Override
    public void onBytesSent(long bytesSent) {

    }

    @Override
    public void onBytesReceived(long bytesReceived) {

    }

    public void onFlashToggled(boolean isEnabled) {

    }

    @Override
    public String getRequestId() {
        return null;
    }

    @Override
    public boolean isSending() {
        return false;
    }

    @Override
    public Location getLocation() {
        return null;
    }

    @Override
    public void requestLocation() {

    }

    @Override
    public String getConfigurationId() {
        return configurationId;
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void setProgressValue(int progressValue) {

    }

    @Override
    public void showErrorRes(int strId) {
        hideSendingDialog();
        showInfoRes(strId);
        enableSending();
    }

    @Override
    public void showDialogRes(int resId) {
        showToastRes(resId);
    }

    @Override
    public void showSuccessDialog() {

    }

    private void startOcrCapture() {
        // Creates the controller on first use; later taps call start again on the same controller.
        if (ocrScanController == null) {
            initOcrPresenter();
        }

        ocrScanController.start(this, viewHolder);
    }

    @Override
    public String getFormId() {
        return defaultFormId;
    }

    /**
     * The dialog is non-cancelable, so its positive button, which finishes the activity, is the
     * only way out. It is stored in progressDialog, so hideSendingDialog would also dismiss it.
     */
    private void showUnknownErrorDialog() {
        if (!isFinishing() && isActivityResumed()) {
            progressDialog = new MaterialDialog.Builder(this)
                    .title(R.string.dialog_warning_title)
                    .content(R.string.unknown_error_dialog_content)
                    .cancelable(false)
                    .positiveText(R.string.dialog_positive)
                    .onPositive((dialog, which) -> {
                        if (!isFinishing() && isActivityResumed()) {
                            dialog.dismiss();
                            finish();
                        }
                    }).build();
            progressDialog.show();
        }
    }

    private void showOcrData(OcrDataModel dataModel) {
        ocrDataHandler.onOcrData(dataModel);
    }

    @Override
    public void onScalingDone() {

    }

    @Override
    public File resolveFile(String filename) {
        return null;
    }

    @Override
    public int getListHeight() {
        return 0;
    }

    @Override
    protected void setupClickListeners() {
        super.setupClickListeners();
        setupSendButton();
    }

    private void setupSendButton() {
        // A capture tap disables the icon and greys the status text until enableSending or
        // showErrorRes re-enables them, and resets the progress bar to 0 before the controller
        // starts.
        viewHolder.getCameraIcon().setOnClickListener(v -> {
            if (!sendEnabled) {
                viewHolder.getCameraIcon().setEnabled(false);
                viewHolder.getStatusText().setTextColor(ContextCompat.getColor(OcrDetectorActivity.this, R.color.textDisabledDarkBackground));
                viewHolder.getProgressBar().setProgress(0);
                viewHolder.getProgressBar().setVisibility(View.VISIBLE);
                startOcrCapture();
            } else {
                showOcrData(ocrScanController.getDataModel());
            }
        });
    }

    /**
     * Fails on null extras or a missing "controlModel". The other keys are optional:
     * configurationId and defaultFormId stay null and firstOpen stays false when absent. The keys,
     * including "configIdd", must match IntentBuilder.buildExtras.
     */
    private boolean readArguments(Bundle extras) {
        if (extras != null) {
            moduleModel = (ModuleModel) extras.getSerializable("controlModel");

            if (moduleModel == null) {
                return false;
            }

            configurationId = extras.getString("configIdd", null);
            defaultFormId = extras.getString("defaultFormId", null);

            firstOpen = extras.getBoolean("firstOpen");
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With invalid arguments, ocrDataHandler is left null and the error dialog is the only way
        // forward.
        if (!readArguments(getIntent().getExtras())) {
            invalidArguments = true;
            showUnknownErrorDialog();
        } else {
            initOcrDataHandler();
        }
    }

    @Override
    protected void onDestroy() {
        this.fadeOutInstantly = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The null check avoids unregistering a receiver that is not registered, which makes
        // unregisterReceiver throw. Keeping it lets onResume register it again.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        detachOcrView();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fades the hiding view out when it is still visible. fadeOutInstantly is then cleared, so
        // only the first fade can skip the animation.
        if (!invalidArguments && viewHolder.getHidingView().getVisibility() == View.VISIBLE) {
            FadeHelper.fadeOut(viewHolder.getHidingView(), viewHolder.getLoadingTextView(), fadeOutInstantly);
            fadeOutInstantly = false;
        }

        // When no update is forced, every subscription is made on each resume; each subscribe
        // method checks its publisher's registered or listening flag, so repeated resumes do not
        // add a second listener.
        if (isForceUpdateRequired()) {
            unsubscribeAll();
        } else {
            subscribeToAllEvents();

            ForceUpdateNotifier.clearSavedVersion(this);
        }

        // Registers again the receiver that onPause unregistered; it exists only after
        // showNoNetwork has run.
        if (networkReceiver != null) {
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, networkFilter);
        }

        // Sent on every resume with only the action set and no extras.
        sendHideLoadingBroadcast();
    }

    private void subscribeToForceUpdates() {
        // Reuses the notifier that isForceUpdateRequired created. The registered flag stops
        // repeated resumes from adding a second listener.
        if (forceUpdatePublisher == null) {
            forceUpdatePublisher = new ForceUpdateNotifier(OcrDetectorActivity.this);
        }

        if(!forceUpdatePublisher.registered){
            forceUpdatePublisher.registerListener(() -> {
                Toast.makeText(this, "onForceUpdate", Toast.LENGTH_SHORT).show();
                unsubscribeAll();
            });
        }

    }

    private void subscribeToAllEvents() {
        subscribeToForceUpdates();
        subscribeToNotifications();
        subscribeToConfigurationChanges();
        subscribeToBlockingEvents();
    }

    /**
     * Creates the notifier once; on a message it runs handleMessage and then cancels the system
     * notification for that configuration.
     */
    private void subscribeToNotifications() {

        if (notificationPublisher == null) {
            notificationPublisher = new UserBlockedNotifier(this);
        }

        if(!notificationPublisher.registered){
            notificationPublisher.registerListener((message, mode, configurationId) -> {
                handleMessage(message, mode, configurationId);
                cancelNotification(configurationId);
            });
        }

    }

    private void unsubscribeBlockingEvents() {
        if (blockingPublisher != null) {
            blockingPublisher.unregister();
        }
    }

    private void unsubscribeConfigurationChanges() {
        if (configurationPublisher != null) {
            configurationPublisher.stopListening();
        }
    }

    /**
     * Each step skips publishers that were never created, so this can run before any subscription
     * exists.
     */
    private void unsubscribeAll() {
        unsubscribeForceUpdates();
        unsubscribeConfigurationChanges();
        unsubscribeNotifications();
        unsubscribeBlockingEvents();
    }

    private void subscribeToBlockingEvents() {
        if (blockingPublisher == null) {
            blockingPublisher = new BundleProcessedNotifier(this);
        }

        if(!blockingPublisher.registered){
            blockingPublisher.registerListener(model -> {

            });
        }

    }

    private void subscribeToConfigurationChanges() {
        if (configurationPublisher == null) {
            configurationPublisher = new ConfigurationChangedPublisher(this);
        }

        if(!configurationPublisher.listening){
            // On a configuration change, the new model is put into the result under "model" with
            // OCR_DETECTOR_RESULT_CODE, and then the screen branches on firstOpen as handleMessage
            // does, flagging "change" for MainScreenActivity.
            configurationPublisher.startListening(model -> {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putParcelable("model", model);
                intent.putExtras(extras);
                setResult(OCR_DETECTOR_RESULT_CODE, intent);

                if (firstOpen) {
                    finishWithTransition();
                } else {
                    Intent mainIntent = new Intent(OcrDetectorActivity.this, MainScreenActivity.class);

                    /**
                     * Clear activities up to MainScreenActivity
                     */
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    mainIntent.putExtra("change", true);
                    mainIntent.putExtras(extras);
                    startActivity(mainIntent);
                }
            });
        }
    }

    private void unsubscribeNotifications() {
        if (notificationPublisher != null) {
            notificationPublisher.unregister();
        }
    }

    private void finishWithTransition() {
        // Unsubscribes first so that no event handler runs on the finishing activity; the
        // transition override must follow finish to apply to this exit.
        unsubscribeAll();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Restores the send text, its normal colour and the icon, and sets sendEnabled, so that the
     * next tap delivers the scan data.
     */
    public void enableSending() {
        viewHolder.getStatusText().setText(R.string.ocr_send_text);
        viewHolder.getStatusText().setTextColor(ContextCompat.getColor(OcrDetectorActivity.this, R.color.textPrimaryDarkBackground));
        viewHolder.getCameraIcon().setEnabled(true);
        sendEnabled = true;
    }

    private void cancelNotification(String configurationId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null. cancel removes only a notification that was posted
        // with the same tag (the configurationId) and the id 5721.
        if (notificationManager != null) {
            notificationManager.cancel(configurationId, 5721);
        }
    }

    @Override
    public void onPhotoResult(Frame data) {
        // Frames that arrive before the first capture tap are dropped, because no controller
        // exists yet.
        forwardToOcrPresenter(data);
    }

    /**
     * Unlike showSendError, this re-enables the icon and sets sendEnabled.
     */
    public void showError(String errorMessages) {
        hideSendingDialog();
        showToast(errorMessages);
        enableSending();
    }

    /**
     * Disables the icon and greys the text, but leaves sendEnabled unchanged.
     */
    private void showSendError(String message) {
        viewHolder.getStatusText().setText(R.string.ocr_send_text);
        viewHolder.getStatusText().setTextColor(ContextCompat.getColor(OcrDetectorActivity.this, R.color.textDisabledDarkBackground));
        viewHolder.getCameraIcon().setEnabled(false);
        showToast(message);
        hideSendingDialog();
    }

    private void forwardToOcrPresenter(Frame data) {
        if (ocrScanController != null) {
            ocrScanController.onCameraFrame(data);
        }
    }

    private OcrScanController.ScanCallback createOcrListener() {
        return new OcrScanController.ScanCallback() {
            // A failed scan closes the dialog and re-enables sending through showError; a
            // completed scan goes to ocrDataHandler.
            @Override
            public void onScanFailed(String errorMessage) {
                showError(errorMessage);
            }

            @Override
            public void onScanComplete(OcrDataModel dataModel) {
                showOcrData(dataModel);
            }
        };
    }

    private void sendHideLoadingBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_HIDE_LOADING_TEXT_VIEW);
        sendBroadcast(intent);
    }

    public void showCameraOverlay() {
        viewHolder.getOverlayLayout().setVisibility(View.VISIBLE);
    }

    private void hideHidingViewAndLoadingText() {
        // GONE also removes the views from layout, not only from sight.
        viewHolder.getHidingView().setVisibility(View.GONE);
        viewHolder.getLoadingTextView().setVisibility(View.GONE);
    }

    @Override
    protected void bindViewHolder(OcrDetectorViewHolder holder) {
        // Builds the holder from views in activity_ocr_detector, the layout returned by
        // getLayoutResId.
        viewHolder = new OcrDetectorViewHolder.Builder()
                .setCameraView(findViewById(R.id.ocr_detector_camera_view))
                .setFocusView(findViewById(R.id.ocr_detector_focus_view))
                .setBackButton(findViewById(R.id.ocr_detector_back_button))
                .setInfoViews(findViewById(R.id.ocr_detector_action_bar_layout),
                        findViewById(R.id.ocr_detector_page_number_layout),
                        findViewById(R.id.ocr_detector_current_page),
                        findViewById(R.id.ocr_detector_number_of_pages),
                        findViewById(R.id.ocr_detector_page_text))
                .setPreviewViews(findViewById(R.id.ocr_detector_bottom_bar),
                        findViewById(R.id.ocr_detector_btn_start_ocr),
                        findViewById(R.id.ocr_detector_toggle_flash_button),
                        findViewById(R.id.ocr_detector_capture_progress),
                        findViewById(R.id.ocr_detector_capture_text))
                .setHintText(findViewById(R.id.ocr_detector_hint_text))
                .setScanLine(findViewById(R.id.ocr_detector_scanner_bar_vertical))
                .setSnackbarHolder(findViewById(R.id.snackbar_holder))
                .setHidingViewsAndLoadingText(findViewById(R.id.ocr_detector_fullscreen_hiding_view),
                        findViewById(R.id.ocr_detector_camera_initializing_hiding_view),
                        findViewById(R.id.ocr_detector_fullscreen_loading_intro_text))
                .setPermissionDeniedViews(findViewById(R.id.ocr_detector_permission_denied_container),
                        findViewById(R.id.ocr_detector_permission_denied_button))
                .setPreviewContainer(findViewById(R.id.ocr_detector_navigation_bar_padding))
                .build();
    }

    @Override
    protected void onSuccessDialogDismissed() {

    }

    private boolean isTablet() {
        // Masks the size bits of screenLayout; only LARGE and XLARGE count, so a NORMAL phone
        // screen gives false.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    protected void setSendingState(boolean idle) {

    }

    @Override
    public void resetOnError() {

    }

    @Override
    public void showSendingDialog() {
        // The indeterminate dialog is non-cancelable and has autoDismiss off, so only
        // hideSendingDialog closes it; it replaces any dialog held in progressDialog.
        progressDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .cancelable(false)
                .autoDismiss(false)
                .title(R.string.sending_dialog_title)
                .content(R.string.sending_in_progress)
                .progress(true, 0)
                .build();
        progressDialog.show();
    }

    @Override
    public void hideSendingDialog() {
        // Dismisses whichever dialog progressDialog holds last, sending or error.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void initOcrDataHandler() {
        ocrDataHandler = new OcrDetectorPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 43 refreshes the permission overlay before the base class handles the result.
        if (requestCode == 43) {
            updatePermissionOverlay();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showOcrList(OcrListModel model) {

        // Drops every subscription before leaving, so no event can redirect the screen mid-exit.
        unsubscribeAll();

        CheckOcrDataActivity.IntentBuilder builder = new CheckOcrDataActivity.IntentBuilder(this);
        builder.setModule(moduleModel);
        builder.setConfigurationId(configurationId);
        builder.setOcrListModel(model);

        Intent intent = builder.build();
        // setFlags replaces any flags the builder set. FORWARD_RESULT passes the result that
        // CheckOcrDataActivity sets on to this activity's own caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        // On first open, the check screen is started and this one finishes; otherwise the
        // unstarted intent goes back to the caller as RESULT_OK data, and the caller decides what
        // to open.
        if (firstOpen) {
            startActivity(intent);
            hideHidingViewAndLoadingText();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {
            setResult(Activity.RESULT_OK, intent);
            hideHidingViewAndLoadingText();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Only the notification listener is dropped on stop; the other subscriptions last until
        // unsubscribeAll.
        unsubscribeNotifications();
        super.onStop();
    }

    private void initOcrPresenter() {
        // The number 90 is passed to the controller as it stands, with the shared view holder and
        // this screen's scan callback.
        ocrScanController = new OcrScanController(viewHolder,
                90, createOcrListener());
    }

    private void detachOcrView() {
        // Stops the scanner on pause; does nothing before the first capture.
        if (ocrScanController != null) {
            ocrScanController.stop(this, viewHolder);
        }
    }

    @Override
    public void showNoNetwork(String message) {
        // Unregisters any earlier receiver first; IllegalArgumentException is thrown when it is no
        // longer registered, for example after onPause, and is ignored.
        if (networkReceiver != null) {
            try {
                unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the NetworkInfo extra of CONNECTIVITY_ACTION: CONNECTED re-enables
                // sending, and any other state shows the captured message and disables the icon.
                if (((NetworkInfo) intent.getExtras()
                        .getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO))
                        .getState() == NetworkInfo.State.CONNECTED) {
                    enableSending();
                } else {
                    showSendError(message);
                }

            }
        };

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered at once; from then on, onPause and onResume unregister and register this
        // receiver.
        registerReceiver(networkReceiver, networkFilter);
    }

    @Override
    public String reportSceneTag() {
        return "Camera View";
    }

    /**
     * Builds the launch intent, writing each extra only when it was set, under the keys that
     * readArguments reads.
     */
    public static class IntentBuilder {

        protected final Context context;

        private Integer minValue;
        private Integer maxValue;
        private ModuleModel moduleModel;
        private Boolean firstOpen;
        private String defaultFormId;
        private String configurationId;

        public IntentBuilder(Context context) {
            this.context = context;
        }

        public IntentBuilder setModuleModel(ModuleModel moduleModel) {
            this.moduleModel = moduleModel;
            return this;
        }

        public IntentBuilder setDefaultFormId(String formId) {
            this.defaultFormId = formId;
            return this;
        }

        public IntentBuilder setConfigurationId(String configurationId) {
            this.configurationId = configurationId;
            return this;
        }

        /**
         * Values of zero or less are ignored, so the "min" extra is omitted; setMinValue(5) writes
         * 5. setMaxValue follows the same rule for "max".
         */
        public IntentBuilder setMinValue(int minValue) {
            if (minValue > 0) {
                this.minValue = minValue;
            }

            return this;
        }

        public IntentBuilder setMaxValue(int maxValue) {
            if (maxValue > 0) {
                this.maxValue = maxValue;
            }

            return this;
        }

        protected Bundle buildExtras() {
            Bundle extras = new Bundle();

            if (moduleModel != null) {
                extras.putSerializable("controlModel", moduleModel);
            }

            if (configurationId != null) {
                extras.putString("configIdd", configurationId);
            }

            if (defaultFormId != null) {
                extras.putString("defaultFormId", defaultFormId);
            }

            if (maxValue != null) {
                extras.putInt("max", maxValue);
            }

            if (minValue != null) {
                extras.putInt("min", minValue);
            }

            // When setFirstOpen was never called, the key is absent and readArguments reads false.
            if (firstOpen != null) {
                extras.putBoolean("firstOpen", firstOpen);
            }

            return extras;
        }

        public IntentBuilder setFirstOpen(boolean firstOpen) {
            this.firstOpen = firstOpen;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(this.context, OcrDetectorActivity.class);
            intent.putExtras(buildExtras());
            return intent;
        }
    }
}
