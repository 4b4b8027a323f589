/*
 * Connects an OCR detector screen to its layout by looking up each required view in the given root
 * by resource id and writing it into the activity's fields, then nulling those fields again on
 * unbind. It stands alone rather than extending the image interceptor binding. Yet many ids repeat
 * from that binding, from the camera preview container to the snackbar holder, so the OCR layout
 * must supply them too. Construction and unbind pair once per binding object.
 */
package com.solbedor.Scenes.OCRDetector;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

/**
 * Implements Unbinder directly, so it has no parent bindings to run and its unbind clears every
 * field itself.
 */
public class OcrDetectorActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, when it becomes null to mark the bindings
   * cleared.
   */
  private OcrDetectorActivity target;

  /**
   * Must run on the main thread since it reads the view tree. If any id is missing or the view has
   * the wrong class, construction stops with an exception naming the field from its description
   * string.
   */
  @UiThread
  public OcrDetectorActivity_ViewBinding(OcrDetectorActivity target, View source) {
    this.target = target;

    // Progress info has only two containers, portrait normal and inverted, while the snackbar
    // further down has four that also cover landscape.
    target.progressInfoContainerPortraitNormal = Utils.findRequiredViewAsType(source, R.id.picture_taker_progress_info_layout_orientation_portrait_normal, "field 'progressInfoContainerPortraitNormal'", RelativeLayout.class);
    target.progressInfoContainerPortraitInverted = Utils.findRequiredViewAsType(source, R.id.picture_taker_progress_info_layout_orientation_portrait_inverted, "field 'progressInfoContainerPortraitInverted'", RelativeLayout.class);
    target.progressInfoTextView = Utils.findRequiredViewAsType(source, R.id.picture_taker_progress_info_text, "field 'progressInfoTextView'", TextView.class);
    // These views use the same ids as the image interceptor binding, including the action bar
    // layout id that carries the image interceptor name.
    target.cameraPreviewContainer = Utils.findRequiredViewAsType(source, R.id.cameraPreviewContainer, "field 'cameraPreviewContainer'", FrameLayout.class);
    target.toggleFlashBtn = Utils.findRequiredViewAsType(source, R.id.toggle_flash_button, "field 'toggleFlashBtn'", ImageView.class);
    target.pageText = Utils.findRequiredViewAsType(source, R.id.page_text, "field 'pageText'", TextView.class);
    target.belowCaptureBt = Utils.findRequiredView(source, R.id.belowCaptureBt, "field 'belowCaptureBt'");
    target.backBtn = Utils.findRequiredView(source, R.id.back_button, "field 'backBtn'");
    target.snapShot = Utils.findRequiredView(source, R.id.snapshot, "field 'snapShot'");
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.actionBarLayout = Utils.findRequiredViewAsType(source, R.id.image_interceptor_activity_action_bar_layout, "field 'actionBarLayout'", RelativeLayout.class);
    target.loadingTextView = Utils.findRequiredView(source, R.id.loading_intro_text, "field 'loadingTextView'");
    target.hidingView = Utils.findRequiredView(source, R.id.hiding_view, "field 'hidingView'");
    target.snackBarPortraitNormalContainer = Utils.findRequiredViewAsType(source, R.id.snackbar_container_orientation_portrait_normal, "field 'snackBarPortraitNormalContainer'", RelativeLayout.class);
    target.snackBarPortraitInvertedContainer = Utils.findRequiredViewAsType(source, R.id.snackbar_container_orientation_portrait_inverted, "field 'snackBarPortraitInvertedContainer'", RelativeLayout.class);
    target.snackBarLandscapeNormalContainer = Utils.findRequiredViewAsType(source, R.id.snackbar_container_orientation_landscape_normal, "field 'snackBarLandscapeNormalContainer'", RelativeLayout.class);
    target.snackBarLandscapeInvertedContainer = Utils.findRequiredViewAsType(source, R.id.snackbar_container_orientation_landscape_inverted, "field 'snackBarLandscapeInvertedContainer'", RelativeLayout.class);
    target.snackBarHolder = Utils.findRequiredViewAsType(source, R.id.snackbar_holder, "field 'snackBarHolder'", FrameLayout.class);
    target.currentPage = Utils.findRequiredViewAsType(source, R.id.current_page, "field 'currentPage'", TextView.class);
    target.numberOfPages = Utils.findRequiredViewAsType(source, R.id.number_of_pages, "field 'numberOfPages'", TextView.class);
    target.separator = Utils.findRequiredViewAsType(source, R.id.separator, "field 'separator'", TextView.class);
    target.startOcr = Utils.findRequiredViewAsType(source, R.id.btn_start_ocr, "field 'startOcr'", ImageView.class);
    // The scanner bar and the other views fetched with plain findRequiredView are kept as general
    // views with no type check.
    target.scannerBarVertical = Utils.findRequiredView(source, R.id.scanner_bar_vertical, "field 'scannerBarVertical'");
    target.pageLayout = Utils.findRequiredViewAsType(source, R.id.page_number_layout, "field 'pageLayout'", ConstraintLayout.class);
    target.cameraLayout = Utils.findRequiredViewAsType(source, R.id.camera_layout, "field 'cameraLayout'", RelativeLayout.class);
    target.captureText = Utils.findRequiredViewAsType(source, R.id.picture_taker_capture_text, "field 'captureText'", TextView.class);
    target.captureBtnWrapper = Utils.findRequiredViewAsType(source, R.id.picture_taker_capture_bar, "field 'captureBtnWrapper'", ConstraintLayout.class);
    target.navigationBarPadding = Utils.findRequiredView(source, R.id.picture_taker_navigation_bar_padding, "field 'navigationBarPadding'");
    // The capture progress view must be a ProgressBar in the layout or the lookup fails.
    target.captureProgress = Utils.findRequiredViewAsType(source, R.id.picture_taker_capture_progress, "field 'captureProgress'", ProgressBar.class);
    target.centerInfoContainer = Utils.findRequiredView(source, R.id.picture_taker_center_info_container, "field 'centerInfoContainer'");
    target.centerButton = Utils.findRequiredView(source, R.id.picture_taker_center_info_button, "field 'centerButton'");
    target.centerInfoText = Utils.findRequiredViewAsType(source, R.id.picture_taker_center_info_text, "field 'centerInfoText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OcrDetectorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulled before the fields so that a second call finds null and throws instead of silently
    // running again.
    this.target = null;

    // Every field bound in the constructor is cleared here in the same order, releasing the
    // activity's references to the layout's views. A field added to the constructor needs a
    // matching line here.
    target.progressInfoContainerPortraitNormal = null;
    target.progressInfoContainerPortraitInverted = null;
    target.progressInfoTextView = null;
    target.cameraPreviewContainer = null;
    target.toggleFlashBtn = null;
    target.pageText = null;
    target.belowCaptureBt = null;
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
    target.currentPage = null;
    target.numberOfPages = null;
    target.separator = null;
    target.startOcr = null;
    target.scannerBarVertical = null;
    target.pageLayout = null;
    target.cameraLayout = null;
    target.captureText = null;
    target.captureBtnWrapper = null;
    target.navigationBarPadding = null;
    target.captureProgress = null;
    target.centerInfoContainer = null;
    target.centerButton = null;
    target.centerInfoText = null;
  }
}
