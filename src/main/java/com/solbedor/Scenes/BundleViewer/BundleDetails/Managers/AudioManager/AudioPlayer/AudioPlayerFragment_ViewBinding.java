/*
 * Connects AudioPlayerFragment to its layout. The constructor looks up each required view by id
 * and stores it in the fragment's non-private fields. It also attaches click handlers that call
 * shareAction, playAction, stopAction and cancelAction. The View references kept here exist so
 * that unbind can detach those handlers. unbind clears the fragment's fields and the listeners,
 * and a second call returns at once because target is nulled first.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.AudioManager.AudioPlayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solbedor.R;

public class AudioPlayerFragment_ViewBinding implements Unbinder {
  private AudioPlayerFragment target;

  private View shareAudioView;

  private View playButtonView;

  private View stopButtonView;

  private View cancelButtonView;

  public AudioPlayerFragment_ViewBinding(final AudioPlayerFragment target, View source) {
    this.target = target;
    // Fails when the id is absent from the layout, and the quoted text names the field in that
    // error.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.share_audio, "field 'shareAudio' and method 'shareAction'");
    target.shareAudio = view;
    shareAudioView = view;
    // The debouncing handler ignores further clicks until the main thread has handled the current
    // one, so one tap runs the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareAction();
      }
    });
    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
    target.currentPosition = Utils.findRequiredViewAsType(source, R.id.current_position, "field 'currentPosition'", TextView.class);
    target.audioDuration = Utils.findRequiredViewAsType(source, R.id.audio_duration, "field 'audioDuration'", TextView.class);
    view = Utils.findRequiredView(source, R.id.play_button, "field 'playButton' and method 'playAction'");
    // castView checks that the found view is an ImageView before it is stored.
    target.playButton = Utils.castView(view, R.id.play_button, "field 'playButton'", ImageView.class);
    playButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_button, "field 'stopButton' and method 'stopAction'");
    target.stopButton = Utils.castView(view, R.id.stop_button, "field 'stopButton'", ImageView.class);
    stopButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopAction();
      }
    });
    target.audioSeekBar = Utils.findRequiredViewAsType(source, R.id.audio_seek_bar, "field 'audioSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'cancelButton' and method 'cancelAction'");
    target.cancelButton = view;
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelAction();
      }
    });
  }

  @Override
  public void unbind() {
    AudioPlayerFragment target = this.target;
    // target is nulled before anything is cleared, so a repeated unbind does nothing.
    if (target == null) return;
    this.target = null;

    target.titleView = null;
    target.shareAudio = null;
    target.label = null;
    target.currentPosition = null;
    target.audioDuration = null;
    target.playButton = null;
    target.stopButton = null;
    target.audioSeekBar = null;
    target.cancelButton = null;

    // Detaching the listeners drops their references to the fragment.
    shareAudioView.setOnClickListener(null);
    shareAudioView = null;
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    stopButtonView.setOnClickListener(null);
    stopButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
