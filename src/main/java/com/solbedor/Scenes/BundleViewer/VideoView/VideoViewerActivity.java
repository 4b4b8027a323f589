/*
 * Plays one video from the path given in the intent, fullscreen, and offers a share dialog.
 * onCreate reads the extras and starts playback. Once the player is prepared, the spinner goes
 * away and the action bar and status bar hide. A Timer polls every 10 ms on the UI thread so the
 * action bar and system UI follow the MediaController's visibility, using controlsHidden to switch
 * only on a change. Sharing is gated by shareEnabled, which onResume and the dialog's onShow turn
 * back on.
 */
package com.solbedor.Scenes.BundleViewer.VideoView;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.solbedor.R;
import com.solbedor.Utils.AppInfo;
import com.solbedor.Utils.Base.BaseActivity;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.ShortLinkGenerator;

import java.util.Timer;
import java.util.TimerTask;

import pl.zalnozo.sharedialog.ShareDialog.IShortLinkGenerator;
import pl.zalnozo.sharedialog.ShareDialog.ShareDialog;

public class VideoViewerActivity extends BaseActivity implements ShareDialog.GeneratorProvider {

    protected View statusBarPadding;
    protected RelativeLayout actionBar;
    protected VideoView videoViewer;
    protected ProgressBar progressBar;
    protected View shareBtn;
    protected View backBnt;

    /**
     * Set in onPause and cleared in onResume. While it is true, the polling task leaves the
     * controls as they are.
     */
    private boolean paused;
    private Timer hideTimer;
    private boolean shareEnabled;
    private String videoPath;
    /**
     * True while the action bar is hidden, so the sync task acts only when this differs from the
     * controller's visibility.
     */
    private boolean controlsHidden = false;
    /**
     * Set in onPrepared. Until then the sync task returns at once, so controls are not toggled
     * before the video is ready.
     */
    private boolean videoPrepared;
    private int bundleId;
    /**
     * Read from the intent. When it is true, the share button is hidden.
     */
    private boolean bundleSharing;

    private void showControls() {
        showActionBar();
        showSystemUi();
    }

    private void updateShareButton() {
        shareBtn.setVisibility(bundleSharing ? View.GONE : View.VISIBLE);
    }

    private void hideControls() {
        // INVISIBLE hides the bar but keeps its layout space, unlike GONE.
        actionBar.setVisibility(View.INVISIBLE);
        controlsHidden = true;
    }

    private void hideSystemUi() {
        // Below API 16 fullscreen is set with a window flag. From API 16 on, the decor view's
        // system UI flag hides the status bar instead.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(0x400, 0x400);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        hideStatusBarPadding();
    }

    private void hideStatusBarPadding() {
        // The padding view is toggled only on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) {
            statusBarPadding.setVisibility(View.GONE);
        }
    }

    private void setupVideoPlayer() {
        Uri uri = Uri.parse(videoPath);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoViewer);
        videoViewer.setVideoURI(uri);
        videoViewer.setMediaController(controller);
        videoViewer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
                enterFullscreen();
                videoPrepared = true;
            }
        });
        // The sync timer starts before the video is prepared, and its task does nothing until
        // videoPrepared is set.
        scheduleControlsSync(controller);
        videoViewer.start();
    }

    private void enterFullscreen() {
        hideControls();
        hideSystemUi();
    }

    private void readIntentExtras() {
        // Without extras the fields keep their defaults: a null path, a bundle id of 0, and the
        // share button shown.
        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("pathTag");
            bundleId = getIntent().getExtras().getInt("bundleId");
            bundleSharing = getIntent().getExtras().getBoolean("bundleSharing");
        }
    }

    private void showActionBar() {
        actionBar.setVisibility(View.VISIBLE);
        controlsHidden = false;

    }

    private void showSystemUi() {
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().clearFlags(0x400);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        showStatusBarPadding();
    }

    private void showStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= 21) {
            statusBarPadding.setVisibility(View.VISIBLE);
        }
    }

    protected void backAction() {
        finish();
        // The fade_in animation runs for the screen underneath, and this screen leaves with no
        // animation.
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bundle_video_viewer);
        ButterKnife.bind(this);

        readIntentExtras();
        // The status bar padding is shown first, and onPrepared hides it later along with the rest
        // of the system UI.
        showStatusBarPadding();
        setupVideoPlayer();
        updateShareButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the polling task from posting to this activity, and purge drops the
        // cancelled task from the timer's queue.
        hideTimer.cancel();
        hideTimer.purge();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Sharing is re-enabled each time the screen comes back to the foreground.
        shareEnabled = true;
    }

    @Override
    public IShortLinkGenerator provideGenerator() {
        // The generator receives the value from getShareUrl, the user-agent override and the
        // bundle id.
        return new ShortLinkGenerator(VideoViewerActivity.this, getShareUrl(), AppInfo.userAgentOverride, bundleId);
    }

    protected void shareAction() {
        // shareEnabled blocks a second dialog until the first one shows. A null URL returns early
        // and leaves sharing off until the next onResume.
        if (shareEnabled && !isFinishing() && isActivityResumed()) {
            shareEnabled = false;
            final String url = getShareUrl();
            if (url == null) {
                return;
            }
            ShareDialog.Builder builder = new ShareDialog.Builder();
            builder
                    .setTitle(getResources().getString(R.string.video_player_share_dialog_title))
                    .setContent(videoPath)
                    .setShareType("text/plain")
                    .setSubject(getString(R.string.share_default_subject))
                    .useGeneratorListener(true);
            ShareDialog dialog = builder.build();
            dialog.setVisibilityChangeListener(new ShareDialog.OnVisibilityChangeListener() {
                @Override
                public void onShow() {
                    shareEnabled = true;
                }
            });
            dialog.show(getSupportFragmentManager(), "ShareDialog");
        }
    }

    // Polls every 10 ms to keep the action bar and system UI in sync with the media controller.
    private void scheduleControlsSync(final MediaController controller) {
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!videoPrepared){
                            return;
                        }

                        // While paused nothing changes. Otherwise the task switches only when the
                        // controller's showing state and controlsHidden disagree: a showing
                        // controller with a hidden bar calls showControls, and a hidden controller
                        // with a visible bar calls enterFullscreen.
                        if(paused){
                        } else if (controller.isShowing() && controlsHidden) {
                            showControls();
                        } else if (!controller.isShowing() && !controlsHidden) {
                            enterFullscreen();
                        }
                    }
                });
            }
        }, 0, 10);
    }

    private String getShareUrl() {
        // Returns the device ID from DeviceIdProvider, or null when the lookup throws, after
        // logging the exception to Crashlytics.
        String url = null;
        try {
            DeviceIdProvider provider = new DeviceIdProvider(this);
            url = provider.getDeviceId();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return url;
    }
}
