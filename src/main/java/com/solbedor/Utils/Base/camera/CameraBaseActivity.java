/*
 * Base activity for camera screens that ties together a view holder, a presenter and the camera
 * permission. onCreate inflates the layout, lets the subclass bind views, makes the window
 * fullscreen, sizes the preview container and wires the click listeners. onResume then calls
 * startCameraIfAllowed, which requests the permission, creates the presenter through
 * initPresenter, or restarts the preview of an existing one. permissionOverlayShown and
 * cameraStarted gate that start, while the permission result and the denied dialog's settings path
 * update the overlay. A touch on the focus view refreshes the preview after one second and then
 * re-arms the listener.
 */
package com.solbedor.Utils.Base.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solbedor.R;
import com.solbedor.Utils.Base.BaseBundleSenderActivity;
import com.solbedor.Scenes.Settings.SettingsFragment;
import com.solbedor.Utils.ScreenUtils;

import io.fotoapparat.exception.camera.CameraException;

/**
 * V supplies the views and C drives the camera; the activity itself is the presenter's callback
 * for location requests and camera errors.
 */
public abstract class CameraBaseActivity<V extends CameraViewHolder, C extends CameraPresenter> extends BaseBundleSenderActivity implements CameraPresenter.PresenterCallback {

    protected V viewHolder;
    protected C presenter;
    /**
     * While true, startCameraIfAllowed returns at once; it is set when asking for permission or
     * leaving for settings and cleared when the overlay is hidden.
     */
    protected boolean permissionOverlayShown;
    protected boolean cameraStarted;

    protected abstract int getLayoutResId();
    protected abstract void bindViewHolder(V viewHolder);
    protected abstract void initPresenter();

    private void armFocusTouch() {
        viewHolder.getFocusView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onFocusTouch();
                // Returning false leaves the touch unconsumed, so the focus view still gets to
                // handle it.
                return false;
            }
        });
    }

    private void onFocusTouch() {
        // Detaching first means further touches during the one-second delay queue no extra
        // refreshes; armFocusTouch runs after the delay whether or not the preview was refreshed.
        viewHolder.getFocusView().setOnTouchListener(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && CameraBaseActivity.this.canRestartPreview()) {
                    presenter.refreshPreview(viewHolder);
                }
                armFocusTouch();
            }
        }, 1000);
    }

    /**
     * Overriding to return false skips the preview refresh after a focus touch while the listener
     * is still re-armed.
     */
    protected boolean canRestartPreview() {
        return true;
    }

    private void applyPreviewTopInset() {
        boolean isInEagleEye = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();

        // no status bar inset in multi-window mode or when the resources check says so
        int statusBarHeight = ScreenUtils.isLandscape(getResources()) || isInEagleEye ? 0 : ScreenUtils.getStatusBarHeight(this);
        if (statusBarHeight > 0) {
            ViewGroup.LayoutParams layoutParams = viewHolder.getPreviewContainer().getLayoutParams();
            // The container takes the status bar height: with a 24 px status bar it becomes 24 px
            // tall, and at 0 its layout is left unchanged.
            layoutParams.height = statusBarHeight;
            viewHolder.getPreviewContainer().setLayoutParams(layoutParams);
        }
    }

    private void setupFullscreen() {
        // NO_LIMITS lets the window extend under the system bars before ScreenUtils applies its
        // fullscreen settings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        ScreenUtils.applyFullscreen(this);
    }

    /**
     * Does nothing unless both the camera-initializing hiding view and the permission-denied
     * container exist. Hiding leaves the hiding view as is; applyCapabilities in the presenter
     * hides it later.
     */
    protected void setPermissionOverlayVisible(boolean visible) {
        if (viewHolder.getCameraInitializingHidingView() == null || viewHolder.getPermissionDeniedContainer() == null) {
            return;
        }

        if (visible) {
            viewHolder.getCameraInitializingHidingView().setVisibility(View.VISIBLE);
        }
        permissionOverlayShown = visible;
        viewHolder.getPermissionDeniedContainer().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @TargetApi(23)
    protected void requestCameraPermission() {
        // Marked shown before asking, so startCameraIfAllowed does not ask again while the system
        // dialog is up; onRequestPermissionsResult clears it through setPermissionOverlayVisible
        // when both overlay views exist.
        permissionOverlayShown = true;
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 43);
    }

    /**
     * Below API 23 permissions are granted at install time, so only newer versions can report the
     * permission as missing.
     */
    protected boolean isCameraPermissionMissing() {
        return Build.VERSION.SDK_INT >= 23
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && isActivityResumed()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Unlike isCameraPermissionMissing it ignores the API level, and it can only hide the overlay,
     * not show it.
     */
    protected void updatePermissionOverlay() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            setPermissionOverlayVisible(false);
        }
    }

    protected void setupClickListeners() {
        viewHolder.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The denied button gets its handler only from API 23, where the runtime permission can be
        // refused.
        if (Build.VERSION.SDK_INT >= 23 && viewHolder.getPermissionDeniedButton() != null) {
            viewHolder.getPermissionDeniedButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCameraDeniedDialog();
                }
            });
        }
        armFocusTouch();
    }

    protected void showCameraDeniedDialog() {
        // The same check is repeated inside the positive handler because the dialog can be
        // answered after the activity has paused or started finishing.
        if (isFinishing() || !isActivityResumed()) {
            return;
        }

        // While a send is in progress, the settings dialog is replaced by an error text.
        if (!sendingInProgress) {
            View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_message, null);
            TextView message = dialogLayout.findViewById(R.id.dialog_message_text);
            message.setText(getText(R.string.photo_camera_denied_dialog_content));

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.customView(dialogLayout, false)
                    .title(R.string.photo_camera_denied_dialog_title)
                    .negativeText(R.string.dialog_cancel)
                    .onNegative((dialog, which) -> {
                    })
                    .positiveText(R.string.permissions_denied_dialog_positive)
                    .onPositive((dialog, which) -> {
                        if (isFinishing() || !isActivityResumed()) {
                            return;
                        }
                        dialog.dismiss();
                        // Keeps startCameraIfAllowed returning early while the settings screen is
                        // open; the settings return uses the same request code 43 as the
                        // permission request.
                        permissionOverlayShown = true;
                        SettingsFragment.openAppSettingsForResult(CameraBaseActivity.this, 43);
                    });
            // Stored in progressDialog so onStop can dismiss it through dismissProgressDialog.
            progressDialog = builder.build();
            progressDialog.show();

        } else {
            showErrorText(getString(R.string.force_update_message));
        }
    }

    protected void startCameraIfAllowed() {
        if (cameraStarted || permissionOverlayShown) return;

        // Order matters: a missing permission is requested first; otherwise the first call creates
        // the presenter through initPresenter, and later calls reuse it to restart the preview and
        // ask for location. With a null viewHolder nothing happens.
        if (isCameraPermissionMissing()) {
            requestCameraPermission();
        } else if (viewHolder != null) {
            if (presenter == null) {
                initPresenter();
            } else {
                presenter.startPreview();
                requestLocation();
            }
        }
    }

    protected void stopPresenter() {
        if (presenter != null) {
            presenter.stopPreview();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        bindViewHolder(viewHolder);
        setupFullscreen();
        applyPreviewTopInset();
        setupClickListeners();
    }

    @Override
    protected void onPause() {
        // The preview is stopped before the superclass pause, and onResume starts it again through
        // startCameraIfAllowed.
        stopPresenter();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results for other permissions, or an empty result from a cancelled request, are ignored;
        // only the first entry is read.
        if (permissions.length <= 0 || !permissions[0].equals(Manifest.permission.CAMERA)) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // When both overlay views exist this clears permissionOverlayShown, so the call below
            // is not stopped by its early return.
            setPermissionOverlayVisible(false);
            startCameraIfAllowed();
        } else {
            setPermissionOverlayVisible(true);
        }
    }

    @Override
    protected void onResume() {
        // Each resume retries the start; cameraStarted and permissionOverlayShown decide whether
        // anything happens.
        startCameraIfAllowed();
        super.onResume();
    }

    @Override
    protected void onStop() {
        dismissProgressDialog();
        super.onStop();
    }

    @Override
    public void onCameraError(CameraException e) {
        // Every camera exception is shown to the user as the same generic error text.
        showErrorRes(R.string.camera_unknown_error);
    }
}
