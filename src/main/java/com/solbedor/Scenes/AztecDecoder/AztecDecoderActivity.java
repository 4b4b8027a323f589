/*
 * Runs the camera screen that reads Aztec codes on two background threads and passes each result
 * to a strategy picked from the launch mode. onCreate reads the extras written by IntentBuilder
 * and picks the strategy, and onResume builds the camera manager once camera permission is held.
 * When the preview size is known, onPreviewSet starts two PreviewThread workers that share one
 * reader and ask for frames through a FrameListener. The ready and processing flags and the
 * pendingWorkers queue, all changed under the pendingWorkers lock, hand frames out one worker at a
 * time and stop handing them out once a code is being handled. The strategy then calls back
 * through the AztecDecoderView methods to show progress, messages and dialogs or to return the
 * result, and onPause stops the workers and the camera.
 */
package com.solbedor.Scenes.AztecDecoder;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.R;
import com.solbedor.Scenes.AztecDecoder.camera.CameraSizeCalculator;
import com.solbedor.Scenes.AztecDecoder.camera.AztecPrefs;
import com.solbedor.Scenes.AztecDecoder.camera.AztecCameraManager;
import com.solbedor.Scenes.AztecDecoder.camera.InputDialog;
import com.solbedor.Scenes.AztecDecoder.camera.PreviewThread;
import com.solbedor.Scenes.AztecDecoder.presenter.AddingInputStrategy;
import com.solbedor.Scenes.AztecDecoder.presenter.ModuleDecodeStrategy;
import com.solbedor.Scenes.AztecDecoder.presenter.PairingInputStrategy;
import com.solbedor.Scenes.AztecDecoder.presenter.PairingPresenter;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.Settings.ScalingPreferences;
import com.solbedor.Scenes.Settings.SettingsFragment;
import com.solbedor.Utils.Base.BaseBundleSenderActivity;
import com.solbedor.Utils.Base.BaseErrorShowingActivity;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.Design.ConfirmDialog;
import com.solbedor.Utils.Design.SnackbarHelper;
import com.solbedor.Utils.ScreenUtils;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.storage.MappedValuesDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import pl.zalnozo.pspbarcodereader.PspBarcodeReader;
import pl.zalnozo.unifiedcamera.cameraapi.BaseCameraManager;
import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper;

/**
 * Acts as the strategy's view and as both camera callbacks, so the camera manager built in
 * initCameraManager reports opening, preview size and frames straight to this activity.
 */
public class AztecDecoderActivity extends BaseBundleSenderActivity implements AztecDecoderView, BaseCameraManager.CameraManagerCallback, BaseCameraManager.PreviewCallback {

    protected RelativeLayout previewFront;
    protected LinearLayout pairingHint;
    protected View snpLink;
    protected View inputBtn;
    protected RelativeLayout actionBarLayout;
    protected View backBtn;
    protected View blackScreen;
    protected ViewGroup cameraPreviewContainer;
    protected View decoderBorderHolder;

    private ModuleModel moduleModel;
    private AztecPrefs apiKeyStore;

    /**
     * Comes from the "type" extra and selects the strategy in onCreate, the extra "cid" sent back
     * by showDecoded when it is 11, and the tag in reportSceneTag.
     */
    private int mode;
    private String defaultFormId;
    private String configId;

    private BaseCameraManager cameraManager;

    /**
     * Worker threads.
     */
    private List<PreviewThread> workers = new ArrayList<>(2);
    /**
     * Workers waiting for a preview frame.
     */
    private final List<PreviewThread> pendingWorkers = new ArrayList<>();

    /**
     * true if previous code is still processed.
     */
    private boolean processing = false;
    /**
     * True when no worker is filling a buffer, so the next worker that asks is served at once; set
     * false when a worker starts filling and set back true only when processPendingQueue finds
     * nobody to serve.
     */
    private boolean ready = true;

    private Timer timer;
    /**
     * Set while the system permission prompt is open, so onResume does not start the camera behind
     * the prompt; cleared when the result arrives.
     */
    private boolean permissionRequested = false;
    private boolean permissionGranted = false;

    /**
     * Creates the barcode reader, turns decoded or typed text into an action, and supplies the
     * input dialog title and the progress text.
     */
    private DecodeStrategy decoder;

    /**
     * Shows the green border after a code is accepted and the red one after a retry; API 16 and
     * later use setBackground, older ones the deprecated setBackgroundDrawable.
     */
    private void setBorderState(boolean correctOutput) {
        int color = correctOutput ? R.drawable.decoder_border_green : R.drawable.decoder_border_red;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decoderBorderHolder.setBackground(ContextCompat.getDrawable(this, color));
        } else {
            decoderBorderHolder.setBackgroundDrawable(ContextCompat.getDrawable(this, color));
        }
    }

    /**
     * The clear-task flags make the main screen the only activity in a new task, so Back cannot
     * return to this scanner.
     */
    private void openMainScreenWith(String config) {
        final MainScreenActivity.ConfigurationIntentBuilder builder = new MainScreenActivity.ConfigurationIntentBuilder(this);
        builder.setConfigurationId(config);
        final Intent intent = builder.build();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Asks for camera permission with request code 13, which onRequestPermissionsResult matches;
     * when already granted it only records that, so onResume can start the camera.
     */
    private void hideLoadingTextView() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 13);
        } else permissionGranted = true;
    }

    /**
     * Returns true only when the device has both a hardware Back key and a hardware Home key;
     * setupPairingHint adds navigation bar padding when this is false.
     */
    private boolean registerMessagingCallback() {
        return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
    }

    /**
     * Stops every worker and empties both lists so a later onPreviewSet starts from a clean pool;
     * ready is reset so the first worker of that pool is served at once, while processing is left
     * as it is.
     */
    private void stopWorkers() {
        for (int i = 0; i < workers.size(); i++) {
            final PreviewThread worker = workers.get(i);
            worker.stopDecoding();
        }
        workers.clear();
        synchronized (pendingWorkers) {
            pendingWorkers.clear();
        }
        ready = true;
    }

    /**
     * Combines the display rotation with the sensor orientation to get the preview rotation in
     * degrees.
     */
    private int getPreviewRotation() {

        CameraWrapper.CameraProperties cp = cameraManager.getCameraProperties();

        int degrees = 0;
        final int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // With no camera properties the sensor orientation counts as 0 and the camera as
        // back-facing, so the result becomes (360 - degrees) % 360.
        int camerarOrientation = 0;
        boolean isFrontCamera = false;
        if (cp != null) {
            camerarOrientation = cp.orientation;
            // A facing value of 7 is treated as the front camera here.
            isFrontCamera = (cp.facing == 7);
        }

        int result;
        //front camera
        if (isFrontCamera) {
            result = (camerarOrientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Back camera, for example sensor 90 and display at 270: (90 - 270 + 360) % 360 = 180;
            // adding 360 keeps the value from going negative before the modulo.
            result = (camerarOrientation - degrees + 360) % 360;
        }

        return result;
    }

    @Override
    protected void onSuccessDialogDismissed() {
        returnToMainScreen();
    }

    private void dismissDialog() {
        // Dismisses the current dialog only while this activity is visible and not finishing.
        if (progressDialog != null && !isFinishing() && isResumed()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs after a frame is captured and after a retry: if a worker is waiting and no code is
     * being handled, the oldest waiting worker gets the next buffer and ready stays false;
     * otherwise ready turns true so the next worker to ask is served directly.
     */
    private void processPendingQueue() {
        synchronized (pendingWorkers) {
            if (pendingWorkers.size() > 0 && !processing) {
                ready = false;
                final PreviewThread worker = pendingWorkers.get(0);
                pendingWorkers.remove(0);
                if (cameraManager != null && worker != null)
                    worker.prepareBuffer(cameraManager.getCameraWrapper());
            } else {
                ready = true;
            }
        }
    }

    /**
     * Starts a fresh main screen in a cleared task, with no configuration id, so this scanner and
     * everything under it are dropped.
     */
    private void returnToMainScreen() {
        final Intent i = new Intent(this, MainScreenActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public int getDeviceOrientation() {
        // Returns the Surface rotation constant (0 to 3), not degrees; getPreviewRotation does the
        // conversion to degrees itself.
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    private void openRedirectUrl() {
        try {
            String url = "https://" + getResources().getString(R.string.menu_snp_url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showInfoRes(R.string.no_video_pick_app);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the one passed to openAppSettingsForResult by the denied dialog; the
        // permission is checked again because it may have changed in system settings, and if it is
        // still missing the dialog comes back.
        if (requestCode == 1) {
            permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED;
            if (!permissionGranted) {
                showPermissionDeniedDialog();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Closes the scanner with no exit animation instead of the default Back handling.
        finish();
        overridePendingTransition(0, 0);
    }

    private void setupBackButton() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aztec_decoder);
        ButterKnife.bind(this);

        readArguments(getIntent().getExtras());
        initHelpers();

        adjustActionBarMargin();
        setupBackButton();
        // Mode 3 pairs and shows the manual input button and the pairing hint, 5 adds with the
        // input button, 11 pairs without it, and 7 decodes for the module read from the extras.
        if (mode == 3) {
            decoder = new PairingPresenter(this, ConfigurationDatabase.getInstance(this), MappedValuesDatabase.getInstance(this));
            setupInputButton();
            setupPairingHint();
        } else if (mode == 5) {
            decoder = new AddingInputStrategy(this);
            setupInputButton();
        } else if (mode == 11) {
            decoder = new PairingInputStrategy(this);
        } else if (mode == 7) {
            decoder = new ModuleDecodeStrategy(this, moduleModel);
        }

        // Below Android 6 camera permission is granted at install time, so it is only marked as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            hideLoadingTextView();
        else permissionGranted = true;
    }

    @Override
    public void onPreviewSet(int width, int height) {
        // Workers are started before the preview is resized, so a layout failure below cannot stop
        // decoding.
        startDecoderThreads();
        try {
            // Sizes the overlay in front of the camera to the preview's pixel size; any failure is
            // only printed.
            ViewGroup.LayoutParams params = previewFront.getLayoutParams();
            params.height = height;
            params.width = width;
            previewFront.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(final List<View> previewViews, final ViewGroup previewBase) {
        // The camera manager may call back from another thread, so the preview views are attached
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (View view : previewViews) {
                    // A view can have only one parent, so each preview view is taken out of its
                    // old container before being added here.
                    if (view.getParent() != null)
                        ((ViewGroup) view.getParent()).removeView(view);
                    previewBase.addView(view);
                }

                // The rotation must be set before setupCamera so the preview opens in the right
                // orientation.
                cameraManager.setPreviewOrientation(getPreviewRotation());
                cameraManager.setupCamera();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 13 is the camera request from hideLoadingTextView; an empty result array, as when
        // the request is interrupted, counts as a denial.
        if (requestCode == 13) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                // Showing the dialog can fail with BadTokenException when the window cannot take
                // it; that is only printed.
                try {
                    showPermissionDeniedDialog();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
            // Cleared in every case so the next onResume can start the camera once permission is
            // held.
            permissionRequested = false;
        }
    }

    @Override
    protected void onPause() {
        // Cancelling and purging the timer drops any queued tasks before the field is cleared.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (cameraManager != null) {
            // Workers are stopped before the camera so none of them asks for a buffer from a
            // stopped camera; the preview views are removed because onResume builds a new manager
            // that adds its own.
            stopWorkers();
            cameraManager.stopCamera();
            cameraPreviewContainer.removeAllViews();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new camera manager is built on every resume while permission is held and no prompt is
        // open.
        if (!permissionRequested && permissionGranted) {
            startCamera();
        }
    }

    private void startCamera() {
        initCameraManager();
    }

    private void initCameraManager() {
        // The activity is passed as the view and as the camera callbacks, so onOpen, onPreviewSet
        // and the frame calls all land here.
        cameraManager = new AztecCameraManager(this, cameraPreviewContainer, this, this, this);
        cameraManager.setCameraSizeCalculator(new CameraSizeCalculator());
        try {
            cameraManager.prepare();
        } catch (Exception e) {
            Crashlytics.logException(e);
            showErrorRes(R.string.camera_connection_failure);
            cameraManager = null;
        }
        // Runs whether or not the camera prepared, so the multi-window warning can come on top of
        // a camera error.
        warnMultiWindow();
    }

    @Override
    protected void setSendingState(boolean idle) {
        // While sending is in progress (idle false) the screen is kept on through the back button
        // view.
        backBtn.setKeepScreenOn(!idle);
    }

    @Override
    public DeviceIdProvider getScanInput() {
        return new DeviceIdProvider(this);
    }

    private void setupInputButton() {
        // Manual entry of a code; onCreate makes the button visible only for modes 3 and 5.
        inputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showApiKeyInput();
            }
        });
        inputBtn.setVisibility(View.VISIBLE);
    }

    private void initHelpers() {
        // ScalingPreferences is built only for what its constructor does; the instance is not
        // kept.
        new ScalingPreferences(this);
        apiKeyStore = new AztecPrefs(this);
    }

    private void setupPairingHint() {
        pairingHint.setVisibility(View.VISIBLE);
        // The extra bottom padding equal to the navigation bar height is added only when the
        // device lacks hardware Back and Home keys and the window is not in multi-window mode,
        // which cannot happen below Android 7.
        if (!registerMessagingCallback() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInMultiWindowMode())) {
            int bottom = pairingHint.getPaddingBottom() + ScreenUtils.getNavigationBarHeight(this);
            pairingHint.setPadding(pairingHint.getPaddingLeft(), pairingHint.getPaddingTop(), pairingHint.getPaddingRight(), bottom);
        }
        // Runs once after the first layout, removing itself first so later layout passes do not
        // call it again.
        pairingHint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //deprecated method in 16
                    pairingHint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    pairingHint.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // If the hint is at least as wide as the screen, its children are stacked
                // vertically instead of side by side.
                if (pairingHint.getWidth() >= ScreenUtils.getScreenSize(AztecDecoderActivity.this)[0])
                    pairingHint.setOrientation(LinearLayout.VERTICAL);
            }
        });
        snpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRedirectDialog();
            }
        });
    }

    private void startDecoderThreads() {
        // One listener serves both workers, so every change to ready, processing and
        // pendingWorkers inside it happens under the pendingWorkers lock.
        PreviewThread.FrameListener frameListener = new PreviewThread.FrameListener() {
            @Override
            public void onReadyForFrame(PreviewThread worker) {
                synchronized (pendingWorkers) {
                    // A worker gets the next buffer at once only when no other worker is filling
                    // one and no code is being handled; otherwise it waits in the queue for
                    // processPendingQueue.
                    if (ready && !processing) {
                        ready = false;
                        worker.prepareBuffer(cameraManager.getCameraWrapper());
                    } else {
                        pendingWorkers.add(worker);
                    }
                }
            }

            @Override
            public void onFrameCaptured() {
                processPendingQueue();
            }

            // Only the first code found while processing is false is handled; processing then
            // stays true until the retry action in showMessage, so later results from either
            // worker are dropped.
            @Override
            public void onDecoded(String value) {
                if (!sendingInProgress) {
                    synchronized (pendingWorkers) {
                        if (!processing) {
                            processing = true;
                            onCodeFound(value);
                        }
                    }
                } else {
                    showErrorText(getString(R.string.force_update_message));
                }
            }

            @Override
            public void onNoResult() {

            }

            @Override
            public void onError(Throwable reason) {
                // Running out of memory gets a fixed dialog, any other error its formatted
                // message; both kinds are logged.
                if (reason instanceof OutOfMemoryError) {
                    showDialogRes(R.string.aztec_processing_out_of_memory);
                } else {
                    showInfo(BaseErrorShowingActivity.formatError(reason.getMessage()));
                }
                Crashlytics.logException(reason);
            }
        };

        // Both workers share this one reader; a null reader means validation failed, so the error
        // dialog and black screen are shown and no worker is started.
        final PspBarcodeReader blocks = decoder.createReader();
        if (blocks == null) {
            showValidationFailedDialog();
            showBlackScreen();
        } else {
            CameraWrapper.CameraSize current = cameraManager.getCurrentPreviewSize();
            if (current != null) {
                // Starts two workers sized to the current preview frame; without a preview size
                // the screen goes black and the error dialog returns to the main screen when
                // dismissed.
                for (int i = 0; i < 2; ++i) {
                    final PreviewThread reader = new PreviewThread(blocks, current.width, current.height, frameListener);
                    workers.add(reader);
                    reader.start();
                }
            } else {
                showBlackScreen();
                showPreviewError();
            }
        }
    }


    private void adjustActionBarMargin() {
        // From Android 5 the top margin is set to the status bar height so the action bar sits
        // below the status bar; the cast assumes the bar's parent is a RelativeLayout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBarLayout.getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight(this);
        actionBarLayout.setLayoutParams(params);
    }


    private void showBlackScreen() {
        blackScreen.setVisibility(View.VISIBLE);
    }

    private void showPermissionDeniedDialog() {
        // While sending, only a text message is shown; otherwise a dialog that cannot be cancelled
        // makes the user either open app settings or leave the scanner.
        if (sendingInProgress) {
            showErrorText(getString(R.string.force_update_message));
        } else if (!isFinishing() && isResumed()) {
            progressDialog = new MaterialDialog.Builder(this)
                    .title(R.string.photo_camera_denied_dialog_title)
                    .content(R.string.photo_camera_denied_dialog_content)
                    .cancelable(false)
                    .positiveText(R.string.permissions_denied_dialog_positive)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (!isFinishing() && isResumed()) {
                                dialog.dismiss();
                                // Request code 1 brings the user back through onActivityResult,
                                // where permission is checked again.
                                SettingsFragment.openAppSettingsForResult(AztecDecoderActivity.this, 1);
                            }
                        }
                    })
                    .negativeText(R.string.dialog_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    })
                    .build();
            progressDialog.show();
        }
    }

    private void showApiKeyInput() {
        // Offers the saved keys and the strategy's title; non-empty input is saved and handled
        // exactly like a scanned code, while empty input only shows a dialog.
        if (sendingInProgress) {
            showErrorText(getString(R.string.force_update_message));
        } else if (!isFinishing() && isResumed()) {
            new InputDialog(this, apiKeyStore.getApiKeys(), decoder.getTitleResId()) {
                @Override
                public void onSubmit(String input) {
                    if (!AztecDecoderActivity.this.isFinishing()) {
                        if (input.length() > 0) {
                            if (apiKeyStore != null) apiKeyStore.saveApiKey(input);
                            decoder.handleDecoded(input);
                        } else {
                            AztecDecoderActivity.this.showDialogRes(R.string.empty_api_key);
                        }
                    }
                }
            }.show();
        }
    }

    private void warnMultiWindow() {
        // Multi-window mode exists only from Android 7, so older devices never see this warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            showDialogRes(R.string.multi_window_warning);
        }
    }

    private void showPreviewError() {
        // Dismissing this dialog in any way returns to the main screen, because a scanner without
        // a preview cannot continue.
        if (!isFinishing() && isResumed()) {
            progressDialog = new MaterialDialog.Builder(this)
                    .content(R.string.aztec_preview_error)
                    .title(R.string.dialog_error_title)
                    .positiveText(R.string.dialog_positive)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!isFinishing()) {
                                returnToMainScreen();
                            }
                        }
                    })
                    .build();
            progressDialog.show();
        }
    }

    private void showValidationFailedDialog() {
        // Shown when the strategy gives no reader; dismissing it returns to the main screen.
        if (!isFinishing() && isResumed()) {
            progressDialog = new MaterialDialog.Builder(this)
                    .content(R.string.reader_validation_failed)
                    .title(R.string.dialog_error_title)
                    .positiveText(R.string.dialog_positive)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!isFinishing()) {
                                returnToMainScreen();
                            }
                        }
                    })
                    .build();
            progressDialog.show();
        }
    }

    private void showRedirectDialog() {
        // The custom dialog view is inflated with no parent; confirming opens the web page from
        // openRedirectUrl.
        if (!isFinishing() && isResumed()) {
            progressDialog = new MaterialDialog.Builder(this)
                    .title(R.string.redirect_dialog_title)
                    .customView(LayoutInflater.from(AztecDecoderActivity.this).inflate(R.layout.dialog_redirect, null), true)
                    .positiveText(R.string.dialog_redirect)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (!isFinishing() && isResumed()) {
                                dialog.dismiss();
                                openRedirectUrl();
                            }
                        }
                    })
                    .negativeText(R.string.dialog_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (!isFinishing() && isResumed()) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .build();
            progressDialog.show();
        }
    }

    /**
     * Called from a worker thread while the pendingWorkers lock is held, so the work is posted to
     * the UI thread; the code is saved with the typed keys before it reaches the strategy.
     */
    public void onCodeFound(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setBorderState(true);
                if (apiKeyStore != null) apiKeyStore.saveApiKey(text);
                decoder.handleDecoded(text);
            }
        });
    }

    @Override
    public void showMessage(String message) {
        final Snackbar snackbar = SnackbarHelper.createClosable(this, message);
        snackbar.actionLabel(R.string.snackbar_retry);
        snackbar.actionListener(new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                SnackbarManager.dismiss();
                processing = false;
                processPendingQueue();
                setBorderState(false);
            }
        });
        SnackbarHelper.show(this, snackbar);
    }

    @Override
    public void showProgress() {
        if (sendingInProgress) {
            showErrorText(getString(R.string.force_update_message));
        } else if (!isFinishing() && isResumed()) {
            progressDialog = new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .content(decoder.getProgressResId())
                    .progress(true, 0)
                    .cancelable(false)
                    .keyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Returning true for both the down and the up event keeps the dialog
                            // from handling Back itself; the confirmation opens only on the up
                            // event, so one press opens it once.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    if (!isFinishing() && isResumed()) {
                                        cancelConfirmation = new ConfirmDialog(AztecDecoderActivity.this, new ConfirmDialog.ConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                hideProgress();
                                                cancelPendingRequests();
                                                returnToMainScreen();
                                            }
                                        });
                                        cancelConfirmation.show();
                                    }
                                }
                                return true;
                            }
                            return false;
                        }
                    })
                    .build();

            progressDialog.show();
        }
    }

    @Override
    public void showMessageRes(int stringResource) {
        showMessage(getString(stringResource));
    }

    @Override
    public void hideProgress() {
        // The cancel confirmation is closed before the progress dialog. Both are left open when
        // the activity is finishing or not resumed.
        dismissCancelConfirmation();
        dismissDialog();
    }

    @Override
    public void startPairing(int stringResource) {
        if (sendingInProgress) {
            showErrorText(getString(R.string.force_update_message));
        } else if (!isFinishing() && isResumed()) {
            progressDialog = new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .content(stringResource)
                    .positiveText(R.string.dialog_positive)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!isFinishing()) {
                                returnToMainScreen();
                            }
                        }
                    })
                    .build();
            progressDialog.show();
        }
    }

    @Override
    public void showPairingCode(final String manualId) {
        if (sendingInProgress) {
            showErrorText(getString(R.string.force_update_message));
        } else if (!isFinishing() && isResumed()) {
            progressDialog = new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .content(R.string.pairing_run_adding_instead)
                    .negativeText(R.string.dialog_no)
                    .cancelable(false)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (!isFinishing() && isResumed()) {
                                decoder.handleManualInput(manualId);
                                dialog.dismiss();
                            }
                        }
                    })
                    .positiveText(R.string.dialog_yes)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (!isFinishing() && isResumed()) {
                                openMainScreenWith(manualId);
                                dialog.dismiss();
                            }
                        }
                    })
                    .build();
            progressDialog.show();
        }
    }

    /**
     * Missing extras leave every field at its default: mode 0 and null ids. The keys must match
     * the ones written by IntentBuilder.build.
     */
    private void readArguments(Bundle extras) {
        if (extras != null) {
            mode = extras.getInt("type");
            moduleModel = (ModuleModel) extras.getSerializable("moduleModel");
            configId = extras.getString("confId", null);
            defaultFormId = extras.getString("defaultFormId", null);
        }
    }

    @Override
    public String getFormId() {
        return defaultFormId;
    }

    @Override
    public void showDecoded(Object decoded) {
        final Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putString("aztec", (String) decoded);
        if (mode == 11) {
            bundle.putString("cid", getIntent().getStringExtra("cid"));
        }
        intent.putExtras(bundle);
        // The caller gets RESULT_OK with the code under "aztec", and the scanner closes with no
        // animation.
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public String getConfigurationId() {
        return configId;
    }

    @Override
    public void onPostView(int action) {

    }

    @Override
    public void onStartPreview() {

    }

    @Override
    public void onFlashNotAvailable(int flashMode) {

    }

    @Override
    public void onFlashAvailability(int flashMode) {

    }

    @Override
    public void onDecodingChanged(boolean value) {

    }

    @Override
    public void onCameraSwap(int id) {

    }

    @Override
    public void onFrontCameraChecked(boolean value) {

    }

    @Override
    public void onFlashModeChanged(int flashMode) {

    }

    @Override
    public String reportSceneTag() {
        // The default label sits before case 7 and falls through to it, so mode 11 and any unknown
        // mode report "Aztec Reader".
        switch (mode) {
            default:
            case 7:
                return "Aztec Reader";
            case 5:
                return "Add Configuration Screen";
            case 3:
                return "Pair Screen";
        }
    }

    /**
     * Builds the launch intent with the keys that readArguments and showDecoded read; optional
     * values left null are not written, so the activity keeps its defaults for them.
     */
    public static class IntentBuilder {

        private final Context context;
        private final int type;
        private ModuleModel moduleModel;
        private String cid;
        private String confId;
        private String defaultFormId;

        public IntentBuilder(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        public IntentBuilder setModule(ModuleModel module) {
            this.moduleModel = module;
            return this;
        }

        public IntentBuilder setCid(String cid) {
            this.cid = cid;
            return this;
        }

        public IntentBuilder setDefaultFormId(String defaultFormId) {
            this.defaultFormId = defaultFormId;
            return this;
        }

        public IntentBuilder setConfId(String confId) {
            this.confId = confId;
            return this;
        }

        public Intent build() {
            // The type is always written; "cid" is read back only by showDecoded in mode 11.
            final Intent intent = new Intent(context, AztecDecoderActivity.class);
            final Bundle extras = new Bundle();
            extras.putInt("type", type);
            if (cid != null) {
                extras.putString("cid", cid);
            }
            if (moduleModel != null) {
                extras.putSerializable("moduleModel", moduleModel);
            }
            if (defaultFormId != null) {
                extras.putString("defaultFormId", defaultFormId);
            }
            if (confId != null) {
                extras.putString("confId", confId);
            }
            intent.putExtras(extras);
            return intent;
        }

    }
}
