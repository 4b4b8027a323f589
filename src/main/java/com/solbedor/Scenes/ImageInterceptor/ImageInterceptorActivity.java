/*
 * Runs a camera screen that collects images into a horizontal list, adding them from the camera or
 * from a system picker, then hands them back to the caller or on to a quality dialog. onCreate
 * reads its setup from the intent extras, and most other methods depend on the module, storage,
 * adapter and controller it builds. A sensor listener writes the shared orientation index (1 to
 * 4). Capture rotation, control rotation, snackbar placement and the list placeholder all read
 * that index. Permission prompts, picker results and editor results come back through request
 * codes and decide whether the camera starts or the activity is recreated.
 */
package com.solbedor.Scenes.ImageInterceptor;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.SnackbarManager;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.R;
import com.solbedor.Scenes.DocumentDetector.DocumentDetectorActivity;
import com.solbedor.Scenes.ImageInterceptor.Customizer.CustomizerActivity;
import com.solbedor.Scenes.ImageInterceptor.preview.ScalingTask;
import com.solbedor.Scenes.ImageInterceptor.preview.adapter.FileResolver;
import com.solbedor.Scenes.ImageInterceptor.preview.adapter.ImageListAdapter;
import com.solbedor.Scenes.ImageInterceptor.preview.adapter.ImageListView;
import com.solbedor.Scenes.ImageInterceptor.preview.adapter.ScalingBounds;
import com.solbedor.Scenes.ImageInterceptor.preview.adapter.ScalingItemProvider;
import com.solbedor.Scenes.ImageInterceptor.preview.holder.ScalingItemHolder;
import com.solbedor.Scenes.ImageInterceptor.preview.holder.ScalingItemListener;
import com.solbedor.Scenes.ImageInterceptor.Utils.Recycler.ItemTouchHelper.ItemTouchCallback;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.Settings.ScalingPreferences;
import com.solbedor.Scenes.Settings.SettingsFragment;
import com.solbedor.Utils.Base.BaseBundleSenderActivity;
import com.solbedor.Utils.Base.camera.CameraBaseActivity;
import com.solbedor.Utils.Design.animation.FadeHelper;
import com.solbedor.Utils.Design.animation.util.AnimatorUtils;
import com.solbedor.Utils.Design.animation.effects.ToggleAnimator;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.MediaUriUtils;
import com.solbedor.Utils.ScreenUtils;
import com.solbedor.Utils.StoredImageLists;
import com.solbedor.Utils.StoredImageModel;

import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageInterceptorActivity<V extends ImageInterceptorViewHolder, C extends FlashControlPresenter>
		extends CameraBaseActivity<V, C>
		implements ScalingView, com.solbedor.Scenes.ImageInterceptor.preview.adapter.ScalingView, FileResolver, ScalingItemListener, ToggleAnimator.ToggleCallback, ToggleAnimator.SlideCallback, ScalingItemProvider, ImageListView,
				FlashControlPresenter.FlashListener {

	/**
	 * Created in onCreate with the module id. Until then it is null, and loadStoredImages and the
	 * capture and picker paths dereference it.
	 */
	@Nullable
	protected ImageStorage imageStorage;

	private String configId;
	private ModuleModel module;
	private String defaultFormId;
	/**
	 * Stays -1 until restoreFromBundle reads it. The value 100 drops the location requirement,
	 * switches the accept icon and picks the returning controller.
	 */
	private int type = -1;
	/**
	 * With no "max" extra there is no real cap. Both openImagePicker and onCapturePressed compare
	 * the adapter's image count with this value.
	 */
	private int maxPictures = Integer.MAX_VALUE;
	/**
	 * The default of -1 means any count passes the checks in setCounterText and submitImages.
	 */
	protected int minPictures = -1;

	protected ImageListAdapter imagesAdapter;
	protected ScalingItemHolder cameraPreview;
	/**
	 * Guards onCapturePressed against a second capture. onTakePictureRequested sets it and
	 * onPictureSaved clears it.
	 */
	protected boolean capturing = false;
	protected boolean landscape = false;
	protected boolean missingModel = false;
	/**
	 * While true, startCameraIfAllowed does nothing. The picker load callback clears it and then
	 * starts the camera.
	 */
	protected boolean loadingImages;
	private ScalingPresenterApi imageController;
	private ToggleAnimator bottomBarAnimator;
	/**
	 * onResume sets it. While it is set, moveSnackbarHolder and animateEmptyClipboardText do
	 * nothing.
	 */
	private boolean suppressAnimations;
	private List<RelativeLayout> snackbarContainers;
	/**
	 * Index values come from computeRotationIndex: 1 for 315–45 degrees, 4 for 45–135, 2 for
	 * 135–225 and 3 for 225–315.
	 */
	protected int orientation = 1; //Portrait is the default orientation.
	/**
	 * Set when the picker is launched. onResume passes it to the fade-out and then clears it.
	 */
	private boolean pickerPending;
	private OrientationEventListener orientationListener;
	private QualityPickerDialog qualityDialog;
	private ScalingPreferences settingsPresenter;
	private boolean fromDocument;
	private boolean bundleSharing;
	/**
	 * Set after a request that asked for location alone. isCameraPermissionMissing then stops
	 * reporting the missing location, so the prompt is not repeated.
	 */
	private boolean locationPermissionRequested;

	@SuppressWarnings("ConstantConditions")
	@TargetApi(23)
	private void requestCameraAndLocationPermissions() {
		// Builds a single request under code 19, which onRequestPermissionsResult handles.
		// Location is never asked for when type is 100, and nothing is requested when both
		// permissions are already granted.
		boolean needsCameraPermission =
				ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
		boolean needsLocationPermission =
				(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && type != 100;
		String[] permissionsToRequest = null;
		if (needsCameraPermission && needsLocationPermission) {
			permissionsToRequest = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
		} else if (needsCameraPermission) {
			permissionsToRequest = new String[]{Manifest.permission.CAMERA};
			permissionOverlayShown = true;
		} else if (needsLocationPermission) {
			permissionsToRequest = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
			locationPermissionRequested = true;
		}
		if (permissionsToRequest != null) {
			// Camera and location go out together when both are missing. Only the
			// single-permission branches set their follow-up flags.
			ActivityCompat.requestPermissions(this, permissionsToRequest, 19);
		}
	}

	@TargetApi(23)
	private boolean requestStoragePermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 17);
			return false;
		}
		return true;
	}

	private void updateEmptyClipboardText() {
		// Posted to the UI thread. Orientations 1 and 2 get the one-line message, 3 and 4 get the
		// two-line one, and any other value leaves the text as it is.
		runOnUiThread(() -> {
			if (!suppressAnimations) {
				switch (orientation) {
					case 1:
					case 2:
						viewHolder.getEmptyClipboardText().setLines(1);
						viewHolder.getEmptyClipboardText().setText(getString(R.string.image_clipboard_empty_message_1_line));
						break;
					case 3:
					case 4:
						viewHolder.getEmptyClipboardText().setLines(2);
						viewHolder.getEmptyClipboardText().setText(getString(R.string.image_clipboard_empty_message_2_lines));
						break;
				}
			} else {
				suppressAnimations = false; //The first update after resuming only clears the flag.
			}
		});

	}

	private void animateEmptyClipboardText() {
		// This is the end action of the fade, so the text and line count change while the label is
		// faded out and then fade back in.
		if (viewHolder.getEmptyClipboardText().getVisibility() == View.VISIBLE && !suppressAnimations) {
			AnimatorUtils.fadeThenReverse(viewHolder.getEmptyClipboardText(), false, 250, 20, 1f, this::updateEmptyClipboardText).start();
		}
	}

	/**
	 * Both module and imageStorage must already be set, because this lists the models stored under
	 * the module id.
	 */
	private ArrayList<StoredImageModel> loadStoredImages() {
		return imageStorage.listModels(module.id);
	}

	@NonNull
	private ScalingBounds createPreviewSizeProvider() {
		// Both bounds are computed on every call, so they follow the current layout. A zero size
		// before layout becomes Integer.MAX_VALUE.
		return new ScalingBounds() {

			@Override
			public int getMinimum() {
				// For example, a list height of 300 with a margin of 20 gives 300 - 40 = 260.
				int edge = getResources().getDimensionPixelSize(R.dimen.interceptor_preview_margin);
				int size = viewHolder.getImageList().getHeight() - edge * 2;
				return size <= 0 ? Integer.MAX_VALUE : size;
			}

			@Override
			public int getMaximum() {
				// For example, a decor width of 1080 gives (int) 432.0 = 432.
				int size = (int) (getWindow().getDecorView().getWidth() * 0.4f);
				return size <= 0 ? Integer.MAX_VALUE : size;
			}
		};
	}

	private OrientationEventListener createOrientationListener() {
		// Converts each sensor reading to an index and rotates the preview only when the index
		// changes. Readings that stay inside one 90-degree band cause no work. For example, 100
		// degrees gives index 4.
		return new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN) {
					return;
				}
				int oldOrientation = ImageInterceptorActivity.this.orientation; //Save the old orientation to check for changes.
				ImageInterceptorActivity.this.orientation = computeRotationIndex(orientation); //Update the orientation state variable.
				if (oldOrientation != ImageInterceptorActivity.this.orientation) { //Was there any change in orientation?
					// cameraPreview is created at the end of onCreate, and the listener is only
					// enabled from onResume, so it exists by the time this runs.
					cameraPreview.rotateTo(ImageInterceptorActivity.this.orientation);
				}
			}
		};
	}

	/**
	 * Vertical travel for the bottom bar toggle. Tablets never move it. Full travel is the preview
	 * height. Partial travel is half the difference from the capture button's height, minus a
	 * margin. For example, heights of 200 and 100 with a margin of 8 give 42.
	 */
	private int getBottomBarOffset(boolean travelsWholeTravelAmount) {
		if (isTabletLayout()) {
			return 0;
		}
		int previewHeight = viewHolder.getBottomBarHelperLayout().getHeight();
		if (travelsWholeTravelAmount) {
			return previewHeight;
		} else {
			int margin = (int) getResources().getDimension(R.dimen.small_margin);
			int captureButtonHeight = viewHolder.getCaptureButton().getHeight();
			return ((previewHeight - captureButtonHeight) / 2) - margin;
		}
	}

	private ArrayList<StoredImageModel> getInitialImages() {
		// "currImgs" extras win when they are present and not empty. Otherwise the images stored
		// for the module are used.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ArrayList<StoredImageModel> startingImages = bundle.getParcelableArrayList("currImgs");
			if (startingImages == null || startingImages.isEmpty()) {
				return loadStoredImages();
			} else {
				return startingImages;
			}
		} else {
			return loadStoredImages();
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") //We do version checks.
	private void updateToggleBackgrounds(boolean slideUp) {
		// slideUp true sets the translucent black background and the light button background.
		// false restores both rounded drawables. Before Jelly Bean, the same drawables go through
		// setBackgroundDrawable.
		if (slideUp) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				viewHolder.getToggleBackground().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.blackWith40Alpha));
				viewHolder.getToggleContainer().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rectangle_clickable_button_background_light));
			} else {
				viewHolder.getToggleBackground().setBackground(ContextCompat.getDrawable(this, R.color.blackWith40Alpha));
				viewHolder.getToggleContainer().setBackground(ContextCompat.getDrawable(this, R.drawable.rectangle_clickable_button_background_light));
			}
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				viewHolder.getToggleBackground().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.toggle_recycler_rounded_background));
				viewHolder.getToggleContainer().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.toggle_recycler_rounded_clickable_background));
			} else {
				viewHolder.getToggleBackground().setBackground(ContextCompat.getDrawable(this, R.drawable.toggle_recycler_rounded_background));
				viewHolder.getToggleContainer().setBackground(ContextCompat.getDrawable(this, R.drawable.toggle_recycler_rounded_clickable_background));
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setupLayoutListeners() {
		// Insertion order matters: moveSnackbarHolder picks a container by position in this list.
		snackbarContainers = new ArrayList<>();
		snackbarContainers.add(viewHolder.getPortraitNormalSnackbarContainer());
		snackbarContainers.add(viewHolder.getPortraitInvertedSnackbarContainer());
		snackbarContainers.add(viewHolder.getLandscapeNormalSnackbarContainer());
		snackbarContainers.add(viewHolder.getLandscapeInvertedSnackbarContainer());
		// One-shot listener that removes itself on the first layout. It then sizes both landscape
		// containers to a square whose side is the shorter screen dimension. For example, a
		// 1080x1920 screen gives 1080.
		viewHolder.getPortraitNormalSnackbarContainer().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("ConstantConditions")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					viewHolder.getPortraitNormalSnackbarContainer().getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					viewHolder.getPortraitNormalSnackbarContainer().getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				int targetCircularViewSize = ScreenUtils.getScreenSize(ImageInterceptorActivity.this)[0];
				int screenHeight = ScreenUtils.getScreenSize(ImageInterceptorActivity.this)[1];
				if (targetCircularViewSize > screenHeight) {
					targetCircularViewSize = screenHeight;
				}
				setViewSquare(viewHolder.getLandscapeNormalSnackbarContainer(), targetCircularViewSize);
				setViewSquare(viewHolder.getLandscapeInvertedSnackbarContainer(), targetCircularViewSize);
			}
		});
	}

	private void openImagePicker(boolean animate) {
		// The cap is checked first, so the picker never opens once the list is full.
		if (imagesAdapter.getImages().size() < maxPictures) {
			Intent intent;
			// From API 19, ACTION_OPEN_DOCUMENT allows several images and asks for a persistable
			// grant, which handlePickerResult takes on document URIs. Older versions use
			// ACTION_GET_CONTENT, which returns a single image.
			if (Build.VERSION.SDK_INT >= 19) {
				intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			} else {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
			}
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setType("image/*");
			PackageManager packageManager = getPackageManager();
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

			// Checking for a handler first avoids starting an intent that nothing can resolve. In
			// that case an error is shown instead.
			if (list.size() > 0) {
				// Request code 11 brings the result back to onActivityResult, which then calls
				// handlePickerResult.
				pickerPending = true;
				if (animate) {
					Intent finalIntent = intent;
					animateAndRun(() -> startActivityForResult(finalIntent, 11), true);
				} else {
					startActivityForResult(intent, 11);
				}
			} else {
				showErrorRes(R.string.no_image_pick_app);
			}

		} else {
			showToastRes(R.string.max_pictures_count_reached);
		}
	}

	private boolean isTabletLayout() {
		// True for the large and xlarge screen-size buckets. This decides the landscape layout and
		// zero travel for the bottom bar.
		return ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	private void setupAcceptButton() {
		viewHolder.getAcceptButton().setOnClickListener(v -> {
			// The static sendingInProgress flag blocks submitting while an upload is running. The
			// user sees an error instead.
			if (!BaseBundleSenderActivity.sendingInProgress) {
				submitImages(false);
			} else {
				showErrorRes(R.string.force_update_message);
			}
		});
	}

	private void setupCaptureButton() {
		viewHolder.getCaptureButton().setOnClickListener(v -> onCapturePressed());
	}

	private void setupGalleryButton() {
		viewHolder.getGalleryButton().setOnClickListener(v -> {
			// From API 23, the picker opens here only if storage access is already granted.
			// Otherwise onRequestPermissionsResult opens it once the user grants it.
			if (Build.VERSION.SDK_INT >= 23) {
				boolean hasPermission = requestStoragePermission();
				if (hasPermission) {
					openImagePicker(true);
				}
			} else {
				openImagePicker(true);
			}
		});
	}

	private void moveSnackbarHolder(int newOrientation) {
		if (!suppressAnimations) {
			int rowIndex = 0;
			// A value outside 1–4 keeps rowIndex at 0, which is the portrait-normal container.
			switch (newOrientation) {
				case 1:
					rowIndex = 0;
					break;
				case 2:
					rowIndex = 1;
					break;
				case 3:
					rowIndex = 2;
					break;
				case 4:
					rowIndex = 3;
					break;
			}
			((RelativeLayout) viewHolder.getSnackbarHolder().getParent()).setVisibility(View.INVISIBLE);
			((RelativeLayout) viewHolder.getSnackbarHolder().getParent()).removeView(viewHolder.getSnackbarHolder());
			// rowIndex is orientation minus one and indexes snackbarContainers. The list order built
			// in setupLayoutListeners (portrait normal, portrait inverted, landscape normal,
			// landscape inverted) must stay in step with this mapping.
			snackbarContainers.get(rowIndex).addView(viewHolder.getSnackbarHolder());
			((RelativeLayout) viewHolder.getSnackbarHolder().getParent()).setVisibility(View.VISIBLE);
			// Dismisses any visible snackbar, which would still be laid out for the old
			// orientation.
			SnackbarManager.dismiss();
		}
	}

	private void checkLocationPermission() {
		// Does nothing unless the permission is granted. When it is granted, it clears the request
		// flag and starts location updates.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationPermissionRequested = false;
			startLocationUpdates();
		}
	}

	private void animateCounter(int value) {
		// The count changes in the middle of the fade, through the callback, so the number
		// switches while the text is faded out.
		AnimatorUtils.fadeThenReverse(viewHolder.getImageCountText(), false, 300, 50, 1f, () -> setCounterText(value)).start();
	}

	private void setupToggleButton() {
		viewHolder.getToggleContainer().setOnClickListener(v -> {
			// A visible list is collapsed with the partial offset and a hidden one is expanded
			// with the full offset, as getBottomBarOffset computes.
			if (viewHolder.getImageList().getVisibility() == View.VISIBLE) {
				bottomBarAnimator.collapse(viewHolder.getImageListContainer(), viewHolder.getToggleIcon(), viewHolder.getBottomBarHelperLayout(), getBottomBarOffset(false), viewHolder.getEmptyClipboardText());
			} else {
				bottomBarAnimator.expand(viewHolder.getImageListContainer(), viewHolder.getToggleIcon(), viewHolder.getBottomBarHelperLayout(), getBottomBarOffset(true), viewHolder.getEmptyClipboardText());
			}
		});
	}

	private void setCounterText(int value) {
		// For example, with a minimum of 3, two images show in red and three in the normal color.
		// With the default of -1, every count uses the normal color.
		if (value >= minPictures) {
			viewHolder.getImageCountText().setTextColor(ContextCompat.getColor(this, R.color.textPrimaryDarkBackground));
		} else {
			viewHolder.getImageCountText().setTextColor(ContextCompat.getColor(this, R.color.materialRed));
		}
		viewHolder.getImageCountText().setText(Integer.toString(value));
	}

	private void updateAcceptButtonIcon() {
		if (type == 100) {
			viewHolder.getAcceptButton().setImageResource(R.drawable.ic_done_white_24dp);
		} else {
			viewHolder.getAcceptButton().setImageResource(R.drawable.ic_send_white_24dp);
		}
	}

	private void initPresenters() {
		// cameraPreview receives the rotation calls from the orientation listener and from
		// onStateUpdate. bottomBarAnimator drives the toggle in setupToggleButton.
		cameraPreview = new ScalingItemHolder(viewHolder.getCaptureIcon(), this);
		bottomBarAnimator = new ToggleAnimator(this, this);
	}

	private void initSettingsPresenter() {
		settingsPresenter = new ScalingPreferences(this);
	}

	private void startOrientationTracking() {
		// The listener is created only once, and creating it resets orientation to portrait. Later
		// resumes just enable the existing listener.
		if (orientationListener == null) {
			Point size = new Point();
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			//noinspection ConstantConditions
			windowManager.getDefaultDisplay().getSize(size);
			orientation = 1;
			orientationListener = createOrientationListener();
			resumeOrientationTracking();
		} else {
			resumeOrientationTracking();
		}
	}

	private void showStoragePermissionDeniedDialog() {
		// Shown when storage access is denied. The positive button opens the app settings with
		// request code 1, and onActivityResult then reopens the picker.
		if (!isFinishing() && isActivityResumed()) {
			progressDialog =
					new MaterialDialog.Builder(this).title(R.string.storage_denied_dialog_title)
							.content(R.string.storage_denied_dialog_content)
							.cancelable(true)
							.positiveText(R.string.permissions_denied_dialog_positive)
							.onPositive((dialog, which) -> {
								if (!isFinishing() && isActivityResumed()) {
									dialog.dismiss();
									SettingsFragment.openAppSettingsForResult(this, 1);
								}
							})
							.negativeText(R.string.dialog_cancel)
							.onNegative((dialog, which) -> {
								if (!isFinishing() && isActivityResumed()) {
									dialog.dismiss();
								}
							})
							.build();

			progressDialog.show();
		}
	}

	private void showUnknownErrorDialog() {
		// Cannot be cancelled. Its only button finishes the activity, which is the way out when
		// onCreate found no module.
		if (!isFinishing() && isActivityResumed()) {
			progressDialog =
					new MaterialDialog.Builder(this).title(R.string.dialog_warning_title)
							.content(R.string.unknown_error_dialog_content)
							.cancelable(false)
							.positiveText(R.string.dialog_positive)
							.onPositive((dialog, which) -> {
								if (!isFinishing() && isActivityResumed()) {
									dialog.dismiss();
									finish();
								}
							})
							.build();
			progressDialog.show();
		}
	}

	/**
	 * The image count text is hidden while the add indicator animates, and it reappears 750 ms
	 * later.
	 */
	private void revealCounter() {
		if (viewHolder.getAddIndicatorIcon().getVisibility() == View.VISIBLE) {
			Animator iconAnimator = AnimatorUtils.fadeThenReverse(viewHolder.getAddIndicatorIcon(), true, 200, 350, 1f, null);
			viewHolder.getImageCountText().setVisibility(View.INVISIBLE);
			new Handler().postDelayed(() -> viewHolder.getImageCountText().setVisibility(View.VISIBLE), 750);
			iconAnimator.start();
		}
	}

	private void animateBottomBarIn() {
		// Fades the camera-initializing hiding view over 350 ms when a capture starts.
		Animator animator = AnimatorUtils.fadeInOut(viewHolder.getCameraInitializingHidingView());
		animator.setDuration(350);
		animator.start();
	}

	@Override
	public void onImageClicked(int position) {
		// A non-zero footer count blocks editing, which is the same rule submitImages applies.
		if (imagesAdapter.getFooterCount() > 0) {
			showDialogRes(R.string.document_action_blocked);
			return;
		}
		// Opens the editor at the clicked position with the module, config and form data. Its
		// result, under code 7, carries the edited list as "newData".
		CustomizerActivity.IntentBuilder intentBuilder =
				new CustomizerActivity.IntentBuilder(this, type, imagesAdapter.getImages(), position);
		if (getLocation() != null) {
			intentBuilder.setLocation(getLocation());
		}
		intentBuilder.setModuleId(module.id);
		intentBuilder.setModuleLabel(module.label);
		intentBuilder.setModuleType(module.type);
		intentBuilder.setConfigId(configId);
		intentBuilder.setDefaultFormId(defaultFormId);
		intentBuilder.setBundleSharing(bundleSharing);
		if (this instanceof DocumentDetectorActivity) {
			intentBuilder.setFromDocument(true);
			intentBuilder.setDocumentMode(true);
		}
		FadeHelper.fadeIn(this, viewHolder.getCameraInitializingHidingView(), viewHolder.getLoadingTextView(), () -> startActivityForResult(intentBuilder.build(), 7), true);
	}

	protected void submitImages(boolean pendingAnimation) {
		// Checks run in this order. An empty or null list returns at once through showImages. Too
		// few images show a snackbar, and footers block. Otherwise the quality dialog opens when
		// scaling is on and the images are not from a document, and without it the images go
		// straight to onSizesSelected. For example, a minimum of 3 with 2 images only shows the
		// snackbar.
		ArrayList<StoredImageModel> images = imagesAdapter.getImages();
		if (images != null && images.size() != 0) {
			if (images.size() < minPictures) {
				showSnackbar(getResources().getString(R.string.min_pictures_count_not_reached, String.valueOf(minPictures)));
			} else {
				if (imagesAdapter.getFooterCount() > 0) {
					showDialogRes(R.string.document_action_blocked);
				} else {
					if (settingsPresenter.getScalingState() && !fromDocument) {
						confirmImages(images, pendingAnimation);
					} else {
						onSizesSelected(images);
					}
				}
			}
		} else {
			showImages(images);
		}
	}

	@Override
	public void onTakePictureRequested() {
		// The capture button stays disabled until addImage enables it again. That happens even
		// when the capture fails and the model is null.
		capturing = true;
		viewHolder.getCaptureButton().setEnabled(false);
		applyToggleState();
		animateBottomBarIn();
		// Scrolls to the end so the placeholder added by applyToggleState is visible.
		viewHolder.getImageList().smoothScrollToPosition(imagesAdapter.getItemCount());
	}

	protected void onOrientationSettled(final int orientation) {
		// Both steps depend on the settled orientation index and are skipped while
		// suppressAnimations is set.
		moveSnackbarHolder(orientation);
		updateEmptyClipboardText();
	}

	@Override
	public void onImagesUpdated() {
		// The accept button is shown again whenever the list changes.
		viewHolder.getAcceptButton().setVisibility(View.VISIBLE);
		imagesAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onSuccessDialogDismissed() {
		openMainScreen();
	}

	@Override
	protected void requestCameraPermission() {
		requestCameraAndLocationPermissions();
	}

	@Override
	protected boolean isCameraPermissionMissing() {
		// If location is not needed, checkLocationPermission runs here as a side effect and starts
		// location updates. For example, with camera granted, location denied and no earlier
		// location-only request, this returns true. Once a location-only request has set the flag,
		// it returns false.
		boolean needsCameraPermission = true;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			needsCameraPermission = false;
		}
		boolean needsLocationPermission = true;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || type == 100) {
			needsLocationPermission = false;
		}
		if (!needsLocationPermission) {
			checkLocationPermission();
		}
		return needsCameraPermission || (needsLocationPermission && !locationPermissionRequested);
	}

	@Override
	protected int getLayoutResId() {
		int layoutId;
		// The landscape layout is used only on a tablet held in landscape, and the orientation is
		// then locked to match. The landscape field later decides whether onSlideEnd restyles the
		// capture button.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isTabletLayout()) {
			//Set the preferred orientation to horizontal.
			layoutId = R.layout.activity_image_interceptor_land;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			landscape = true;
		} else {
			//Set the preferred orientation to vertical.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			landscape = false;
			layoutId = R.layout.activity_image_interceptor;
		}
		return layoutId;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initPresenter() {
		// The presenter is created as FlashControlPresenter and cast to C, so a subclass using a
		// different C has to override this method.
		presenter = (C) new FlashControlPresenter<>(this, this);
		presenter.start(this, viewHolder);
	}

	@Override
	protected void setupClickListeners() {
		// The base class listeners are set first, then the four buttons of this screen.
		super.setupClickListeners();
		setupCaptureButton();
		setupGalleryButton();
		setupToggleButton();
		setupAcceptButton();
	}

	@Override
	public void hideProgress() {
		// Assumes confirmImages has already created qualityDialog.
		if (!isFinishing() && isActivityResumed()) {
			qualityDialog.dismissDialog();
		}
	}

	@Override
	protected void startCameraIfAllowed() {
		// Skipped while picked images are loading. The load callback calls this again once
		// loadingImages is cleared.
		if (!loadingImages) {
			super.startCameraIfAllowed();
		}
	}

	@Override
	public void setSettingsEnabled(boolean isEnabled) {
		settingsPresenter.setScalingState(isEnabled);
	}

	protected void pauseOrientationTracking() {
		// Turns off sensor callbacks while paused. onResume turns them back on through
		// startOrientationTracking.
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	@Override
	public String getUploadDescription() {
		return module.label;
	}

	protected void resumeOrientationTracking() {
		// Enabled only when the sensor can report orientation. Otherwise orientation stays at its
		// last value.
		if (orientationListener != null && orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-enables error reporting before any result is handled.
		if (presenter != null) {
			presenter.setReportErrors(true);
		}
		// An editor result replaces the list and the counter, then recreates the activity and
		// skips the base handler. The replaced list reaches the new instance through
		// onSaveInstanceState.
		if (requestCode == 7 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				ArrayList<StoredImageModel> images = bundle.getParcelableArrayList("newData");
				imagesAdapter.setImages(images);
				setProgressValue(imagesAdapter.getImages().size());
			}
			recreate();
			return;
		}
		if (requestCode == 11) {
			// A cancelled pick also recreates the activity, and nothing is added to the list.
			if (resultCode != RESULT_OK) { //No images were selected
				recreate();
				return;
			}
			handlePickerResult(data);
		} else {
			// Reopens the picker without the fade after the user returns from the
			// storage-permission settings opened with request code 1.
			if (requestCode == 1) { //Returning from the app settings screen opened for the storage permission.
				openImagePicker(false);
				return;
			}
			// For request code 43, refreshes the permission overlay and checks location, then
			// passes the result on to the base class.
			if (requestCode == 43) {
				updatePermissionOverlay();
				checkLocationPermission();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// When configId is "0", the images go straight back to the caller without the minimum or
		// scaling checks.
		if ("0".equals(configId)) {
			showImages(imagesAdapter.getImages());
			return;
		}
		// Otherwise back behaves like accept, but with the pending-animation flag set.
		if (!BaseBundleSenderActivity.sendingInProgress) {
			submitImages(true);
		} else {
			showErrorRes(R.string.force_update_message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each later step depends on the restored extras, so a missing module stops here.
		// missingModel then makes onResume return early.
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (!restoreFromBundle(bundle)) {
			missingModel = true;
			showUnknownErrorDialog();
			return;
		}
		updateAcceptButtonIcon();
		// Must come before the images are loaded, because loadStoredImages reads imageStorage.
		imageStorage = new ImageStorage(this, null, module.id);

		ArrayList<StoredImageModel> images;
		if (savedInstanceState == null) {
			images = getInitialImages();
		} else {
			images = getImagesFromBundle(savedInstanceState);
		}

		if (type == 100) { //Camera only does not require the location services to be active.
			setLocationRequired(false);
		}
		// The adapter is created here, and the controller built next works with the same storage.
		setupRecycler(images);

		setupLayoutListeners();
		createImageController(new FileSaver(this, configId, defaultFormId, module.id));
		initSettingsPresenter();
		// Gives the controller the starting list once the settings presenter exists.
		imageController.onImagesChanged(images);

		// Runs last, so cameraPreview exists before onResume enables the orientation listener.
		initPresenters();
	}

	@Override
	protected void onDestroy() {
		// Clears the flag so a stale picker state is not carried over.
		pickerPending = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware camera key follows the same path as the on-screen capture button.
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			onCapturePressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		pauseOrientationTracking();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 17 is the storage request. A grant opens the picker without the fade, and a denial
		// shows the settings dialog. The BadTokenException catch covers a window that is already
		// gone.
		if (requestCode == 17) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openImagePicker(false);
			} else {
				try {
					showStoragePermissionDeniedDialog();
				} catch (WindowManager.BadTokenException exception) {
					exception.printStackTrace();
				}
			}
		} else if (requestCode == 19) {
			// Code 19 may carry the camera permission, the location permission or both. Each
			// result is matched to its permission by index.
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				switch (permission) {
					case Manifest.permission.CAMERA:
						if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							// A camera grant hides the overlay and starts the camera, which still
							// waits while images are loading.
							setPermissionOverlayVisible(false);
							startCameraIfAllowed();
						} else {
							setPermissionOverlayVisible(true);
						}
						break;
					case Manifest.permission.ACCESS_FINE_LOCATION:
						if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							locationPermissionRequested = false;
							startLocationUpdates();
						}
						break;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Nothing below is initialized when onCreate stopped early.
		if (missingModel) return;

		// The first updateEmptyClipboardText after resuming only clears this flag, and
		// moveSnackbarHolder does nothing while it is set.
		suppressAnimations = true;
		startOrientationTracking();

		// Fades out the hiding view that was shown before the picker or editor opened.
		if (viewHolder.getHidingView().getVisibility() == View.VISIBLE) {
			FadeHelper.fadeOut(viewHolder.getHidingView(), viewHolder.getLoadingTextView(), pickerPending);
			pickerPending = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imagesAdapter != null) {
			// Saved under "data", which getImagesFromBundle reads back in onCreate.
			outState.putParcelableArrayList("data", imagesAdapter.getImages());
		}
	}

	@Override
	public void showProgress(final int measuredValue) {
		// May be called off the UI thread, so the dialog update is posted to it.
		runOnUiThread(() -> qualityDialog.updateProgress(measuredValue));
	}

	@NonNull
	protected MediaUriUtils.LoadCallback<List<StoredImageModel>> createImageLoadCallback() {
		// onLoadStart shows a progress dialog. onLoadResult closes it, adds each model without
		// animation and reports an error for each null entry. It then updates the counter, scrolls
		// to the end, clears loadingImages and starts the camera.
		return new MediaUriUtils.LoadCallback<List<StoredImageModel>>() {
			@Override
			public void onLoadStart() {
				if (!isFinishing() && isActivityResumed()) {
					progressDialog = MediaUriUtils.createProgressDialog(ImageInterceptorActivity.this);
					progressDialog.show();
				}
			}

			@Override
			public void onLoadResult(List<StoredImageModel> models) {
				//Dismiss progress dialog.
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && isActivityResumed()) {
					progressDialog.dismiss();
				}

				for (StoredImageModel model : models) {
					// A null model is a URI that could not be read. It is skipped, so one bad pick
					// does not drop the rest.
					if (model == null) {
						showErrorRes(R.string.content_uri_invalid);
						continue;
					}
					imagesAdapter.addImage(model, false);
				}
				setProgressValue(imagesAdapter.getImages().size());
				viewHolder.getImageList().smoothScrollToPosition(imagesAdapter.getItemCount());
				loadingImages = false;
				startCameraIfAllowed();
			}
		};
	}

	@Override
	public void onToggleStart(final boolean reveal) {
		// A reveal swaps to the translucent backgrounds and shows the list at the start. A hide
		// only blocks taps until onToggleEnd.
		runOnUiThread(() -> {
			if (reveal) {
				updateToggleBackgrounds(reveal);
				viewHolder.getImageList().setVisibility(View.VISIBLE);
			} else {
				viewHolder.getToggleContainer().setClickable(false);
			}
		});
	}

	@Override
	public String getUploadTitle() {
		return module.id;
	}

	@Override
	public void setLoading(boolean loading) {
		// true shows the empty-clipboard label and false removes it from layout.
		if (loading) {
			viewHolder.getEmptyClipboardText().setVisibility(View.VISIBLE);
		} else {
			viewHolder.getEmptyClipboardText().setVisibility(View.GONE);
		}
	}

	@Override
	protected void setSendingState(boolean idle) {
		// Keeps the screen on while a send is not idle.
		viewHolder.getCameraView().setKeepScreenOn(!idle);
	}

	@Override
	public void onStateUpdate(final int newOrientation) {
		// Runs only while the screen is active. The inner post queues the rotation after the outer
		// block, which starts the label fade first.
		if (ScreenUtils.isScreenActive(ImageInterceptorActivity.this)) {
			runOnUiThread(() -> {
				runOnUiThread(() -> {
					// The control views are rotated by the inverse angle, then the preview is set
					// to the current index and animated. For example, index 4 rotates them by -90.
					cameraPreview.prepareRotation(getInverseRotation(newOrientation), getControlViews());
					cameraPreview.setPosition(orientation);
					cameraPreview.startAnimations();
				});
				animateEmptyClipboardText();
			});
		}
	}

	@Override
	public void onStateStart(int oldOrientation) {
	}

	protected void openMainScreen() {
		Intent firstActivity = new Intent(this, MainScreenActivity.class);
		// Clears the task, so the main screen becomes the only activity.
		firstActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(firstActivity);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * The counter is set directly while the add indicator is visible. Otherwise it is set through
	 * a fade.
	 */
	@Override
	public void setProgressValue(int progressTo) {
		if (viewHolder.getAddIndicatorIcon().getVisibility() == View.VISIBLE) {
			setCounterText(progressTo);
		} else {
			animateCounter(progressTo);
		}
	}

	protected void applyToggleState() {
		// Landscape indices 3 and 4 add the placeholder with false, and portrait indices 1 and 2
		// with true. Any other value adds none.
		switch (orientation) {
			case 3:
			case 4:
				imagesAdapter.addPlaceholder(false);
				break;
			case 1:
			case 2:
				imagesAdapter.addPlaceholder(true);
				break;
		}
	}

	protected View[] getControlViews() {
		// The controls rotated together in onStateUpdate. The order of this array is the order
		// prepareRotation receives.
		return new View[]{viewHolder.getAcceptButton(), viewHolder.getBackButton(), viewHolder.getSwapCameraButton(), viewHolder.getFlashIcon(), viewHolder.getGalleryButton(), viewHolder.getEmptyClipboardText(), viewHolder.getImageCountText()};
	}

	protected void onCapturePressed() {
		// Ignored while finishing, while a capture is running, or before the presenter exists.
		if (!isFinishing() && !capturing && presenter != null) {
			if (imagesAdapter.getImages().size() < maxPictures) {
				// The rotation comes from the current index. For example, index 2 gives 270
				// degrees.
				presenter.takePicture(getRotationForOrientation(orientation), imageStorage);
			} else {
				showToastRes(R.string.max_pictures_count_reached);
			}
		}
	}

	@Override
	public void onSlideEnd(final boolean expanded) {
		runOnUiThread(() -> {
			// After a collapse, toggling is allowed again, the add indicator shows and the
			// portrait capture button gets the light oval. After an expand, it gets the dark oval.
			if (!expanded) {
				viewHolder.getToggleContainer().setClickable(true);
				viewHolder.getAddIndicatorIcon().setVisibility(View.VISIBLE);
				if (!landscape) {
					viewHolder.getCaptureButton().setBackgroundResource(R.drawable.oval_shape_transparent_light);
				}
			} else {
				if (!landscape) {
					viewHolder.getCaptureButton().setBackgroundResource(R.drawable.oval_shape_transparent_dark);
				}
			}
		});
	}

	@Override
	public int getListHeight() {
		// Returns -1 when the list view is missing, otherwise its current height.
		if (viewHolder.getImageList() == null) {
			return -1;
		}
		return viewHolder.getImageList().getHeight();
	}

	private ArrayList<StoredImageModel> getImagesFromBundle(Bundle savedInstanceState) {
		return savedInstanceState.getParcelableArrayList("data");
	}

	@Override
	public void onSizesSelected(ArrayList<StoredImageModel> models) {
		// Posted to the UI thread before the controller shows the images.
		runOnUiThread(() -> {
			imageController.showImages(models);
		});
	}

	@Override
	public String getConfigurationId() {
		return configId;
	}

	@Override
	public void showError() {
		showInfoRes(R.string.request_timeout);
	}

	@Override
	public String getUploadName() {
		return module.type;
	}

	@Override
	public void showInfo(String text) {
		showSnackbar(text);
	}

	@Override
	public void onToggleEnd(final boolean bottomBarHidden) {
		runOnUiThread(() -> {
			// The !bottomBarHidden branch always passes false, so the rounded backgrounds come
			// back and the list is hidden.
			if (!bottomBarHidden) {
				updateToggleBackgrounds(bottomBarHidden);
				viewHolder.getImageList().setVisibility(View.INVISIBLE);
			} else {
				viewHolder.getToggleContainer().setClickable(true);
			}
		});
	}

	@Override
	public void onSizeSelected(final int orientation) {
		// If the index matches the current one, the rotation is settled. If the device turned
		// again during the animation, the preview rotates to the newer index and this check runs
		// again.
		if (orientation == this.orientation) {
			runOnUiThread(() -> {
				if (!isFinishing()) {
					onOrientationSettled(orientation);
				}

			});
		} else {
			cameraPreview.rotateTo(this.orientation);
		}
	}

	@Override
	public void showDialogRes(int idRes) {
		showToastRes(idRes);
	}

	@Override
	public void onSlideStart(final boolean expand) {
		runOnUiThread(() -> {
			if (expand) {
				viewHolder.getToggleContainer().setClickable(false);
				viewHolder.getAddIndicatorIcon().setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void onPictureSaved(File file) {
		// Scaling of the saved file goes to a background ScalingTask. The next capture is allowed
		// straight away, but the button stays disabled until addImage runs.
		new ScalingTask(imageController, file).execute();
		capturing = false;
	}

	private void setupRecycler(ArrayList<StoredImageModel> images) {
		viewHolder.getImageList().setHasFixedSize(true);
		imagesAdapter =
				new ImageListAdapter(this, imageStorage, this, this, this, createPreviewSizeProvider(), this);
		viewHolder.getImageList().setAdapter(imagesAdapter);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		viewHolder.getImageList().setLayoutManager(layoutManager);

		// The second argument is true only when this instance is a DocumentDetectorActivity.
		ItemTouchCallback itemTouchCallback = new ItemTouchCallback(imagesAdapter, this instanceof DocumentDetectorActivity);
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
		itemTouchHelper.attachToRecyclerView(viewHolder.getImageList());

		// The counter is set from the list at once, but the adapter gets the images only after the
		// first layout, when the list height is known for the size bounds. An empty list leaves
		// the adapter unchanged.
		setProgressValue(images.size());
		viewHolder.getImageList().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					viewHolder.getImageList().getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					viewHolder.getImageList().getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				if (!images.isEmpty()) {
					imagesAdapter.setImages(images);
				}
			}
		});
		imagesAdapter.setScale(0.7518797F);
	}

	@Override
	public File resolveFile(String fileId) {
		// Files are looked up in the controller's cache by id.
		return imageController.getCachedFile(fileId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindViewHolder(V viewHolder) {
		// Finds each view by id and passes them to the builder in groups. The built holder becomes
		// viewHolder, which every other method here reads.
		ImageInterceptorViewHolder.ViewHolderBuilder builder = new ImageInterceptorViewHolder.ViewHolderBuilder<>();
		View captureButton = findViewById(R.id.capture_button);
		ImageView captureIcon = findViewById(R.id.capture_image);
		View switchButton = findViewById(R.id.swap_camera_button);
		ImageView flashButton = findViewById(R.id.toggle_flash_button);
		View galleryButton = findViewById(R.id.gallery_button);
		ImageView acceptButton = findViewById(R.id.accept_button);
		builder.withPrimaryViews(captureButton, captureIcon, switchButton, flashButton, galleryButton, acceptButton);

		ViewGroup bottomBar = findViewById(R.id.image_interceptor_bottom_bar);
		View imageListContainer = findViewById(R.id.image_interceptor_images_recycler_view_container);
		RecyclerView imageList = findViewById(R.id.image_interceptor_images_recycler_view);
		TextView defaultLabel = findViewById(R.id.images_interceptor_empty_clipboard_text);
		FrameLayout clickableContainer = findViewById(R.id.image_interceptor_toggle_container);
		View toggleBackground = findViewById(R.id.image_interceptor_toggle_background);
		ImageView arrowIcon = findViewById(R.id.image_interceptor_toggle_icon);
		ImageView addIndicatorIcon = findViewById(R.id.image_interceptor_toggle_add_indicator_image);
		TextView infoText = findViewById(R.id.image_interceptor_images_number_text);
		View helper = findViewById(R.id.image_interceptor_bottom_bar_helper_layout);
		builder.withListViews(bottomBar, imageListContainer, imageList, defaultLabel, clickableContainer, toggleBackground, arrowIcon, addIndicatorIcon, infoText, helper);

		RelativeLayout portraitNormal = findViewById(R.id.snackbar_container_orientation_portrait_normal);
		RelativeLayout portraitInverted = findViewById(R.id.snackbar_container_orientation_portrait_inverted);
		RelativeLayout landscapeNormal = findViewById(R.id.snackbar_container_orientation_landscape_normal);
		RelativeLayout landscapeInverted = findViewById(R.id.snackbar_container_orientation_landscape_inverted);
		builder.withSnackbarContainers(portraitNormal, portraitInverted, landscapeNormal, landscapeInverted);

		CameraView cameraView = findViewById(R.id.image_interceptor_camera_view);
		builder.setCameraView(cameraView);

		FocusView focusView = findViewById(R.id.image_interceptor_focus_view);
		builder.setFocusView(focusView);

		View captureViewHidder = findViewById(R.id.image_interceptor_navigation_bar_padding);
		builder.setSecondaryView(captureViewHidder);

		View centerPermissionsButtonContainer = findViewById(R.id.image_interceptor_center_permissions_denied_container);
		View centerPermissionButton = findViewById(R.id.image_interceptor_center_permissions_denied_button);
		builder.setPermissionDeniedViews(centerPermissionsButtonContainer, centerPermissionButton);

		ImageView backButton = findViewById(R.id.image_interceptor_back_button);
		builder.setBackButton(backButton);

		View initVeil = findViewById(R.id.image_interceptor_hiding_view);
		View initContainer = findViewById(R.id.image_interceptor_camera_initializing_hiding_view);
		View initText = findViewById(R.id.loading_intro_text);
		builder.setHidingViewsAndLoadingText(initVeil, initContainer, initText);

		FrameLayout snackbarHolder = findViewById(R.id.snackbar_holder);
		builder.setSnackbarHolder(snackbarHolder);

		this.viewHolder = (V) builder.build();
	}

	protected void handlePickerResult(Intent data) {
		// The camera waits until the callback clears this flag.
		loadingImages = true; //The camera is started only after the picked images are loaded.
		final MediaUriUtils.LoadCallback<List<StoredImageModel>> callback = createImageLoadCallback();

		// Several picked images arrive as ClipData, which the code reads from API 18. Otherwise
		// the single URI from getData is loaded.
		if (Build.VERSION.SDK_INT >= 18 && data.getClipData() != null) {
			ClipData clipData = data.getClipData();
			Uri[] uris = new Uri[clipData.getItemCount()];
			for (int i = 0; i < clipData.getItemCount(); i++) {
				ClipData.Item item = clipData.getItemAt(i);
				uris[i] = item.getUri();
			}

			ContentResolver resolver = this.getContentResolver();

			if (Build.VERSION.SDK_INT >= 19) {
				// Verify if we got a document URI.
				final int takeFlags = (data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
				for (Uri uri : uris) {
					if (DocumentsContract.isDocumentUri(this, uri)) {
						resolver.takePersistableUriPermission(uri, takeFlags);
					}
				}
			}

			MediaUriUtils.loadImageModels(resolver, imageStorage, callback, uris);
		} else {
			MediaUriUtils.loadImageModels(this.getContentResolver(), imageStorage, callback, data.getData());
		}
	}

	@Override
	public String getFormId() {
		return defaultFormId;
	}

	private boolean restoreFromBundle(Bundle data) {
		// The keys must match IntentBuilder.buildBundle. A missing module returns false, and so
		// does a null bundle.
		if (data != null) {
			type = data.getInt("type");
			module = (ModuleModel) data.getSerializable("controlModel");
			if (module == null) {
				return false;
			}
			configId = data.getString("configIdd", null);
			defaultFormId = data.getString("defaultFormId", null);
			// Absent limits fall back to the same defaults as the field initializers.
			maxPictures = data.getInt("max", Integer.MAX_VALUE);
			minPictures = data.getInt("min", -1);
			fromDocument = data.getBoolean("fromDocument");
			bundleSharing = data.getBoolean("bundleSharing");
			return true;
		}
		return false;
	}

	private void createImageController(FileSaver fileSaver) {
		// Type 100 gets ScalingPresenter (returns the images), and every other type gets UrlScalingPresenter (sends them).
		if (type == 100) {
			imageController = new ScalingPresenter(this, imageStorage, fileSaver);
		} else {
			imageController = new UrlScalingPresenter(this, imageStorage, fileSaver);
		}
	}

	private void animateAndRun(final Runnable runnable, boolean showLoadingText) {
		// Shows the hiding view with the optional loading text, then runs the action.
		FadeHelper.fadeIn(this, viewHolder.getHidingView(), viewHolder.getLoadingTextView(), runnable, showLoadingText);
	}

	/**
	 * The dialog is stored in qualityDialog. hideProgress, onProgress, showFileSize and
	 * showScalingResult dereference it and so rely on this having run first. Cancelling the dialog
	 * also cancels scaling.
	 */
	public void confirmImages(List<StoredImageModel> images, boolean animate) {
		if (!isFinishing() && isActivityResumed()) {
			// A negative tap stops the scaling started below as well as closing the dialog.
			int imagesCount = images.size();

			QualityPickerDialog qualityPickerDialog = new QualityPickerDialog(this, this);
			qualityPickerDialog.setNegativeListener((dialog, which) -> {
				imageController.cancelScaling();
				if (!isFinishing() && isActivityResumed()) {
					dialog.dismiss();
				}
			});
			qualityPickerDialog.setTotalCount(imagesCount);
			qualityDialog = qualityPickerDialog;
			qualityDialog.showDialog();
			// Scaling starts only after the dialog is shown, because the progress and result
			// callbacks write into it.
			imageController.startScaling(images, animate);
		}
	}

	@Override
	public void showScalingResult(StoredImageLists scalingJob, boolean showHidden) {
		// Fills each size label of the dialog from the scaling job. The description label shows
		// the actual size.
		imageController.showSizes(R.id.dialogDescription, scalingJob.getActualSize());
		imageController.showSizes(R.id.smallFilesSize, scalingJob.getSmallSize());
		imageController.showSizes(R.id.mediumFilesSize, scalingJob.getMediumSize());
		imageController.showSizes(R.id.largeFilesSize, scalingJob.getLargeSize());
		imageController.showSizes(R.id.actualFilesSize, scalingJob.getActualSize());
		qualityDialog.setScalingJob(scalingJob);
		// With no size on the module and showHidden set, "Original" is written to the module and
		// selected. That makes the check below take the selection branch.
		if (module.imageSize == null && showHidden) {
			module.imageSize = "Original";
			qualityDialog.selectSize(module.imageSize);
		}
		if (module.imageSize == null) {
			// With no size chosen, the user picks one, and the progress view appears 200 ms later
			// if the activity is still resumed.
			qualityDialog.bindClickListeners();
			new Handler().postDelayed(() -> {
				if (!isFinishing() && isActivityResumed()) {
					qualityDialog.showProgressView();
				}
			}, 200);
		} else {
			qualityDialog.selectSize(module.imageSize);
		}
	}

	@Override
	public void showFileSize(int type, double size) {
		// Assumes qualityDialog was created in confirmImages.
		qualityDialog.showFileSize(type, size);
	}

	@Override
	public void addImage(StoredImageModel model) {
		runOnUiThread(() -> {
			// A null model adds nothing, but the capture button is still enabled again, so a
			// failed capture does not lock it.
			if (model != null) {
				imagesAdapter.addImage(model, true);
				revealCounter();
				setProgressValue(imagesAdapter.getImages().size());
			}
			viewHolder.getCaptureButton().setEnabled(true);
		});
	}

	@Override
	public void showImages(ArrayList<StoredImageModel> imagesToShow) {
		// Returns the list as "pics" with the module id as "conid", then finishes without a
		// transition.
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("pics", imagesToShow);
		bundle.putString("conid", module.id);
		returnIntent.putExtras(bundle);
		setResult(RESULT_OK, returnIntent);
		finish();
		overridePendingTransition(0, 0);
	}

	private void setViewSquare(View view, int targetSize) {
		// Assumes the view sits in a RelativeLayout, because the cast needs those layout params.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.height = targetSize;
		params.width = targetSize;
		view.setLayoutParams(params);
	}

	@Override
	public void showErrorText(String errorMessage) {
		showToast(errorMessage);
	}

	@Override
	public void showErrorRes(int errorResId) {
		showInfoRes(errorResId);
	}

	private int computeRotationIndex(int orientation) {
		// For example, 300 gives 3, 100 gives 4, 200 gives 2, and 10 or 350 gives 1.
		if (orientation < 315 && orientation >= 45) {
			if (orientation >= 225) {
				return 3;
			}
			if (orientation < 135) {
				return 4;
			} else {
				return 2;
			}
		}
		return 1; //Default orientation is portrait.
	}

	public int getRotationForOrientation(int orientation) {
		// For example, index 2 gives 270, 3 gives 0, 4 gives 180, and 1 or any other value gives
		// 90.
		switch (orientation) {
			case 2:
				return 270;
			case 3:
				return 0;
			case 4:
				return 180;
			default:
				return 90;
		}
	}

	@Override
	public void onScalingDone() {

	}

	public int getInverseRotation(int orientation) {
		// For example, index 2 gives 180, 3 gives 90, 4 gives -90, and 1 or any other value gives
		// 0.
		switch (orientation) {
			case 2:
				return 180;
			case 3:
				return 90;
			case 4:
				return -90;
			default:
				return 0;
		}
	}

	@Override
	public String reportSceneTag() {
		return "Camera View";
	}

	@Override
	public void requestLocation() {
		// Type 100 never checks location.
		if (type != 100) {
			checkLocationPermission();
		}
	}

	public void onFocusModeChanged(boolean isFocused) {

	}

	/**
	 * Builds the launch intent whose extras restoreFromBundle reads. The intent always targets
	 * this class, even when the builder is created from a subclass's context.
	 */
	public static class IntentBuilder {
		protected final Context context;
		private final int type;
		@Nullable
		private ModuleModel module;
		@Nullable
		private Integer maxPictures;
		@Nullable
		private ArrayList<StoredImageModel> images;
		@Nullable
		private String defaultFormId;
		@Nullable
		private Integer minPictures;
		private boolean fromDocument;
		private String configId;
		private boolean bundleSharing;

		public IntentBuilder(Context context, int type) {
			this.context = context;
			this.type = type;
			fromDocument = false;
		}

		public IntentBuilder setModule(ModuleModel module) {
			this.module = module;
			return this;
		}

		public IntentBuilder setDefaultFormId(String defaultFormId) {
			this.defaultFormId = defaultFormId;
			return this;
		}

		public IntentBuilder setConfigId(String configId) {
			this.configId = configId;
			return this;
		}

		public IntentBuilder setMinPictures(int min) {
			// Non-positive values are ignored, so the activity keeps its default of -1.
			if (min > 0) {
				minPictures = min;
			}
			return this;
		}

		public IntentBuilder setMaxPictures(int max) {
			// Non-positive values are ignored, so the activity keeps its cap of Integer.MAX_VALUE.
			if (max > 0) {
				maxPictures = max;
			}
			return this;
		}

		public IntentBuilder setBundleSharing(boolean bundleSharing) {
			this.bundleSharing = bundleSharing;
			return this;
		}

		public IntentBuilder setImages(@NonNull ArrayList<StoredImageModel> images) {
			this.images = images;
			return this;
		}

		protected Bundle buildBundle() {
			// Only values that were set are written. type and bundleSharing are always written.
			Bundle returnBundle = new Bundle();
			returnBundle.putInt("type", type);
			if (module != null) {
				returnBundle.putSerializable("controlModel", module);
			}
			if (configId != null) {
				returnBundle.putString("configIdd", configId);
			}
			if (defaultFormId != null) {
				returnBundle.putString("defaultFormId", defaultFormId);
			}
			if (maxPictures != null) {
				returnBundle.putInt("max", maxPictures);
			}
			if (minPictures != null) {
				returnBundle.putInt("min", minPictures);
			}
			if (images != null) {
				returnBundle.putParcelableArrayList("currImgs", images);
			}
			// Written only when true. When absent, it reads back as false.
			if (fromDocument) {
				returnBundle.putBoolean("fromDocument", true);
			}
			returnBundle.putBoolean("bundleSharing", bundleSharing);
			return returnBundle;
		}

		public IntentBuilder setFromDocument(boolean fromDocument) {
			this.fromDocument = fromDocument;
			return this;
		}

		public Intent buildIntent() {
			Intent buildIntent = new Intent(context, ImageInterceptorActivity.class);
			buildIntent.putExtras(buildBundle());
			return buildIntent;
		}
	}

}
