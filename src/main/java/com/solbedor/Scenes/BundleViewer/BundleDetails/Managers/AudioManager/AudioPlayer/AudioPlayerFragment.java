/*
 * Dialog that plays one audio url, with a seek bar and play, stop, cancel and share controls.
 * Clicks and seek-bar drags go to an AudioPlayerPresenter created in onCreateView, which calls
 * back through PlayerCallback to update the time labels, the progress and the play/pause icon.
 * Arguments written by newInstance are read in onCreateDialog, before the view is built. Lifecycle
 * steps drive playback: onPause releases the player but keeps the position, and onDestroyView
 * stops it and resets to the start. The seek percent, the duration text and the position survive
 * recreation through the saved state bundle.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.AudioManager.AudioPlayer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.solbedor.R;
import com.solbedor.Utils.AppInfo;
import com.solbedor.Utils.Base.ResumableSupportFragment;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.ShortLinkGenerator;

import pl.zalnozo.sharedialog.ShareDialog.IShortLinkGenerator;
import pl.zalnozo.sharedialog.ShareDialog.ShareDialog;

public class AudioPlayerFragment
        extends ResumableSupportFragment
        implements PlayerCallback, SeekBar.OnSeekBarChangeListener, ShareDialog.GeneratorProvider {
    protected TextView audioDuration;
    protected TextView currentPosition;
    protected View cancelButton;
    protected SeekBar audioSeekBar;
    protected ImageView stopButton;
    protected ImageView playButton;
    protected TextView label;
    protected View shareAudio;
    protected TextView titleView;
    /**
     * Created in onCreateView; every action and lifecycle method below assumes it already exists.
     */
    private MediaPlaybackListener presenter;

    private String url;
    private String title;
    private int bundleId;

    /**
     * Keeps a second share dialog from opening. It is set on resume and when the dialog shows, and
     * cleared when a share starts.
     */
    private boolean shareReady;
    private ShareDialog shareDialog;
    /**
     * When true, the share button is hidden.
     */
    private boolean bundleSharing;

    public AudioPlayerFragment() {
        // Required empty public constructor
    }

    /**
     * Dismisses only when the dialog is attached and the fragment's isActive and wasResumed checks
     * both pass.
     */
    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isAdded() && isActive() && wasResumed()) {
            shareDialog.dismiss();
        }
    }

    private void createPresenter() {
        presenter = new AudioPlayerPresenter(this, url);
    }

    private void bindSeekBar() {
        audioSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Keys must match those written by newInstance. Missing keys leave url and title null,
     * bundleId 0 and bundleSharing false.
     */
    private void parseExtras() {
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("urlToAudio");
            title = args.getString("title");
            bundleId = args.getInt("bundleId");
            bundleSharing = args.getBoolean("bundleSharing");
        }
    }

    /**
     * Action for audio play button click
     */
    @SuppressWarnings("unused")
    protected void playAction() {
        // Works as a toggle: the presenter releases a live player and keeps its position, or else
        // builds and starts a new one.
        presenter.startPlayback();
    }

    protected void cancelAction() {
        // Stops playback and resets the position and the display to the start. The dialog is
        // dismissed only when the fragment reports it is active and resumed.
        presenter.pausePlayback();

        if (isActive() && wasResumed()) {
            dismiss();
        }
    }

    /**
     * Action for audio stop button click
     */
    @SuppressWarnings("unused")
    protected void stopAction() {
        presenter.pausePlayback();
    }

    protected void shareAction() {
        if (shareReady && isActive() && wasResumed() && getFragmentManager() != null) {
            // Cleared before the early return below, so a failed device id lookup leaves sharing
            // blocked until the next onResume.
            shareReady = false;
            if (createShareUrl() == null) {
                return;
            }

            // The dialog shares the audio url as plain text and asks this fragment, as its
            // GeneratorProvider, for a short link generator.
            ShareDialog.Builder builder = new ShareDialog.Builder();
            builder
                    .setTitle(getResources().getString(R.string.audio_player_share_title))
                    .setContent(url)
                    .setShareType("text/plain")
                    .setSubject(getString(R.string.share_default_subject))
                    .useGeneratorListener(true)
                    .setGeneratorFragment(this);

            shareDialog = builder.build();
            shareDialog.setVisibilityChangeListener(new ShareDialog.OnVisibilityChangeListener() {

                @Override
                public void onShow() {
                    // Re-arms sharing once the dialog is on screen.
                    shareReady = true;
                }
            });
            shareDialog.show(getFragmentManager(), "ShareDialog");
        }
    }

    private void updatePlayIcon(boolean playing) {
        if (getContext() == null) {
            return;
        }

        // playing true shows the pause icon; false shows the play icon.
        if (playing) {
            playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pause_grey_24dp));
        } else {
            playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_play_grey_24dp));
        }
    }

    /**
     * The presenter calls this right after onPrepared starts playback: the play button becomes
     * clickable again and the pause icon is shown.
     */
    @Override
    public void onPlayCompleted() {
        playButton.setClickable(true);
        updatePlayIcon(true);
    }

    /**
     * The presenter calls this after it stops and resets: the time goes back to 00:00, both
     * progress bars are cleared and the play icon is shown.
     */
    @Override
    public void onPlayStarted() {
        currentPosition.setText("00:00");
        audioSeekBar.setProgress(0);
        audioSeekBar.setSecondaryProgress(0);
        updatePlayIcon(false);
    }

    @Override
    public void onPlayStopped() {
        // Blocks the play button while a new player prepares; onPlayCompleted or onError makes it
        // clickable again.
        playButton.setClickable(false);
    }

    @Override
    public void onBuffering() {
        updatePlayIcon(false);
    }

    @Override
    public void onTrackChanged(String duration) {
        // Receives the formatted total length; for example "03:25" is shown as " / 03:25" after
        // the current time label.
        String text = " / " + duration;
        audioDuration.setText(text);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment builds its dialog before onCreateView, so parsing here fills title and
        // bundleSharing before they are used there.
        parseExtras();

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_audio_player, container, true);
        // Fills the view fields and click handlers; this must run before any of them is touched
        // below.
        ButterKnife.bind(this, view);

        titleView.setText(title);
        shareAudio.setVisibility(bundleSharing ? View.GONE : View.VISIBLE);

        // Creating the presenter starts a probe that prepares the url only to report its duration.
        createPresenter();
        bindSeekBar();

        // After recreation the presenter takes back the saved position and repaints the time,
        // duration and progress from the bundle.
        if (savedInstanceState != null) {
            presenter.saveState(savedInstanceState);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops playback and resets the position so no audio keeps playing after the view goes
        // away.
        presenter.pausePlayback();

        dismissShareDialog();
        super.onDestroyView();
    }

    @Override
    public void onError() {
        playButton.setClickable(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing keeps the current position, so the next play resumes from it.
        presenter.releasePlayer();
    }



    @Override
    public void onProgress(String currentTime, int progress) {
        currentPosition.setText(currentTime);
        audioSeekBar.setProgress(progress);
    }

    @Override
    public void onDownloadProgress(String currentTime, String duration, int progress) {
        // Used when restoring state; the duration text comes back exactly as saved, including its
        // leading slash.
        audioDuration.setText(duration);
        currentPosition.setText(currentTime);
        audioSeekBar.setProgress(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Progress set from code also fires this callback, with fromUser
        // false, and is ignored.
        if (fromUser) {
            // seekTo only releases the player and records the percent; playback restarts when the
            // touch ends.
            presenter.seekTo(progress);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows sharing again each time the fragment resumes.
        shareReady = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter reads these two keys back in saveState after recreation, and restoreState
        // then adds the millisecond position under "currentPosition".
        outState.putInt("positionInPercent", audioSeekBar.getProgress());
        outState.putString("durationOfAudio", audioDuration.getText().toString());
        presenter.restoreState(outState);
    }

    @Override
    public void onSeekComplete(int percent) {
        // The buffering percent is shown as the seek bar's secondary progress.
        audioSeekBar.setSecondaryProgress(percent);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Finishing a drag builds a new player, which seeks to the percent recorded during the
        // drag and starts playing.
        presenter.resetPlayer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * These keys are the ones parseExtras reads; the dialog style is set here, before the dialog
     * is shown.
     */
    public static AudioPlayerFragment newInstance(String url, String title, int bundleId, boolean bundleSharing) {
        Bundle args = new Bundle();
        args.putString("urlToAudio", url);
        args.putString("title", title);
        args.putInt("bundleId", bundleId);
        args.putBoolean("bundleSharing", bundleSharing);

        AudioPlayerFragment fragment = new AudioPlayerFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, R.style.DialogWithTitle);
        return fragment;
    }

    /**
     * Returns the device id rather than a url. Any failure is logged and yields null, which makes
     * shareAction stop.
     */
    private String createShareUrl() {
        String id = "";
        try {
            id = new DeviceIdProvider(getContext()).getDeviceId();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }

        return id;
    }

    @Override
    public IShortLinkGenerator provideGenerator() {
        // Called by the share dialog. The device id is looked up again here, so it is null if that
        // lookup fails.
        return new ShortLinkGenerator(getContext(), createShareUrl(), AppInfo.userAgentOverride, bundleId);
    }
}
