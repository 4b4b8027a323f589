/*
 * Connects an image interceptor screen to its layout. The constructor looks up each required view
 * in the given root by resource id and stores it straight into the activity's fields, and unbind
 * later sets every one of those fields back to null. The two calls pair once per binding object,
 * and a second unbind throws. The document detector binding extends this class, runs this
 * constructor first, and ends its own unbind by calling this one.
 */
package com.solbedor.Scenes.ImageInterceptor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

/**
 * Implements the library's Unbinder contract, so callers can release the views through unbind
 * without knowing the concrete binding type.
 */
public class ImageInterceptorActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; null afterwards marks the bindings as
   * cleared.
   */
  private ImageInterceptorActivity target;

  /**
   * Must run on the main thread because it touches views. The target field is set before any
   * lookup. A missing or mistyped view aborts construction with an exception whose message names
   * the field from the description string.
   */
  @UiThread
  public ImageInterceptorActivity_ViewBinding(ImageInterceptorActivity target, View source) {
    this.target = target;

    target.cameraPreviewContainer = Utils.findRequiredViewAsType(source, R.id.cameraPreviewContainer, "field 'cameraPreviewContainer'", FrameLayout.class);
    // The field name differs from the layout id here: the recycler view is the view with id
    // imagesContainer.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.imagesContainer, "field 'recyclerView'", RecyclerView.class);
    // Plain findRequiredView is used where no specific view class is needed, so no cast check
    // applies.
    target.captureBtn = Utils.findRequiredView(source, R.id.capture_button, "field 'captureBtn'");
    target.captureImageView = Utils.findRequiredViewAsType(source, R.id.capture_image, "field 'captureImageView'", ImageView.class);
    target.swapCameraBtn = Utils.findRequiredView(source, R.id.swap_camera_button, "field 'swapCameraBtn'");
    target.toggleFlashBtn = Utils.findRequiredViewAsType(source, R.id.toggle_flash_button, "field 'toggleFlashBtn'", ImageView.class);
    target.fromStorage = Utils.findRequiredView(source, R.id.gallery_button, "field 'fromStorage'");
    target.recyclerWrapper = Utils.findRequiredViewAsType(source, R.id.recyclerWrapper, "field 'recyclerWrapper'", ViewGroup.class);
    target.recyclerViewContainer = Utils.findRequiredView(source, R.id.recycler_view_container, "field 'recyclerViewContainer'");
    target.emptyClipboardTextView = Utils.findRequiredViewAsType(source, R.id.empty_clipboard_text, "field 'emptyClipboardTextView'", TextView.class);
    target.recyclerToggleButton = Utils.findRequiredViewAsType(source, R.id.toggleRecycler, "field 'recyclerToggleButton'", FrameLayout.class);
    target.recyclerToggleBackground = Utils.findRequiredView(source, R.id.toggle_recycler_background, "field 'recyclerToggleBackground'");
    target.toggleRecyclerIV = Utils.findRequiredViewAsType(source, R.id.toggleRecyclerIV, "field 'toggleRecyclerIV'", ImageView.class);
    target.toggleRecyclerAddIndicatorImageView = Utils.findRequiredViewAsType(source, R.id.toggle_recycler_add_indicator_image, "field 'toggleRecyclerAddIndicatorImageView'", ImageView.class);
    target.imagesNumberTextView = Utils.findRequiredViewAsType(source, R.id.images_number_text, "field 'imagesNumberTextView'", TextView.class);
    target.belowCaptureBt = Utils.findRequiredView(source, R.id.belowCaptureBt, "field 'belowCaptureBt'");
    target.acceptBtn = Utils.findRequiredViewAsType(source, R.id.accept_button, "field 'acceptBtn'", ImageView.class);
    target.backBtn = Utils.findRequiredView(source, R.id.back_button, "field 'backBtn'");
    target.snapShot = Utils.findRequiredView(source, R.id.snapshot, "field 'snapShot'");
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.actionBarLayout = Utils.findRequiredViewAsType(source, R.id.image_interceptor_activity_action_bar_layout, "field 'actionBarLayout'", RelativeLayout.class);
    target.loadingTextView = Utils.findRequiredView(source, R.id.loading_intro_text, "field 'loadingTextView'");
    target.hidingView = Utils.findRequiredView(source, R.id.hiding_view, "field 'hidingView'");
    // Four snackbar containers are bound, one for each of portrait and landscape, normal and
    // inverted, and each must be a RelativeLayout.
    target.snackBarPortraitNormalContainer = Utils.findRequiredViewAsType(source, R.id.snackbar_container_orientation_portrait_normal, "field 'snackBarPortraitNormalContainer'", RelativeLayout.class);
    target.snackBarPortraitInvertedContainer = Utils.findRequiredViewAsType(source, R.id.snackbar_container_orientation_portrait_inverted, "field 'snackBarPortraitInvertedContainer'", RelativeLayout.class);
    target.snackBarLandscapeNormalContainer = Utils.findRequiredViewAsType(source, R.id.snackbar_container_orientation_landscape_normal, "field 'snackBarLandscapeNormalContainer'", RelativeLayout.class);
    target.snackBarLandscapeInvertedContainer = Utils.findRequiredViewAsType(source, R.id.snackbar_container_orientation_landscape_inverted, "field 'snackBarLandscapeInvertedContainer'", RelativeLayout.class);
    target.snackBarHolder = Utils.findRequiredViewAsType(source, R.id.snackbar_holder, "field 'snackBarHolder'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageInterceptorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Cleared before the fields so that any later call to this method sees null and throws instead
    // of clearing twice.
    this.target = null;

    // Each bound field is nulled so the activity stops referencing the views of its layout after
    // unbinding. The list matches the constructor field for field, so a field added there needs a
    // matching line here.
    target.cameraPreviewContainer = null;
    target.recyclerView = null;
    target.captureBtn = null;
    target.captureImageView = null;
    target.swapCameraBtn = null;
    target.toggleFlashBtn = null;
    target.fromStorage = null;
    target.recyclerWrapper = null;
    target.recyclerViewContainer = null;
    target.emptyClipboardTextView = null;
    target.recyclerToggleButton = null;
    target.recyclerToggleBackground = null;
    target.toggleRecyclerIV = null;
    target.toggleRecyclerAddIndicatorImageView = null;
    target.imagesNumberTextView = null;
    target.belowCaptureBt = null;
    target.acceptBtn = null;
    target.backBtn = null;
    target.snapShot = null;
    target.content = null;
    target.actionBarLayout = null;
    target.loadingTextView = null;
    target.hidingView = null;
    target.snackBarPortraitNormalContainer = null;
    target.snackBarPortraitInvertedContainer = null;
    target.snackBarLandscapeNormalContainer = null;
    target.snackBarLandscapeInvertedContainer = null;
    target.snackBarHolder = null;
  }
}
