/*
 * Shows a camera preview, records a video or lets the user pick one from the device, and returns
 * the chosen file path to the caller under "videoRecordedFile" together with the incoming "id".
 * onCreate reads the intent extras, builds the FileSaver and the VideoRecorderPresenter, and
 * requests permissions. onResume starts VideoCameraManager only once permissionsGranted is set.
 * Camera callbacks such as onOpen, onPreviewSet and onRecordingViewSet configure the preview and
 * start the MediaRecorder, while the presenter drives the buttons, counter, thumbnail and result
 * through the RecorderView methods. An OrientationEventListener turns sensor degrees into an index
 * from 1 to 4; that index picks where the counter and snack bar sit and how the touchable views
 * rotate, and the nested Builder makes the starting intent.
 */
package com.solbedor.Scenes.VideoRecorder;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.R;
import com.solbedor.Scenes.ImageInterceptor.orientation.OrientationCalculator;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.Settings.ScalingPreferences;
import com.solbedor.Scenes.Settings.SettingsFragment;
import com.solbedor.Scenes.VideoRecorder.Player.VideoPlayerActivity;
import com.solbedor.Scenes.VideoRecorder.camera.RecorderViewHolder;
import com.solbedor.Scenes.VideoRecorder.camera.VideoCameraManager;
import com.solbedor.Scenes.VideoRecorder.camera.VideoSizeCalculator;
import com.solbedor.Utils.Base.BaseBundleSenderActivity;
import com.solbedor.Utils.Base.StateCallback;
import com.solbedor.Utils.Design.animation.ScaleAnimationFactory.SimpleAnimatorListener;
import com.solbedor.Utils.Design.animation.CaptureButtonAnimator;
import com.solbedor.Utils.Design.animation.FadeHelper;
import com.solbedor.Utils.MediaUriUtils;
import com.solbedor.Utils.ScreenUtils;
import com.solbedor.Utils.PicassoHolder;
import com.squareup.picasso.MemoryPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.zalnozo.unifiedcamera.cameraapi.BaseCameraManager;
import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper;

public class VideoRecorderActivity extends BaseBundleSenderActivity implements RecorderView, StateCallback,
		BaseCameraManager.CameraManagerCallback, BaseCameraManager.RecorderPreviewCallback, BaseCameraManager.PreviewCallback {

	/**
	 * Camera id passed to VideoCameraManager; -1 selects the constructor without an explicit id,
	 * and onCameraSwap replaces it with the id it receives.
	 */
	private int requestedCameraId = -1;

	/**
	 * Orientation index shared with uiOrientationHandler: 1 portrait normal, 2 portrait inverted,
	 * 3 landscape normal, 4 landscape inverted, and -1 until startOrientationListening first sets
	 * it.
	 */
	private int orientationIndex = -1;
	private OrientationEventListener orientationListener;

	/**
	 * Last picture orientation computed in onStateUpdate and handed to the camera manager;
	 * getDisplayRotation returns this value, which is 0 until the first update.
	 */
	private int pictureOrientation = 0;

	protected ImageView doneBtn;
	protected View fromStorageBtn;
	protected View backBtn;
	protected ProgressBar progressBar;
	protected View galleryThumbnailClickableView;
	protected View swapCameraBtn;
	protected RelativeLayout actionBarLayout;

	protected View galleryThumbnailLayout;
	protected View galleryThumbnailPlaceholder;
	protected View removeVideoLayout;
	protected View recordBtn;
	protected View stopView;

	/**
	 * Main UI binding
	 */
	protected FrameLayout surfaceView;
	protected View recordButtonBackgroundLayout;
	protected ImageView galleryThumbnail;
	protected ImageView removeVideo;
	protected TextView videoDurationTextView;
	protected View loadingTextView;
	protected FrameLayout snackBarHolder;
	protected View redDotView;
	protected TextView recordingLoadingTextView;
	protected RelativeLayout counterPortraitNormalContainer;
	protected RelativeLayout counterPortraitInvertedContainer;
	protected RelativeLayout counterLandscapeNormalContainer;
	protected RelativeLayout counterLandscapeInvertedContainer;
	protected RelativeLayout snackBarPortraitNormalContainer;
	protected RelativeLayout snackBarPortraitInvertedContainer;
	protected RelativeLayout snackBarLandscapeNormalContainer;
	protected RelativeLayout snackBarLandscapeInvertedContainer;
	protected View counterOuterContainer;
	protected View counterInnerContainer;
	protected ImageView flashBtn;

	protected View bottomNavigationLayout;
	protected View statusBarPadding;
	protected View navigatorBarOffset;

	protected View hidingView;

	protected Toolbar toolbar;
	protected View counterLayout;

	protected LinearLayout minLengthLayout;
	protected ImageView minLengthImage;
	protected TextView minLengthText;
	protected LinearLayout maxLengthLayout;
	protected TextView maxLengthText;

	/**
	 * Built in initPresenter from configId, defaultId and id; shared with the presenter and with
	 * MediaUriUtils when a picked video is resolved.
	 */
	private com.solbedor.Utils.FileSaver fileStorage;

	/**
	 * Null until initCamera runs, and set back to null when prepare fails, so most camera calls
	 * below check it first.
	 */
	private BaseCameraManager cameraManager;
	/**
	 * Last dialog shown, which includes the progress dialog used while a picked video resolves;
	 * onDestroy dismisses it if it is still showing.
	 */
	private MaterialDialog currentDialog;
	/**
	 * Index order 0 to 3 must match the containerPosition values chosen in
	 * moveCounterForOrientation; snackBarContainers follows the same order.
	 */
	private List<RelativeLayout> counterContainers;
	private List<RelativeLayout> snackBarContainers;

	private String selectedVideoPath;
	private CaptureButtonAnimator animationHelper;
	/**
	 * True once a picked or text-set video has been loaded; resetThumbnail clears it when the
	 * gallery views finish hiding.
	 */
	private boolean hasRecordedVideo = false;
	private RecorderActions recorderPresenter;

	private String recordedVideoPath;

	private String defaultId;
	private String voiceRequest;
	private String configId;
	private ModuleModel module;
	private String id;
	/**
	 * MediaStore id of the picked video from getVideoId; 0 when no row was found.
	 */
	private long videoId;
	/**
	 * Rebuilt on each computeDisplayRotation and cleared on a camera swap; onStateUpdate does
	 * nothing while it is null.
	 */
	private OrientationCalculator cameraOrientation;
	private RecorderViewHolder uiOrientationHandler;

	private boolean permissionsGranted = false;
	/**
	 * Set in onResume so the next counter and snack bar move is skipped;
	 * moveSnackBarForOrientation clears it after that one skip.
	 */
	private boolean suppressLayoutUpdate;
	private View loadingView;
	private boolean isLandscapeLayout = false;
	/**
	 * Set before the picker launches and passed to FadeHelper.fadeOut on the next onResume, then
	 * cleared.
	 */
	private boolean pendingPickerResult;
	/**
	 * Set by resetUi so a startRecording that still arrives afterwards does not reveal the counter
	 * or stop button; the record button clears it before each toggle.
	 */
	private boolean recordingFailed;

	/**
	 * Maps sensor degrees to the orientation index. For example, 350 or 10 gives 1, 270 gives 3,
	 * 90 gives 4 and 180 gives 2; ORIENTATION_UNKNOWN matches no branch and leaves the index
	 * unchanged.
	 */
	private OrientationEventListener createOrientationListener() {
		return new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				int lastOrientation = orientationIndex;

				// The range for 1 wraps past 360, so it is the only branch built from an OR: 315
				// to 359 and 0 to 44.
				if (orientation != ORIENTATION_UNKNOWN && (orientation >= 315 || orientation < 45)) {
					if (orientationIndex != 1) {
						orientationIndex = 1;
					}
				} else if ((orientation < 315 && orientation >= 225)) {
					if (orientationIndex != 3) {
						orientationIndex = 3;
					}
				} else if ((orientation < 135 && orientation >= 45)) {
					if (orientationIndex != 4) {
						orientationIndex = 4;
					}
				} else if ((orientation < 225 && orientation >= 135)) {
					if (orientationIndex != 2) {
						orientationIndex = 2;
					}
				}

				// Rotating only on an actual change keeps repeated sensor events inside one range
				// from restarting the rotation.
				if (lastOrientation != orientationIndex) {
					uiOrientationHandler.rotateTo(orientationIndex);
				}
			}
		};
	}

	/**
	 * The listener is created lazily in startOrientationListening, so it may still be null when
	 * onPause or the recording callbacks call this.
	 */
	private void setOrientationListenerEnabled(boolean enabled) {
		if (orientationListener != null) {
			if (enabled) {
				orientationListener.enable();
			} else {
				orientationListener.disable();
			}
		}
	}

	/**
	 * initCamera runs from onResume; catching RuntimeException here logs camera start failures
	 * instead of letting them end the activity.
	 */
	private void startCamera() {
		try {
			initCamera();
		} catch (RuntimeException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}


	/**
	 * Picks the constructor by requestedCameraId and sets the size calculator before prepare. If
	 * prepare throws, it shows an error and nulls cameraManager so later null checks skip the
	 * camera. The multi-window warning runs in both cases.
	 */
	private void initCamera() {
		if (requestedCameraId == -1) {
			cameraManager = new VideoCameraManager(this, surfaceView, this,
					this, this, this, this);
		} else {
			cameraManager = new VideoCameraManager(this, surfaceView, this,
					this, this, this, requestedCameraId, this);
		}
		cameraManager.setCameraSizeCalculator(new VideoSizeCalculator());
		try {
			cameraManager.prepare();
		} catch (Exception e) {
			Crashlytics.logException(e);
			showErrorRes(R.string.camera_connection_failure);
			cameraManager = null;
		}
		warnMultiWindow();
	}

	/**
	 * The offset is 0 when ScreenUtils reports a navigation bar or the window is in multi-window
	 * mode; otherwise it is the navigation bar height. Only a positive offset changes the spacer,
	 * so the spacer keeps its layout height otherwise.
	 */
	private void applyNavigationBarOffset() {
		boolean inMultiWindow = false;
		// isInMultiWindowMode exists only from API 24, so older devices are treated as
		// single-window.
		if (Build.VERSION.SDK_INT >= 24) {
			inMultiWindow = this.isInMultiWindowMode();
		}
		int navHeightOffset =
				ScreenUtils.hasNavigationBar(getResources()) || inMultiWindow ?
						0 :
						ScreenUtils.getNavigationBarHeight(this);
		if (navHeightOffset > 0) {
			ViewGroup.LayoutParams layoutParams =
					navigatorBarOffset.getLayoutParams();
			layoutParams.height = navHeightOffset;
			navigatorBarOffset.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Creates the listener only once; the starting index is 3 for the landscape tablet layout and
	 * 1 otherwise, so the first real sensor change is measured against the layout actually shown.
	 */
	private void startOrientationListening() {
		if (orientationListener == null) {
			Point display = new Point();
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			d.getSize(display);
			if (isLandscapeLayout) {
				orientationIndex = 3; //landscape by default
			} else {
				orientationIndex = 1; //normal by default
			}
			orientationListener = createOrientationListener();
		}
		// Enabling is skipped on devices without a usable sensor, and the index then keeps its
		// default.
		if (orientationListener.canDetectOrientation()) {
			setOrientationListenerEnabled(true);
		}
	}

	/**
	 * Needs readIntentExtras to have run first, because configId, defaultId, id and module come
	 * from the intent.
	 */
	private void initPresenter() {
		fileStorage =
				new com.solbedor.Utils.FileSaver(this, configId, defaultId, id);
		recorderPresenter = new VideoRecorderPresenter(this, module, fileStorage);
		recorderPresenter.setVideoPath(id);
	}

	/**
	 * Turns orientation index 1 to 4 into container position 0 to 3; any other value falls back to
	 * position 0. Unlike the snack bar variant, this method does not clear suppressLayoutUpdate.
	 */
	private void moveCounterForOrientation(int orientation) {
		if (!suppressLayoutUpdate) {
			int containerPosition = 0;
			switch (orientation) {
				case 1: {
					//portrait normal
					containerPosition = 0;
					break;
				}
				case 2: {
					//portrait inverted
					containerPosition = 1;
					break;
				}
				case 3: {
					//landscape normal
					containerPosition = 2;
					break;
				}
				case 4: {
					//landscape inverted
					containerPosition = 3;
					break;
				}
			}
			moveCounterTo(containerPosition);
		}
	}

	/**
	 * Shown only while the activity is resumed and not finishing, so the dialog never attaches to
	 * a window that is going away; Delete runs deleteListener.
	 */
	private void showRemoveDialog() {
		if (!isFinishing() && isActivityResumed()) {
			currentDialog = new MaterialDialog.Builder(this)
					.title(R.string.video_recorder_removing_dialog_title)
					.content(R.string.video_recorder_dialog_remove_content)
					.negativeText(R.string.dialog_cancel)
					.onNegative(dismissListener())
					.positiveText(R.string.dialog_delete)
					.onPositive(deleteListener())
					.build();
			currentDialog.show();
		}
	}

	/**
	 * Moves the snack bar holder into the container for the orientation, using the same 1 to 4 to
	 * 0 to 3 mapping as the counter. The old parent is hidden, the holder is detached and
	 * re-added, the new parent is shown, and any visible snackbar is dismissed.
	 */
	private void moveSnackBarForOrientation(int orientation) {
		if (!suppressLayoutUpdate) {
			int containerPosition = 0;
			switch (orientation) {
				case 1: {
					//portrait normal
					containerPosition = 0;
					break;
				}
				case 2: {
					//portrait inverted
					containerPosition = 1;
					break;
				}
				case 3: {
					//landscape normal
					containerPosition = 2;
					break;
				}
				case 4: {
					//landscape inverted
					containerPosition = 3;
					break;
				}
			}
			((RelativeLayout) snackBarHolder.getParent()).setVisibility(View.INVISIBLE);
			((RelativeLayout) snackBarHolder.getParent()).removeView(snackBarHolder);
			snackBarContainers.get(containerPosition).addView(snackBarHolder);
			((RelativeLayout) snackBarHolder.getParent()).setVisibility(View.VISIBLE);
			com.nispok.snackbar.SnackbarManager.dismiss();
		}
		// Cleared even when the move was skipped, so a suppression set in onResume covers only one
		// onStateStart.
		suppressLayoutUpdate = false;
	}

	/**
	 * The ScalingPreferences instance is not kept, so only the work done by its constructor
	 * matters here.
	 */
	private void initSettings() {
		new ScalingPreferences(this);
	}

	/**
	 * Sizes the preview container from the preview aspect ratio: height = previewWidth *
	 * size.width / size.height. For example, width 1080 with a 1920x1080 preview gives 1080 * 1920
	 * / 1080 = 1920. Nothing changes while no camera manager exists.
	 */
	private void adjustSurfaceHeight(int previewWidth) {
		if (cameraManager != null) {
			RelativeLayout.LayoutParams layoutParams =
					(RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			layoutParams.height =
					previewWidth * cameraManager.getCurrentPreviewSize().width /
							cameraManager.getCurrentPreviewSize().height;
			surfaceView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * The padding view is shown only on API 21 and above.
	 */
	private void applyStatusBarPadding() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			statusBarPadding.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A view can have only one parent, so the counter is detached before it is added to the target
	 * container, which is then made visible.
	 */
	private void moveCounterTo(int containerPosition) {
		((RelativeLayout) counterOuterContainer.getParent())
				.removeView(counterOuterContainer);
		counterContainers.get(containerPosition).addView(counterOuterContainer);
		counterContainers.get(containerPosition).setVisibility(View.VISIBLE);
	}

	/**
	 * Fades both gallery views in over 200 ms. Clearing the remove layout's listener keeps the
	 * hide listener from hideGalleryAndRemove from setting the views GONE after this fade-in.
	 */
	private void showGalleryThumbnail() {
		galleryThumbnailLayout.setVisibility(View.VISIBLE);
		galleryThumbnailLayout.animate()
				.alpha(1f)
				.setDuration(200L);
		removeVideoLayout.setVisibility(View.VISIBLE);
		removeVideoLayout.animate()
				.alpha(1f)
				.setDuration(200L)
				.setListener(null);
	}

	/**
	 * The settings button opens the app settings with request code 1; onActivityResult then
	 * re-checks the camera and audio permissions.
	 */
	private void showCameraDeniedDialog() {
		if (!isFinishing() && isActivityResumed()) {
			currentDialog =
					new MaterialDialog.Builder(this)
							.title(R.string.video_camera_denied_dialog_title)
							.content(R.string.video_camera_denied_dialog_content)
							.cancelable(true)
							.positiveText(R.string.permissions_denied_dialog_positive)
							.onPositive((materialDialog, dialogAction) -> {
								if (!isFinishing() && isActivityResumed()) {
									materialDialog.dismiss();
									SettingsFragment.openAppSettingsForResult(this, 1);
								}
							})
							.negativeText(R.string.dialog_cancel)
							.onNegative(((materialDialog, dialogAction) -> {
								if (!isFinishing() && isActivityResumed()) {
									materialDialog.dismiss();
								}
							}))
							.build();
			currentDialog.show();
		}
	}

	/**
	 * Shown when the storage request (code 17) is denied; like the camera dialog, its positive
	 * button opens the app settings with request code 1.
	 */
	private void showStorageDeniedDialog() {
		if (!isFinishing() && isActivityResumed()) {
			currentDialog =
					new MaterialDialog.Builder(this)
							.title(R.string.storage_denied_dialog_title)
							.content(R.string.storage_denied_dialog_content)
							.cancelable(true)
							.positiveText(R.string.permissions_denied_dialog_positive)
							.onPositive((materialDialog, dialogAction) -> {
								if (!isFinishing() && isActivityResumed()) {
									materialDialog.dismiss();
									SettingsFragment.openAppSettingsForResult(this, 1);
								}
							})
							.negativeText(R.string.dialog_cancel)
							.onNegative(((materialDialog, dialogAction) -> {
								if (!isFinishing() && isActivityResumed()) {
									materialDialog.dismiss();
								}
							}))
							.build();
			currentDialog.show();
		}
	}

	/**
	 * Multi-window detection exists only from API 24; there the user gets a toast warning after
	 * each camera init.
	 */
	private void warnMultiWindow() {
		if (Build.VERSION.SDK_INT >= 24 && isInMultiWindowMode()) {
			showToastRes(R.string.multi_window_warning);
		}
	}

	/**
	 * Shown when a video already exists and recording is tapped; Continue runs continueListener,
	 * which toggles recording without checking again.
	 */
	private void showOverwriteDialog() {
		if (!isFinishing() && isActivityResumed()) {
			currentDialog = new MaterialDialog.Builder(this)
					.title(R.string.dialog_warning_title)
					.content(R.string.video_previous_recording_remove_dialog)
					.negativeText(R.string.dialog_cancel)
					.onNegative(dismissListener())
					.positiveText(R.string.dialog_continue)
					.onPositive(continueListener())
					.build();
			currentDialog.show();
		}
	}

	/**
	 * Not cancelable, so the user must choose: confirming deletes temp files and finishes with a
	 * null result.
	 */
	private void showClearDataDialog() {
		if (!isFinishing() && isActivityResumed()) {
			currentDialog = new MaterialDialog.Builder(this)
					.title(R.string.dialog_warning_title)
					.content(R.string.data_clear_dialog_content)
					.negativeText(R.string.dialog_cancel)
					.onNegative(dismissListener())
					.positiveText(R.string.dialog_positive)
					.onPositive(clearDataListener())
					.cancelable(false)
					.build();
			currentDialog.show();
		}
	}

	/**
	 * Removing the preview views leaves surfaceView empty for the next initCamera.
	 */
	private void stopCameraPreview() {
		if (cameraManager != null) {
			cameraManager.stopCamera();
			surfaceView.removeAllViews();
		}
	}

	/**
	 * Used for "videoControl" requests. It finishes with recordedVideoPath when the presenter
	 * reports a video, otherwise with selectedVideoPath if a picked video exists, and otherwise
	 * only shows a toast and stays open.
	 */
	private void hideLoadingTextView() {
		if (recorderPresenter.checkVideoAvailable(true)) {
			finishWithResult(recordedVideoPath);
		} else {
			if (hasRecordedVideo) {
				finishWithResult(selectedVideoPath);
			} else {
				showToast(R.string.video_recorder_dialog_empty_content);
			}
		}
	}

	/**
	 * Each flag is true when that permission is still missing. Location is asked for only when
	 * voiceRequest is not "videoControl". Missing permissions are requested together with code 15,
	 * which onRequestPermissionsResult handles; when nothing is missing, recording is allowed at
	 * once.
	 */
	private void registerMessagingCallback() {
		boolean hasCameraPermission = ContextCompat.checkSelfPermission(
				this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
		boolean hasAudioPermission =
				ContextCompat.checkSelfPermission(
						this, Manifest.permission.RECORD_AUDIO)
						!= PackageManager.PERMISSION_GRANTED;
		boolean hasLocationPermission =
				(ContextCompat.checkSelfPermission(
						this, Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) && !voiceRequest
						.equals("videoControl");
		ArrayList<String> permissionsList = new ArrayList<>();
		if (hasCameraPermission) {
			permissionsList.add(Manifest.permission.CAMERA);
		}
		if (hasAudioPermission) {
			permissionsList.add(Manifest.permission.RECORD_AUDIO);
		}
		if (hasLocationPermission) {
			permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (permissionsList.size() > 0) {
			String[] permissions = new String[permissionsList.size()];
			for (int i = 0; i < permissionsList.size(); ++i) {
				permissions[i] = permissionsList.get(i);
			}
			ActivityCompat.requestPermissions(this, permissions, 15);
		} else {
			permissionsGranted = true;
		}
	}

	/**
	 * Returns true when READ_EXTERNAL_STORAGE is already granted. Otherwise it requests it with
	 * code 17 and returns false, and the picker opens later from onRequestPermissionsResult if the
	 * user grants it.
	 */
	@TargetApi(23)
	private boolean hasStoragePermission() {
		boolean hasPermission = true;
		if (ContextCompat
				.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE
				) != PackageManager.PERMISSION_GRANTED) {
			hasPermission = false;
			ActivityCompat.requestPermissions(
					this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					17
			);
		}
		return hasPermission;
	}

	/**
	 * Below API 23, permissions are granted at install time, so no runtime request is needed.
	 */
	private void requestPermissionsIfNeeded() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			registerMessagingCallback();
		} else {
			permissionsGranted = true;
		}
	}

	/**
	 * Clears the picked-video flag along with the image, so the next done or preview action falls
	 * back to the recorded path.
	 */
	private void resetThumbnail() {
		hasRecordedVideo = false;
		galleryThumbnail.setImageResource(android.R.color.transparent);
		galleryThumbnail.invalidate();
	}

	/**
	 * Converts the display's Surface rotation to degrees and reads the camera's sensor orientation
	 * and facing. A facing value of 7 is treated as front, and missing properties count as
	 * orientation 0, back-facing. As a side effect it rebuilds cameraOrientation, which
	 * onStateUpdate needs.
	 */
	private int computeDisplayRotation() {
		CameraWrapper.CameraProperties cameraProperties =
				cameraManager.getCameraProperties();
		int degrees;
		switch (this.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0: {
				degrees = 0;
				break;
			}
			case Surface.ROTATION_90: {
				degrees = 90;
				break;
			}
			case Surface.ROTATION_180: {
				degrees = 180;
				break;
			}
			case Surface.ROTATION_270: {
				degrees = 270;
				break;
			}
			default: {
				degrees = 0;
			}
		}
		int orientation = 0;
		boolean isFrontFacing = false;
		if (cameraProperties != null) {
			orientation = cameraProperties.orientation;
			isFrontFacing = cameraProperties.facing == 7;
		}
		cameraOrientation = new OrientationCalculator(orientation, degrees, isFrontFacing);
		return computeCameraRotation(degrees, orientation, isFrontFacing);
	}

	/**
	 * Fades both views out over 200 ms; only when the remove layout's fade ends are both set GONE
	 * and the thumbnail state reset.
	 */
	private void hideGalleryAndRemove() {
		galleryThumbnailLayout.animate()
				.alpha(0f)
				.setDuration(200L);
		removeVideoLayout.animate()
				.alpha(0f)
				.setDuration(200L)
				.setListener(new SimpleAnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						galleryThumbnailLayout.setVisibility(View.GONE);
						removeVideoLayout.setVisibility(View.GONE);
						resetThumbnail();
					}
				});
	}

	/**
	 * After the fade, the inner counter is also set to alpha 0, so revealCounter always fades it
	 * in from fully transparent.
	 */
	private void hideCounter() {
		counterOuterContainer.animate()
				.alpha(0f)
				.setDuration(200L)
				.setListener(new SimpleAnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						counterOuterContainer.setVisibility(View.INVISIBLE);
						counterLayout.setVisibility(View.INVISIBLE);
						counterLayout.setAlpha(0f);
					}
				});
	}

	/**
	 * Order is portrait normal, portrait inverted, landscape normal, landscape inverted, matching
	 * container positions 0 to 3.
	 */
	private void initCounterContainers() {
		counterContainers = new ArrayList<>();
		counterContainers.add(counterPortraitNormalContainer);
		counterContainers.add(counterPortraitInvertedContainer);
		counterContainers.add(counterLandscapeNormalContainer);
		counterContainers.add(counterLandscapeInvertedContainer);
	}

	private void initSnackBarContainers() {
		snackBarContainers = new ArrayList<>();
		snackBarContainers.add(snackBarPortraitNormalContainer);
		snackBarContainers.add(snackBarPortraitInvertedContainer);
		snackBarContainers.add(snackBarLandscapeNormalContainer);
		snackBarContainers.add(snackBarLandscapeInvertedContainer);
		// A one-shot layout listener: it removes itself first, then makes both landscape snack bar
		// containers square at the shorter screen side. For example, a 1080x1920 screen gives
		// 1080x1080.
		snackBarPortraitNormalContainer.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Before Jelly Bean, the removal method has its older name.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							snackBarPortraitNormalContainer.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							snackBarPortraitNormalContainer.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
						int width = ScreenUtils.getScreenSize(VideoRecorderActivity.this)[0];
						int height = ScreenUtils.getScreenSize(VideoRecorderActivity.this)[1];
						int size = Math.min(width, height);
						setViewSize(snackBarLandscapeNormalContainer, size);
						setViewSize(snackBarLandscapeInvertedContainer, size);
					}
				});
	}

	/**
	 * Large and extra-large screen size classes count as tablets; only those can get the landscape
	 * layout in onCreate.
	 */
	private boolean isTabletLayout() {
		int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE)
				|| (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	/**
	 * NEW_TASK together with CLEAR_TASK starts the main screen in a fresh task with every earlier
	 * activity of the task removed.
	 */
	private void navigateToMainScreen() {
		Intent startMain = new Intent(VideoRecorderActivity.this, MainScreenActivity.class);
		startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(startMain);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Assumes the intent carries extras; keys match those written by Builder.build, and any key
	 * the builder skipped reads as null.
	 */
	private void readIntentExtras() {
		id = getIntent().getExtras().getString("id");
		module =
				(ModuleModel) getIntent().getExtras().getSerializable("moduleModel");
		voiceRequest = getIntent().getExtras().getString("voiceReq");
		defaultId = getIntent().getExtras().getString("defaultId");
		configId = getIntent().getExtras().getString("configId");
	}

	/**
	 * Shows the counter container with its inner counter still hidden, so only the loading
	 * indicator is visible until revealCounter runs in startRecording. The gallery views are
	 * hidden first.
	 */
	private void showCounter() {
		hideGalleryAndRemove();
		if(Build.VERSION.SDK_INT < 21) {
			recordingLoadingTextView.setText(R.string.loading_message);
		}
		counterLayout.setVisibility(View.INVISIBLE);
		counterOuterContainer.setAlpha(1f);
		counterOuterContainer.setVisibility(View.VISIBLE);
	}

	private void revealCounter() {
		counterLayout.setVisibility(View.VISIBLE);
		counterLayout.animate()
				.alpha(1f)
				.setDuration(200L)
				.setListener(null);
	}

	/**
	 * Below API 21 the text indicator switches to the saving message while the counter stays
	 * hidden; on newer versions the counter simply fades out.
	 */
	private void showSavingState() {
		if (Build.VERSION.SDK_INT < 21) {
			counterLayout.setVisibility(View.INVISIBLE);
			recordingLoadingTextView.setText(R.string.saving_message);
		} else {
			hideCounter();
		}
	}

	/**
	 * Dismisses only while the activity is resumed and not finishing, the same guard the dialogs
	 * use when they are shown.
	 */
	private MaterialDialog.SingleButtonCallback dismissListener() {
		return (materialDialog, dialogAction) -> {
			if (!isFinishing() && isActivityResumed()) {
				materialDialog.dismiss();
			}
		};
	}

	/**
	 * The record button stays unclickable until the presenter path re-enables it through
	 * startRecording, hideRecordingUi, resetUi or setControlsEnabled.
	 */
	private MaterialDialog.SingleButtonCallback continueListener() {
		return (materialDialog, dialogAction) -> {
			recordBtn.setClickable(false);
			recorderPresenter.toggleRecording();
		};
	}

	/**
	 * Deletes temp files, clears the picked path and hides the gallery views, which in turn resets
	 * the thumbnail state.
	 */
	private MaterialDialog.SingleButtonCallback deleteListener() {
		return (materialDialog, dialogAction) -> {
			recorderPresenter.cleanUpTempFiles();
			recorderPresenter.getVideoPath();
			selectedVideoPath = "";
			hideGalleryAndRemove();
		};
	}

	/**
	 * Deletes temp files and finishes with a null result, which also stops any recording in
	 * finishWithResult.
	 */
	private MaterialDialog.SingleButtonCallback clearDataListener() {
		return (materialDialog, dialogAction) -> {
			recorderPresenter.cleanUpTempFiles();
			finishWithResult(null);
		};
	}

	/**
	 * The indicator view is chosen once: the text view below API 21, the progress bar otherwise.
	 */
	private void showLoadingIndicator() {
		if(loadingView == null) {
			if(Build.VERSION.SDK_INT < 21) {
				loadingView = recordingLoadingTextView;
			} else {
				loadingView = progressBar;
			}
		}
		showCounter();
	}

	private void beginSaving() {
		showSavingState();
	}

	/**
	 * Views rotated by uiOrientationHandler on every orientation state update.
	 */
	private View[] getTouchableViews() {
		return new View[] {
				removeVideo,
				doneBtn,
				backBtn,
				swapCameraBtn,
				fromStorageBtn,
				flashBtn,
				galleryThumbnailLayout
		};
	}

	/**
	 * "videoControl" requests get a done icon; all others get a send icon.
	 */
	private void updateDoneIcon() {
		if (voiceRequest.equals("videoControl")) {
			doneBtn.setImageResource(R.drawable.ic_done_white_24dp);
		} else {
			doneBtn.setImageResource(R.drawable.ic_send_white_24dp);
		}
	}

	/**
	 * No-op when the camera never started.
	 */
	@Override
	public void showStoppingIndicator() {
		if(cameraManager == null) {
			return;
		}
		cameraManager.stopRecordingPreview();
	}

	/**
	 * Orientation tracking is turned off during recording so the UI does not rotate mid-recording;
	 * hideRecordingUi turns it back on.
	 */
	@Override
	public void showRecordingUi() {
		cameraManager.unlockCamera();
		setOrientationListenerEnabled(false);
	}

	/**
	 * Opens the system video picker behind the loading overlay. On API 23 and above it opens only
	 * when storage permission is already granted; otherwise the permission result path opens it
	 * without the overlay.
	 */
	@Override
	public void swapCamera() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(hasStoragePermission()) {
				launchVideoPicker(true);
			}
		} else {
			launchVideoPicker(true);
		}
	}

	@Override
	protected void onSuccessDialogDismissed() {
		// Clears the task and returns to the main screen.
		navigateToMainScreen();
	}

	protected void backButtonActionListener() {
		onBackPressed();
	}

	protected void doneBtnActionListener() {
		recorderPresenter.updateDoneButton();
	}

	protected void flashlightToggleActionListener() {
		cameraManager.switchFlashMode();
	}

	/**
	 * Returns a Surface rotation constant from 0 to 3, not degrees.
	 */
	@Override
	public int getDeviceOrientation() {
		return getWindowManager().getDefaultDisplay().getRotation();
	}

	/**
	 * Recovery after a failed recording start. It marks the failure, snaps the button back with a
	 * quick animation, shows an error dialog, hides the loading view and counter, releases the
	 * recorder and re-enables the record button.
	 */
	@Override
	public void resetUi() {
		recordingFailed = true;
		animationHelper.pressQuick(
				recordButtonBackgroundLayout,
				redDotView,
				stopView,
				loadingView
		);
		showDialogRes(R.string.something_went_wrong);
		loadingView.setAlpha(0f);
		loadingView.setVisibility(View.GONE);
		hideCounter();
		recorderPresenter.releaseRecorder();
		recordBtn.setClickable(true);
	}

	/**
	 * Code 7 is the video picker, handled only on RESULT_OK. Code 1 returns from the app settings,
	 * and there recording is allowed again only if both camera and audio are now granted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 7 && resultCode == RESULT_OK) {
			handleVideoPickResult(data);
		} else if (requestCode == 1) {
			permissionsGranted = ContextCompat.checkSelfPermission(
					this, Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED && ContextCompat
					.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
					== PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * When a video exists and no send is running, the user must confirm discarding it. During a
	 * send, temp files are removed and the activity finishes directly. With no video, the module
	 * value is cleared before finishing with null.
	 */
	@Override
	public void onBackPressed() {
		if (recorderPresenter.checkVideoAvailable(true)) {
			if (!sendingInProgress) {
				showClearDataDialog();
			} else {
				recorderPresenter.cleanUpTempFiles();
				finishWithResult(null);
			}
		} else {
			module.value = null;
			finishWithResult(null);
		}
	}

	/**
	 * Clearing cameraOrientation makes onStateUpdate wait until onOpen recomputes it for the new
	 * camera; the preview views are removed before the new manager attaches its own.
	 */
	@Override
	public void onCameraSwap(int cameraId) {
		requestedCameraId = cameraId;
		surfaceView.removeAllViews();
		cameraOrientation = null;
		initCamera();
		uiOrientationHandler.rotateTo(orientationIndex);
	}

	/**
	 * Order matters: the window feature is requested before any content is set, the layout is set
	 * before ButterKnife binds views, and extras are read before the presenter is built from them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only a tablet that starts in landscape gets the locked landscape layout; every other
		// device is locked to portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
				isTabletLayout()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.activity_video_recorder_land);
			isLandscapeLayout = true;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.activity_video_recorder);
			isLandscapeLayout = false;
		}

		ButterKnife.bind(this);
		readIntentExtras();
		initPresenter();
		initSettings();
		applyStatusBarPadding();
		applyNavigationBarOffset();
		initCounterContainers();
		initSnackBarContainers();

		updateDoneIcon();

		// Location is optional for "videoControl" requests, matching the permission request that
		// skips location for them.
		if (voiceRequest.equals("videoControl")) {
			setLocationRequired(false);
		}

		startOrientationListening();

		// Record-button rotation handler used by the orientation listener and camera callbacks.
		uiOrientationHandler = new RecorderViewHolder(recordBtn, this);

		recorderPresenter.checkVideoAvailable(false);

		requestPermissionsIfNeeded();
	}

	/**
	 * Dismissing a still-showing dialog here keeps its window from outliving the activity.
	 */
	@Override
	protected void onDestroy() {
		recorderPresenter.deleteThumbnail();
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
		pendingPickerResult = false;
		super.onDestroy();
	}

	/**
	 * Posted to the UI thread because it changes view state.
	 */
	@Override
	public void onFlashAvailability(int flashMode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateFlashButton(true, flashMode);
			}
		});
	}

	/**
	 * Flash mode 4 shows the off icon and every other mode shows the on icon, the same rule
	 * updateFlashButton uses.
	 */
	@Override
	public void onFlashModeChanged(int flashMode) {
		runOnUiThread(() -> {
			if (flashMode == 4) {
				flashBtn.setImageResource(R.drawable.ic_flash_off_white_24dp);
			} else {
				flashBtn.setImageResource(R.drawable.ic_flash_on_white_24dp);
			}
		});
	}

	@Override
	public void onFlashNotAvailable(int flashMode) {
		runOnUiThread(() -> updateFlashButton(false, flashMode));
	}

	@Override
	public void onFrontCameraChecked(boolean hasFrontCamera) {
		if (hasFrontCamera) {
			swapCameraBtn.setVisibility(View.VISIBLE);
		} else {
			swapCameraBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves each dependent view from any current parent into the camera container, since a view
	 * cannot be added while it still has a parent. It then sets the preview rotation, which
	 * rebuilds cameraOrientation, and leaves picture orientation unknown until the first
	 * onStateUpdate.
	 */
	@Override
	public void onOpen(List<View> dependentViews, ViewGroup container) {
		runOnUiThread(() -> {
			for (View view : dependentViews) {
				if (view.getParent() != null) {
					ViewGroup parent = (ViewGroup) view.getParent();
					parent.removeView(view);
				}
				container.addView(view);
			}
			cameraManager.setPreviewOrientation(computeDisplayRotation());
			cameraManager.setPictureOrientation(OrientationEventListener.ORIENTATION_UNKNOWN);
			cameraManager.setupCamera();
			uiOrientationHandler.rotateTo(orientationIndex);
		});
	}

	/**
	 * Recording is stopped only when permissions allowed it to start. The preview and the
	 * orientation listener are always stopped, and onResume restarts both.
	 */
	@Override
	protected void onPause() {
		if (permissionsGranted) {
			recorderPresenter.stopRecording();
		}
		stopCameraPreview();
		if (orientationListener != null) {
			setOrientationListenerEnabled(false);
		}
		super.onPause();
	}

	/**
	 * After sizing the preview height, waits for one layout pass to measure the bottom navigation.
	 * For example, screen width 2560 and navigation width 400 give a difference of 2160; because
	 * that exceeds a preview width of 1600, the preview gets a left margin of 1080.
	 */
	@Override
	public void onPreviewSet(int previewWidth, int previewHeight) {
		adjustSurfaceHeight(previewWidth);

		bottomNavigationLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int deviceWidth = ScreenUtils.getScreenSize(VideoRecorderActivity.this)[0];
						int navWidth = bottomNavigationLayout.getWidth();
						int difference = deviceWidth - (navWidth);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							bottomNavigationLayout.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							bottomNavigationLayout.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
						if (difference > previewWidth) {
							applyPreviewLayoutMargin(difference, previewWidth, previewHeight);
						}
					}
				});
	}

	/**
	 * The recorder starts on the UI thread; an IllegalStateException from start goes through
	 * resetUi so the button and counter recover.
	 */
	@Override
	public void onRecordingViewSet(MediaRecorder mediaRecorder) {
		runOnUiThread(() -> {
			try {
				mediaRecorder.start();
			} catch (IllegalStateException e) {
				resetUi();
				Crashlytics.logException(e);
				e.printStackTrace();
			}

		});
	}

	/**
	 * Code 15 is the combined camera, audio and location request. Location updates start only if
	 * location was granted, while recording depends only on camera and audio. Code 17 is the
	 * storage request, where only the first result is checked.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions,
			int[] grantResults) {
		if (requestCode == 15) {
			for (int i = 0; i < permissions.length; ++i) {
				if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						startLocationUpdates();
					}
				}
			}
			permissionsGranted = ContextCompat.checkSelfPermission(
					this, Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED && ContextCompat
					.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
					== PackageManager.PERMISSION_GRANTED;
			if (!permissionsGranted) {
				// The dialog can fail with BadTokenException if the window is already gone; it is
				// only printed.
				try {
					showCameraDeniedDialog();
				} catch (WindowManager.BadTokenException dialogException) {
					dialogException.printStackTrace();
				}
			}
		} else if (requestCode == 17) {
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchVideoPicker(false);
			} else {
				try {
					showStorageDeniedDialog();
				} catch (WindowManager.BadTokenException dialogException) {
					dialogException.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets suppressLayoutUpdate before anything else, so the first orientation state after
	 * resuming does not move the counter or snack bar. Camera start waits for permissions, and the
	 * hiding overlay left by the picker or player fades out here.
	 */
	@Override
	protected void onResume() {
		suppressLayoutUpdate = true;
		super.onResume();
		showRecordingError();
		startOrientationListening();
		if (permissionsGranted) {
			startCamera();
		}
		if (hidingView.getVisibility() == View.VISIBLE) {
			FadeHelper.fadeOut(hidingView, loadingTextView, pendingPickerResult);
			pendingPickerResult = false;
		}
	}

	/**
	 * Recordings are written under the app cache directory.
	 */
	@Override
	public File getOutputDirectory() {
		return getCacheDir();
	}

	/**
	 * Does nothing until permissions are granted. While recording, or when no video exists yet, it
	 * toggles recording; otherwise it asks before overwriting the existing video. The button is
	 * disabled until the toggle path re-enables it.
	 */
	protected void recordBtnActionListener() {
		if (permissionsGranted) {
			if (recorderPresenter.isRecording() || !recorderPresenter.checkVideoAvailable(true)) {
				recordingFailed = false;
				recordBtn.setClickable(false);
				recorderPresenter.toggleRecording(); //start recording
			} else {
				showOverwriteDialog();
			}
		}
	}

	protected void removeVideoClickListener() {
		// Delegates the remove-video tap to the presenter.
		recorderPresenter.onRecordTapped();
	}

	/**
	 * When the reported state differs from the current index, the handler is rotated back to the
	 * current index. Only a matching state moves the counter and snack bar, which happens on the
	 * UI thread.
	 */
	@Override
	public void onStateStart(int state) {
		if (state != orientationIndex) {
			uiOrientationHandler.rotateTo(orientationIndex);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					moveCounterForOrientation(state);
					moveSnackBarForOrientation(state);
				}
			});
		}
	}

	protected void setFromStorageBtnListener() {
		recorderPresenter.onSwapCameraTapped();
	}

	protected void swapCameraBtnActionListener() {
		recorderPresenter.onDoneTapped();
	}

	@Override
	protected void setSendingState(boolean idle) {
		// The screen is kept on while sending and allowed to turn off once idle.
		toolbar.setKeepScreenOn(!idle);
	}

	/**
	 * Opens the player behind the loading overlay: a picked video passes its path, the storage
	 * flag and its MediaStore id, while a recorded video passes only recordedVideoPath.
	 */
	protected void thumbnailGalleryActionListener() {
		showLoadingThen(() -> {
			Intent startMediaPreview;
			if (hasRecordedVideo) {
				VideoPlayerActivity.IntentBuilder builder =
						new VideoPlayerActivity.IntentBuilder(
								getApplicationContext());
				builder.setMediaPreview(selectedVideoPath);
				builder.setFromStorage(hasRecordedVideo);
				builder.setVideoId(videoId);
				startMediaPreview = builder.build();
			} else {
				VideoPlayerActivity.IntentBuilder builder =
						new VideoPlayerActivity.IntentBuilder(
								getApplicationContext());
				builder.setMediaPreview(recordedVideoPath);
				startMediaPreview = builder.build();
			}
			startActivity(startMediaPreview);
		}, true);
	}

	/**
	 * Runs only on devices that ScreenUtils supports, and only once both the camera manager and
	 * cameraOrientation exist. It updates the picture orientation for the state, then resets and
	 * replays the rotation of the touchable views.
	 */
	@Override
	public void onStateUpdate(int state) {
		if (com.solbedor.Utils.ScreenUtils.isSupportedDevice(this)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (cameraManager != null && cameraOrientation != null) {
						pictureOrientation = cameraOrientation.getPictureOrientation(state);
						cameraManager.setPictureOrientation(pictureOrientation);
						uiOrientationHandler.onValueReset(orientationIndex);
						uiOrientationHandler.prepareRotation(
								cameraOrientation.getViewRotation(state),
								getTouchableViews()
						);
						uiOrientationHandler.startAnimations();
					}
				}
			});
		}
	}

	/**
	 * Returns the last picture orientation from onStateUpdate rather than the display rotation.
	 */
	@Override
	public int getDisplayRotation() {
		return pictureOrientation;
	}

	@Override
	public void resetRecordingState() {
		// Flips the camera facing when a camera manager exists.
		if(cameraManager != null) {
			cameraManager.swapCameraFacing();
		}
	}

	/**
	 * When the stop button is still visible, for example after a pause mid-recording, it replays
	 * the press-and-flash animation instantly with no follow-up action so the button returns to
	 * its idle look.
	 */
	@Override
	public void showRecordingError() {
		if(stopView.getVisibility() == View.VISIBLE) {
			animationHelper.setInstant(true);
			animationHelper.pressAndFlash(
					recordButtonBackgroundLayout,
					redDotView,
					stopView,
					loadingView,
					null
			);
			animationHelper.setInstant(false);
		}
	}

	/**
	 * Called when recording ends: the preview restarts and orientation tracking resumes. Below API
	 * 21 the counter is hidden here, because on newer versions showSavingState already faded it
	 * out.
	 */
	@Override
	public void hideRecordingUi() {
		cameraManager.restartPreview();
		setOrientationListenerEnabled(true);
		loadingView.setAlpha(0f);
		loadingView.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			hideCounter();
		}
		recordBtn.setClickable(true);
	}

	/**
	 * Request code 7 routes the picked video into handleVideoPickResult; a missing picker app
	 * shows an info message.
	 */
	private void launchPickerIntent(Intent intent) {
		try {
			startActivityForResult(
					intent,
					7);
		} catch (ActivityNotFoundException exception) {
			exception.printStackTrace();
			showInfoRes(R.string.no_video_pick_app);
		}
	}

	@Override
	public void showVideoPath(String recordedType) {
		// Stores the recorded path and shows the thumbnail and remove controls.
		recordedVideoPath = recordedType;
		showGalleryThumbnail();
	}

	@Override
	public String getConfigurationId() {
		return configId;
	}

	@Override
	public void showWarning(int resId) {
		showInfoRes(resId);
	}

	@Override
	public void showNoVideoError() {
		showToast(R.string.video_recorder_dialog_empty_content);
	}

	/**
	 * Checks that at least one app can handle the pick intent before launching it.
	 * pendingPickerResult lets onResume fade out the overlay when control comes back.
	 */
	private void launchVideoPicker(boolean useLoading) {
		Intent videoIntent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
		);
		int resolveActivityCount =
				getPackageManager().queryIntentActivities(videoIntent, 0).size();
		if (resolveActivityCount > 0) {
			pendingPickerResult = true;
			if(useLoading) {
				showLoadingThen(() -> {
					launchPickerIntent(videoIntent);
				}, true);
			} else {
				launchPickerIntent(videoIntent);
			}
		} else {
			showInfoRes(R.string.no_video_pick_app);
		}
	}

	/**
	 * Reads the _ID of the first row for the Uri, closing the cursor on both paths; a null Uri,
	 * null cursor or empty result gives 0.
	 */
	private long getVideoId(Uri videoUri) {
		Cursor cursor = videoUri == null ? null : getContentResolver().query(videoUri, idProjection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				cursor.close();
				return id;
			}
			cursor.close();
		}
		return 0;
	}

	/**
	 * Resolves the picked Uri to a file path off the main thread, showing a progress dialog while
	 * it runs. The duration is then read, and the presenter is told the recording finished.
	 */
	private void handleVideoPickResult(Intent data) {
		Uri videoUri = data.getData();
		MediaUriUtils.resolveVideoPathAsync(getContentResolver(), fileStorage, new MediaUriUtils.LoadCallback<String>() {
			@Override
			public void onLoadStart() {
				if (!isFinishing() && isActivityResumed()) {
					currentDialog = MediaUriUtils.createProgressDialog(VideoRecorderActivity.this);
					currentDialog.show();
				}
			}

			@Override
			public void onLoadResult(String videoPath) {
				// The progress dialog is dismissed while it is showing.
				if (currentDialog != null && currentDialog.isShowing()) {
					currentDialog.dismiss();
				}
				if (videoPath == null) {
					showInfoRes(R.string.content_uri_invalid);
				} else {
					selectedVideoPath = videoPath.replace("file://", "");
					// Paths containing "solbedor" are handled through a Uri parsed from the
					// file path. Any other pick keeps the Uri the picker returned.
					if (selectedVideoPath.contains("solbedor")) {
						File file = new File(selectedVideoPath);
						Uri newUri = Uri.parse(file.toString());
						long duration = getVideoDuration(newUri);
						recorderPresenter.onRecordingFinished(duration, newUri);
					} else {
						long duration = getVideoDuration(videoUri);
						recorderPresenter.onRecordingFinished(duration, videoUri);
					}
				}
			}
		}, videoUri);
	}

	/**
	 * Reached when removal is requested. A video the presenter knows about asks for confirmation,
	 * a picked video is hidden at once, and otherwise the user is told there is nothing to remove.
	 */
	@Override
	public void onRecordStart() {
		if (recorderPresenter.checkVideoAvailable(true)) {
			showRemoveDialog();
		} else {
			if (hasRecordedVideo) {
				hideGalleryAndRemove();
			} else {
				showToast(R.string.video_removed_no_file);
			}
		}
	}

	/**
	 * Returns the duration in milliseconds from the media metadata. A missing or non-numeric value
	 * gives 0, because parsing null or text throws NumberFormatException. Any runtime failure is
	 * logged with the Uri and also gives 0, and the retriever is released in every case.
	 */
	private long getVideoDuration(Uri videoUri) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		long duration;
		try {
			retriever.setDataSource(this, videoUri);
			String durationString =
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			try {
				duration = Long.parseLong(durationString);
			} catch (NumberFormatException numberFormatException) {
				duration = 0;
			}
		} catch (RuntimeException runtimeException) {
			Crashlytics.logException(new RuntimeException((
					"Error during " + "working with Uri: " + videoUri.toString()),
					runtimeException)
			);
			runtimeException.printStackTrace();
			duration = 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception releaseException) {
				releaseException.printStackTrace();
			}
		}
		return duration;
	}

	/**
	 * Treats the given path as a picked video: its MediaStore Uri is found or created, and its id
	 * and thumbnail are loaded.
	 */
	@Override
	public void setValueText(String text) {
		selectedVideoPath = text;
		Uri videoUri = findOrInsertVideoUri(this, new File(text));
		hasRecordedVideo = true;
		onVideoUriLoaded(videoUri);
	}

	@Override
	public void showElapsedTime(String elapsedTime) {
		videoDurationTextView.setText(elapsedTime);
	}

	@Override
	public void showRecordedVideo(Uri newUri) {
		// A path containing "solbedor" counts as a recording made here and gets a generated
		// thumbnail. Other files clear temp files and use the MediaStore thumbnail.
		if (selectedVideoPath.contains("solbedor")) { //video was recorded
			if (selectedVideoPath != null && !selectedVideoPath.equals("")) {
				recordedVideoPath = selectedVideoPath;
			}
			recorderPresenter.createThumbnail();
		} else {
			recorderPresenter.cleanUpTempFiles();
			hasRecordedVideo = true;
			onVideoUriLoaded(newUri);
		}
	}

	/**
	 * Tints the minimum-length icon and text with the same resolved color.
	 */
	@Override
	public void setTextColor(int colorResId) {
		minLengthImage.setColorFilter(
				ContextCompat.getColor(this, colorResId));
		minLengthText.setTextColor(ContextCompat.getColor(this, colorResId));
	}

	/**
	 * Without a camera manager it shows an error and the action never runs. Otherwise it shows the
	 * loading state, creates the button animator on first use, and runs the action once the press
	 * animation finishes.
	 */
	@Override
	public void runOnRecordingReady(Runnable action) {
		if (cameraManager == null) {
			showDialogRes(R.string.something_went_wrong);
			return;
		}
		showLoadingIndicator();
		if (animationHelper == null) {
			animationHelper = new CaptureButtonAnimator(this);
		}
		animationHelper.press(
				recordButtonBackgroundLayout,
				redDotView,
				loadingView,
				action
		);
	}

	/**
	 * When enabled and no send is running, "videoControl" requests finish with the video directly
	 * and others go to the presenter with the picked-video state. During a send, a message is
	 * shown instead; when disabled, the operation is reported as unavailable.
	 */
	@Override
	public void setDoneEnabled(boolean value) {
		if (value) {
			if (!sendingInProgress) {
				if (voiceRequest.equals("videoControl")) {
					hideLoadingTextView();
				} else {
					recorderPresenter.onGalleryResult(hasRecordedVideo, selectedVideoPath);
				}
			} else {
				showToast(getString(R.string.force_update_message));
			}
		} else {
			showToast(R.string.video_recorder_operation_not_available);
		}
	}

	@Override
	public void showToast(int resId) {
		showToastRes(resId);
	}

	@Override
	public String getFormId() {
		return defaultId;
	}

	/**
	 * Asks MediaStore for the small thumbnail of the given video id.
	 */
	@Override
	public Bitmap getFrameThumbnail(long videoId) {
		return MediaStore.Video.Thumbnails
				.getThumbnail(getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
	}

	@Override
	public void setControlsEnabled(boolean enabled) {
		recordBtn.setClickable(enabled);
	}

	/**
	 * A null or unknown Uri yields id 0, which is still passed on to saveThumbnail.
	 */
	private void onVideoUriLoaded(Uri uri) {
		videoId = getVideoId(uri);
		recorderPresenter.saveThumbnail(videoId);
	}

	/**
	 * The view must live in a RelativeLayout, since its layout params are cast to that type.
	 */
	private void setViewSize(View view, int size) {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.height = size;
		params.width = size;
		view.setLayoutParams(params);
	}

	/**
	 * Reports false when no camera manager exists; otherwise the manager decides.
	 */
	@Override
	public boolean isRecorderConfigured(MediaRecorder mediaRecorder) {
		if (cameraManager == null) {
			return false;
		} else {
			return cameraManager.prepareRecorder(mediaRecorder);
		}
	}

	//calculate real rotation needed to show preview normally
	private int computeCameraRotation(int screenOrientation, int cameraOrientation, boolean isFront){
		// Front camera: camera 270 and screen 90 give (270 + 90) % 360 = 0, then (360 - 0) % 360 =
		// 0. Back camera: camera 90 and screen 270 give (90 - 270 + 360) % 360 = 180. The added
		// 360 keeps the result from going negative.
		if(isFront) {
			return (360 - (cameraOrientation + screenOrientation)%360)%360;
		} else {
			return (cameraOrientation - screenOrientation + 360) % 360;
		}
	}

	/**
	 * Switches to the saving state, then runs the runnable after the stop animation.
	 */
	@Override
	public void postAction(Runnable runnable) {
		beginSaving();
		animationHelper.pressAndFlash(
				recordButtonBackgroundLayout,
				redDotView,
				stopView,
				loadingView,
				runnable
		);
	}

	@Override
	public void configureRecorder(MediaRecorder mediaRecorder) {
		// Camera-side setup applied to the recorder before it is prepared.
		cameraManager.initVideoRecorderPrePrepare(mediaRecorder);
	}

	/**
	 * Applies the post-prepare camera setup and starts recording. If resetUi already marked a
	 * failure, the loading, counter and stop button are left in their reset state.
	 */
	@Override
	public void startRecording(
			MediaRecorder mediaRecorder, String videoId,
			String videoPath) {
		cameraManager.initVideoRecorderPostPrepare(mediaRecorder);
		cameraManager.startRecording();
		if(!recordingFailed) {
			loadingView.setVisibility(View.GONE);
			revealCounter();
			animationHelper.showButton(stopView);
			recordBtn.setClickable(true);
		}
	}

	@Override
	public void showRecordingResult(boolean isSuccessful, String result) {
		// Only a non-empty result replaces the stored recording path.
		if (result != null && !result.equals("")) {
			recordedVideoPath = result;
		}
	}

	/**
	 * Centers the preview horizontally with half the spare width as its left margin, and gives
	 * each navigation button a padded background.
	 */
	private void applyPreviewLayoutMargin(int difference, int previewWidth, int previewHeight) {
		int margin = difference / 2;
		RelativeLayout.LayoutParams layoutParams =
				(RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		layoutParams.leftMargin = margin;
		surfaceView.setLayoutParams(layoutParams);
		backBtn.setBackgroundResource(
				R.drawable.oval_navigation_button_background_light_padding);
		swapCameraBtn.setBackgroundResource(R.drawable
				.oval_navigation_button_background_light_padding);
		doneBtn.setBackgroundResource(
				R.drawable.oval_navigation_button_background_light_padding);
		fromStorageBtn.setBackgroundResource(
				R.drawable.oval_navigation_button_background_light_padding);
		flashBtn.setBackgroundResource(R.drawable.
				oval_navigation_button_background_light_padding);
	}

	/**
	 * Hides the flash button when the camera has no flash; otherwise mode 4 shows the off icon and
	 * any other mode shows the on icon.
	 */
	private void updateFlashButton(boolean isAvailable, int flashMode) {
		if (isAvailable) {
			if (flashMode == 4) {
				flashBtn.setImageResource(R.drawable.ic_flash_off_white_24dp);
			} else {
				flashBtn.setImageResource(R.drawable.ic_flash_on_white_24dp);
			}
			flashBtn.setVisibility(View.VISIBLE);
		} else {
			flashBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void showMessageWithOptions(
			int messageKeyId, String durationFormatted, boolean isMinLengthAchieved,
			boolean isMaxLengthAchieved) {
		// Shows the message as a toast, updates the timer text and hides the gallery views.
		showToast(messageKeyId);
		showElapsedTime(durationFormatted);
		hideGalleryAndRemove();
	}

	@Override
	public void showMessage(int messageKeyId, String durationFormatted) {
		// Formats the string resource with the duration as its argument.
		showSnackbar(String.format(getResources().getString(messageKeyId), durationFormatted));
	}

	/**
	 * A null label leaves that layout as it was. When both labels are visible, the minimum label
	 * gets a small right margin. Otherwise a one-shot layout pass widens the single visible label
	 * to the timer width if it is narrower, checking the minimum label first.
	 */
	@Override
	public void setLengthLabels(String minLengthText, String maxLengthText) {
		if (minLengthText != null) {
			minLengthLayout.setVisibility(View.VISIBLE);
			this.minLengthText.setText(minLengthText);
		}
		if (maxLengthText != null) {
			maxLengthLayout.setVisibility(View.VISIBLE);
			this.maxLengthText.setText(maxLengthText);
		}
		if (minLengthLayout.getVisibility() == View.VISIBLE
				&& maxLengthLayout.getVisibility() == View.VISIBLE) {
			LinearLayout.LayoutParams layoutParams =
					(LinearLayout.LayoutParams) minLengthLayout.getLayoutParams();
			layoutParams.rightMargin =
					(int) getResources().getDimension(R.dimen.tiny_margin);
			minLengthLayout.setLayoutParams(layoutParams);
		} else {
			videoDurationTextView.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							int timerLayoutWidth = videoDurationTextView.getWidth();
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								videoDurationTextView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								videoDurationTextView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							if (minLengthLayout.getVisibility() == View.VISIBLE
									&& minLengthLayout.getWidth() < timerLayoutWidth) {
								LinearLayout.LayoutParams layoutParams =
										(LinearLayout.LayoutParams) minLengthLayout.getLayoutParams();
								layoutParams.width = videoDurationTextView.getWidth();
								minLengthLayout.setLayoutParams(layoutParams);
							} else if (maxLengthLayout.getVisibility() == View.VISIBLE
									&& maxLengthLayout.getWidth() < timerLayoutWidth) {
								LinearLayout.LayoutParams layoutParams =
										(LinearLayout.LayoutParams) maxLengthLayout.getLayoutParams();
								layoutParams.width = videoDurationTextView.getWidth();
								maxLengthLayout.setLayoutParams(layoutParams);
							}
						}
					});
		}
	}

	/**
	 * Loads the thumbnail as a rounded image. Memory caching is skipped so a thumbnail rewritten
	 * at the same path is read again, and the gallery views stay shown even if loading throws
	 * NullPointerException.
	 */
	@Override
	public void showThumbnail(File thumbnail) {
		showGalleryThumbnail();
		try {
			PicassoHolder.getPicasso(this)
					.load(thumbnail)
					.transform(new com.solbedor.Utils.Design.RoundedTransformation(100, 0))
					.memoryPolicy(MemoryPolicy.NO_CACHE)
					.fit()
					.into(galleryThumbnail);
		} catch (NullPointerException e) {
			showGalleryThumbnail();
			e.printStackTrace();
		}
	}

	/**
	 * The preview availability, post-view and preview-start callbacks take no action.
	 */
	@Override
	public void onPreviewAvailabilityChanged(boolean isAvailable) {

	}

	@Override
	public void onPostView(int rotation) {

	}

	@Override
	public void onStartPreview() {}

	/**
	 * A null result means the caller gets no file, so any recording is stopped first and failures
	 * are only logged. The result is always RESULT_OK, carries the path, possibly null, and the
	 * original "id" extra, and closes without a transition animation. A non-String result would
	 * fail the cast.
	 */
	private void finishWithResult(Object result) {
		if (result == null) {
			try {
				recorderPresenter.stopRecording();
			} catch (RuntimeException runtimeException) {
				Crashlytics.logException(runtimeException);
				runtimeException.printStackTrace();
			}
		}
		Intent startVideoFile = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("videoRecordedFile", (String) result);
		bundle.putString("id", getIntent().getStringExtra("id"));
		startVideoFile.putExtras(bundle);
		setResult(RESULT_OK, startVideoFile);

		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Fades the hiding overlay in, then runs the action; onResume fades it out again.
	 */
	private void showLoadingThen(Runnable action, boolean showLoadingText) {
		FadeHelper.fadeIn(this, hidingView, loadingTextView, action, showLoadingText);
	}

	@Override
	public String reportSceneTag() {
		return "Video Record";
	}

	/**
	 * Builds the starting intent; only non-null values are written, under the keys
	 * readIntentExtras reads, and voiceRequest is given in the constructor.
	 */
	public static class Builder {
		private Context context;
		private String id;
		private String defaultId;
		private String configId;
		private String videoRecordedFile;
		private String voiceRequest;
		private ModuleModel module;

		public Builder(Context context, String voiceRequest) {
			this.context = context;
			this.voiceRequest = voiceRequest;
		}

		public Builder setModule(ModuleModel module) {
			this.module = module;
			return this;
		}

		public Builder setDefaultId(String defaultId) {
			this.defaultId = defaultId;
			return this;
		}

		public Builder setId(String id) {
			this.id = id;
			return this;
		}

		public Builder setConfigId(String configId) {
			this.configId = configId;
			return this;
		}

		public Intent build() {
			Intent intent = new Intent(context, VideoRecorderActivity.class);
			Bundle data = new Bundle();
			if (id != null) {
				data.putString("id", id);
			}
			if (voiceRequest != null) {
				data.putString("voiceReq", voiceRequest);
			}
			if (module != null) {
				data.putSerializable("moduleModel", module);
			}
			if (videoRecordedFile != null) {
				data.putString("videoRecordedFile", videoRecordedFile);
			}
			if (defaultId != null) {
				data.putString("defaultId", defaultId);
			}
			if (configId != null) {
				data.putString("configId", configId);
			}
			intent.putExtras(data);
			return intent;
		}
	}

	/**
	 * Looks up the MediaStore row whose DATA column equals the file's absolute path. For id 42, it
	 * returns EXTERNAL_CONTENT_URI with "42" appended. With no row, an existing file is inserted
	 * and the new Uri is returned, while a missing file gives null.
	 */
	public static Uri findOrInsertVideoUri(Context context, File videoFile) {
		String filePath = videoFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] {
						MediaStore.Video.Media._ID
				},
				MediaStore.Video.Media.DATA + "=? ",
				new String[] {
						filePath
				}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			if (videoFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Video.Media.DATA, filePath);
				return context.getContentResolver().insert(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						values);
			} else {
				return null;
			}
		}
	}

	/**
	 * Single-column projection used by getVideoId.
	 */
	private static final String[] idProjection =
			new String[] {MediaStore.Video.Media._ID};
}
