/*
 * Binds the voice recorder screen's views into VoiceRecorderActivity. The constructor looks up
 * each view by id inside source, casts it to the field's type and stores it on target. It also
 * attaches click listeners for the play, stop, remove and record views. All of this happens in
 * that one constructor call, so target's fields can be used only after it returns, and unbind adds
 * no teardown.
 */
package com.solbedor.Scenes.VoiceRecorder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solbedor.R;
import com.solbedor.Utils.Design.VisualizerView;

public class VoiceRecorderActivity_ViewBinding implements Unbinder {
  /**
   * Each required lookup throws when source lacks the id or the view has another type. The quoted
   * string names the field, and for clickable views also the method, in that error.
   */
  public VoiceRecorderActivity_ViewBinding(VoiceRecorderActivity target, View source) {
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    View view;
    // Clickable views are fetched once as a plain View, so the same reference can be cast into the
    // field and also receive the listener.
    view = Utils.findRequiredView(source, R.id.play_button, "field 'playButton' and method 'playBtnAction'");
    target.playButton = Utils.castView(view, R.id.play_button, "field 'playButton'", RelativeLayout.class);
    // The debouncing listener drops a second tap that arrives before the main thread's queue has
    // moved on. A quick burst of taps therefore gives one playBtnAction call rather than toggling
    // playback straight back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playBtnAction();
      }
    });
    target.playButtonImage = Utils.findRequiredViewAsType(source, R.id.play_button_image, "field 'playButtonImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.stop_button, "field 'stopButton' and method 'stopBtnAction'");
    target.stopButton = Utils.castView(view, R.id.stop_button, "field 'stopButton'", RelativeLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stopBtnAction();
      }
    });
    target.stopButtonImage = Utils.findRequiredViewAsType(source, R.id.stop_button_image, "field 'stopButtonImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.remove_button, "field 'removeButton' and method 'removeBtnAction'");
    target.removeButton = Utils.castView(view, R.id.remove_button, "field 'removeButton'", RelativeLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.removeBtnAction();
      }
    });
    target.removeButtonImage = Utils.findRequiredViewAsType(source, R.id.remove_button_image, "field 'removeButtonImage'", ImageView.class);
    target.recordButtonContainer = Utils.findRequiredViewAsType(source, R.id.record_button_container, "field 'recordButtonContainer'", RelativeLayout.class);
    target.recordButtonBackground = Utils.findRequiredViewAsType(source, R.id.record_button_background, "field 'recordButtonBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.record_button, "field 'recordButton' and method 'recordBtnAction'");
    // Stored without a cast, so this field takes whatever View the id resolves to; only its click
    // is handled.
    target.recordButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recordBtnAction();
      }
    });
    target.recordBtnIcon = Utils.findRequiredViewAsType(source, R.id.record_button_icon, "field 'recordBtnIcon'", ImageView.class);
    // This view, minMaxLayout and visualizerZeroAmplitude are bound with no type check, as plain
    // Views.
    target.bottomBarElevation = Utils.findRequiredView(source, R.id.bottom_bar_elevation, "field 'bottomBarElevation'");
    target.timer = Utils.findRequiredViewAsType(source, R.id.timer, "field 'timer'", TextView.class);
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.durationText, "field 'durationTextView'", TextView.class);
    target.minMaxLayout = Utils.findRequiredView(source, R.id.min_max_layout, "field 'minMaxLayout'");
    target.maxLengthLayout = Utils.findRequiredViewAsType(source, R.id.max_length_layout, "field 'maxLengthLayout'", LinearLayout.class);
    target.maxLengthText = Utils.findRequiredViewAsType(source, R.id.max_length_text, "field 'maxLengthText'", TextView.class);
    target.minLengthLayout = Utils.findRequiredViewAsType(source, R.id.min_length_layout, "field 'minLengthLayout'", LinearLayout.class);
    target.minLengthText = Utils.findRequiredViewAsType(source, R.id.min_length_text, "field 'minLengthText'", TextView.class);
    target.minLengthImage = Utils.findRequiredViewAsType(source, R.id.min_length_image, "field 'minLengthImage'", ImageView.class);
    target.visualizerView = Utils.findRequiredViewAsType(source, R.id.visualizer, "field 'visualizerView'", VisualizerView.class);
    target.visualizerZeroAmplitude = Utils.findRequiredView(source, R.id.visualizer_zero_amplitude, "field 'visualizerZeroAmplitude'");
  }

  /**
   * Does nothing: bound fields keep their views and the click listeners stay attached after
   * unbind.
   */
  @Override
  public void unbind() {
  }
}
