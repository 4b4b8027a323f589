/*
 * Wires VideoViewerActivity's views and its two buttons. Four fields are looked up by id, and the
 * share and back buttons get click handlers that call shareAction and backAction. Each lookup
 * throws when its id is missing, so the activity's layout must contain every id used here.
 */
package com.solbedor.Scenes.BundleViewer.VideoView;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solbedor.R;

public class VideoViewerActivity_ViewBinding implements Unbinder {
    /**
     * target is final because the click listeners below capture it and call it later.
     */
    public VideoViewerActivity_ViewBinding(final VideoViewerActivity target, View source) {
        View view;
        target.statusBarPadding = Utils.findRequiredView(source, R.id.video_viewer_activity_status_bar_padding, "field 'statusBarPadding'");
        target.actionBar = Utils.findRequiredViewAsType(source, R.id.video_viewer_activity_action_bar, "field 'actionBar'", RelativeLayout.class);
        target.videoViewer = Utils.findRequiredViewAsType(source, R.id.video_viewer, "field 'videoViewer'", VideoView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        // The same view fills the shareBtn field and receives the click handler, so hiding
        // shareBtn also hides what triggers shareAction.
        view = Utils.findRequiredView(source, R.id.share_button, "field 'shareBtn' and method 'shareAction'");
        target.shareBtn = view;
        // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself, so a
        // quick double tap runs shareAction once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.shareAction();
            }
        });
        view = Utils.findRequiredView(source, R.id.back_button, "field 'backBnt' and method 'backAction'");
        target.backBnt = view;
        // The back button uses the same debouncing, so a double tap calls backAction, and with it
        // finish, once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backAction();
            }
        });
    }

  @Override
  public void unbind() {
  }
}
