/*
 * Binds the recorder screen's layout to a VideoRecorderActivity. Each view is looked up by id in
 * the given root and assigned to a field of the target. Clickable controls also get listeners that
 * forward taps to methods on the target. All lookups run in order inside the constructor, so
 * either every field is set or an exception stops the binding partway. Eight controls are
 * clickable: record, remove video, done, back, swap camera, flash toggle, gallery button and the
 * gallery thumbnail area.
 */
package com.solbedor.Scenes.VideoRecorder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solbedor.R;

public class VideoRecorderActivity_ViewBinding implements Unbinder {
  /**
   * target is the activity whose fields are filled; source is the root view that must contain
   * every id looked up below.
   */
  public VideoRecorderActivity_ViewBinding(final VideoRecorderActivity target, View source) {
    // Holder reused for each clickable view, so the same instance is both stored on the target and
    // given its listener.
    View view;
    // findRequiredViewAsType throws with a message naming the field when the id is absent or the
    // view is of another type, so a layout missing any of these ids fails here and not later.
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.cameraView, "field 'surfaceView'", FrameLayout.class);
    // Plain findRequiredView stores the result as a View with no cast; it still throws when the id
    // is missing.
    target.counterOuterContainer = Utils.findRequiredView(source, R.id.counter_outer_container, "field 'counterOuterContainer'");
    target.counterInnerContainer = Utils.findRequiredView(source, R.id.counter_inner_container, "field 'counterInnerContainer'");
    target.counterLayout = Utils.findRequiredView(source, R.id.counter_layout, "field 'counterLayout'");
    target.statusBarPadding = Utils.findRequiredView(source, R.id.status_bar_padding, "field 'statusBarPadding'");
    target.recordingLoadingTextView = Utils.findRequiredViewAsType(source, R.id.recording_loading_text, "field 'recordingLoadingTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // Four counter containers, one for each orientation: portrait and landscape, each normal and
    // inverted.
    target.counterPortraitNormalContainer = Utils.findRequiredViewAsType(source, R.id.counter_container_orientation_portrait_normal, "field 'counterPortraitNormalContainer'", RelativeLayout.class);
    target.counterPortraitInvertedContainer = Utils.findRequiredViewAsType(source, R.id.counter_container_orientation_portrait_inverted, "field 'counterPortraitInvertedContainer'", RelativeLayout.class);
    target.counterLandscapeNormalContainer = Utils.findRequiredViewAsType(source, R.id.counter_container_orientation_landscape_normal, "field 'counterLandscapeNormalContainer'", RelativeLayout.class);
    target.counterLandscapeInvertedContainer = Utils.findRequiredViewAsType(source, R.id.counter_container_orientation_landscape_inverted, "field 'counterLandscapeInvertedContainer'", RelativeLayout.class);
    // A matching set of four snackbar containers, one per orientation, next to the single
    // snackBarHolder frame.
    target.snackBarPortraitNormalContainer = Utils.findRequiredViewAsType(source, R.id.snackbar_container_orientation_portrait_normal, "field 'snackBarPortraitNormalContainer'", RelativeLayout.class);
    target.snackBarPortraitInvertedContainer = Utils.findRequiredViewAsType(source, R.id.snackbar_container_orientation_portrait_inverted, "field 'snackBarPortraitInvertedContainer'", RelativeLayout.class);
    target.snackBarLandscapeNormalContainer = Utils.findRequiredViewAsType(source, R.id.snackbar_container_orientation_landscape_normal, "field 'snackBarLandscapeNormalContainer'", RelativeLayout.class);
    target.snackBarLandscapeInvertedContainer = Utils.findRequiredViewAsType(source, R.id.snackbar_container_orientation_landscape_inverted, "field 'snackBarLandscapeInvertedContainer'", RelativeLayout.class);
    target.snackBarHolder = Utils.findRequiredViewAsType(source, R.id.snackbar_holder, "field 'snackBarHolder'", FrameLayout.class);
    // Layout and text pairs for the maximum and minimum length labels; the minimum label also has
    // an image.
    target.maxLengthLayout = Utils.findRequiredViewAsType(source, R.id.max_length_layout, "field 'maxLengthLayout'", LinearLayout.class);
    target.maxLengthText = Utils.findRequiredViewAsType(source, R.id.max_length_text, "field 'maxLengthText'", TextView.class);
    target.minLengthLayout = Utils.findRequiredViewAsType(source, R.id.min_length_layout, "field 'minLengthLayout'", LinearLayout.class);
    target.minLengthText = Utils.findRequiredViewAsType(source, R.id.min_length_text, "field 'minLengthText'", TextView.class);
    target.minLengthImage = Utils.findRequiredViewAsType(source, R.id.min_length_image, "field 'minLengthImage'", ImageView.class);
    target.videoDurationTextView = Utils.findRequiredViewAsType(source, R.id.duration_text, "field 'videoDurationTextView'", TextView.class);
    target.recordButtonBackgroundLayout = Utils.findRequiredView(source, R.id.record_button_background_layout, "field 'recordButtonBackgroundLayout'");
    // The description names both the field and its click method, so a missing id reports which
    // binding failed.
    view = Utils.findRequiredView(source, R.id.record_button, "field 'recordBtn' and method 'recordBtnActionListener'");
    target.recordBtn = view;
    // DebouncingOnClickListener drops taps that arrive before the previous tap's handling is
    // released on the main thread, so a quick double tap calls recordBtnActionListener once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recordBtnActionListener();
      }
    });
    target.redDotView = Utils.findRequiredView(source, R.id.red_dot_view, "field 'redDotView'");
    target.stopView = Utils.findRequiredView(source, R.id.stop_view, "field 'stopView'");
    target.removeVideoLayout = Utils.findRequiredView(source, R.id.remove_video_layout, "field 'removeVideoLayout'");
    view = Utils.findRequiredView(source, R.id.remove_video_button, "field 'removeVideo' and method 'removeVideoClickListener'");
    // castView checks that the view already found is an ImageView and throws with the description
    // otherwise; the listener below is set on that same view.
    target.removeVideo = Utils.castView(view, R.id.remove_video_button, "field 'removeVideo'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.removeVideoClickListener();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.actionBarLayout = Utils.findRequiredViewAsType(source, R.id.video_recorder_activity_action_bar, "field 'actionBarLayout'", RelativeLayout.class);
    // The done button is stored as an ImageView, while its click goes to doneBtnActionListener.
    view = Utils.findRequiredView(source, R.id.done_button, "field 'doneBtn' and method 'doneBtnActionListener'");
    target.doneBtn = Utils.castView(view, R.id.done_button, "field 'doneBtn'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doneBtnActionListener();
      }
    });
    // The back button is kept as a plain View because only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.back_button, "field 'backBtn' and method 'backButtonActionListener'");
    target.backBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backButtonActionListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.swap_camera_button, "field 'swapCameraBtn' and method 'swapCameraBtnActionListener'");
    target.swapCameraBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.swapCameraBtnActionListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_flash_button, "field 'flashBtn' and method 'flashlightToggleActionListener'");
    // The flash control is stored as an ImageView and each tap calls
    // flashlightToggleActionListener.
    target.flashBtn = Utils.castView(view, R.id.toggle_flash_button, "field 'flashBtn'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.flashlightToggleActionListener();
      }
    });
    // Taps on the gallery button call setFromStorageBtnListener directly; despite its name, that
    // method is the click handler here.
    view = Utils.findRequiredView(source, R.id.gallery_button, "field 'fromStorageBtn' and method 'setFromStorageBtnListener'");
    target.fromStorageBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setFromStorageBtnListener();
      }
    });
    target.galleryThumbnailLayout = Utils.findRequiredView(source, R.id.gallery_thumbnail_layout, "field 'galleryThumbnailLayout'");
    target.galleryThumbnail = Utils.findRequiredViewAsType(source, R.id.gallery_thumbnail_image, "field 'galleryThumbnail'", ImageView.class);
    target.galleryThumbnailPlaceholder = Utils.findRequiredView(source, R.id.gallery_thumbnail_placeholder, "field 'galleryThumbnailPlaceholder'");
    // Taps on the thumbnail area reach this separate clickable view; the thumbnail image bound
    // above gets no listener.
    view = Utils.findRequiredView(source, R.id.gallery_thumbnail_clickable_view, "field 'galleryThumbnailClickableView' and method 'thumbnailGalleryActionListener'");
    target.galleryThumbnailClickableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.thumbnailGalleryActionListener();
      }
    });
    // The remaining fields are layout pieces with no listener: a navigation bar offset, the bottom
    // navigation, a hiding view and the loading text.
    target.navigatorBarOffset = Utils.findRequiredView(source, R.id.navigatorBarOffset, "field 'navigatorBarOffset'");
    target.bottomNavigationLayout = Utils.findRequiredView(source, R.id.bottom_navigation_layout, "field 'bottomNavigationLayout'");
    target.hidingView = Utils.findRequiredView(source, R.id.hiding_view, "field 'hidingView'");
    target.loadingTextView = Utils.findRequiredView(source, R.id.loading_intro_text, "field 'loadingTextView'");
  }

  @Override
  public void unbind() {
  }
}
