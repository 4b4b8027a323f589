/*
 * Hosts a recorder screen whose logic lives in VoiceRecorderPresenterImpl: the activity forwards
 * taps and lifecycle events to the presenter, and the presenter drives the screen back through the
 * VoiceRecorderView methods below. The string type splits two modes: "control" drops the location
 * requirement, shows a done icon and finishes with the recorded path as its result, while any
 * other value keeps the base class's location requirement and shows a send icon. FileSaver, built
 * from the three ids, is shared with the presenter and supplies the path handed back.
 */
package com.solbedor.Scenes.VoiceRecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.R;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Utils.Base.BaseBundleSenderActivity;
import com.solbedor.Utils.Design.VisualizerView;
import com.solbedor.Utils.Design.animation.RecordingIndicator;
import com.solbedor.Utils.FileSaver;

/**
 * Records, plays back and removes one audio take; returns it to the form ("control") or sends it.
 */
public class VoiceRecorderActivity extends BaseBundleSenderActivity implements VoiceRecorderView {
    /**
     * Views of activity_voice_recorder, used by the callbacks below after onCreate has set the
     * layout and called ButterKnife.bind(this).
     */
    protected Toolbar toolbar;
    protected TextView title;
    protected RelativeLayout playButton;
    protected ImageView playButtonImage;
    protected RelativeLayout stopButton;
    protected ImageView stopButtonImage;
    protected RelativeLayout removeButton;
    protected ImageView removeButtonImage;
    protected RelativeLayout recordButtonContainer;
    protected ImageView recordButtonBackground;
    protected View recordButton;
    protected ImageView recordBtnIcon;
    protected View bottomBarElevation;
    protected TextView timer;
    protected TextView durationTextView;
    protected View minMaxLayout;
    protected LinearLayout maxLengthLayout;
    protected TextView maxLengthText;
    protected LinearLayout minLengthLayout;
    protected TextView minLengthText;
    protected ImageView minLengthImage;
    protected VisualizerView visualizerView;
    protected View visualizerZeroAmplitude;

    /**
     * Holds recording and playback state; the button actions call into it and it answers through
     * the view methods.
     */
    private VoiceRecorderPresenter presenter;
    private ModuleModel module;
    /**
     * Mode string; it must not be null, since onCreate, requestPermissions, the menu and back all
     * call type.equals on it.
     */
    private String type;
    /**
     * Goes into FileSaver and the presenter, and comes back out in the result under the lowercase
     * key "conid".
     */
    private String conId;
    private String formId;
    private String confId;
    /**
     * Shared with the presenter; its getVideoPath is the path that back returns in control mode.
     */
    private FileSaver storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_recorder);
        // Binding follows setContentView because it looks the views up in the inflated layout.
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        type = extras.getString("type");
        conId = extras.getString("conId");
        formId = extras.getString("defaultFormId");
        confId = extras.getString("confId");
        module = (ModuleModel) extras.getSerializable("module");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getString falls back to the module's label when controlLabel is missing or null, as
        // IntentBuilder leaves it when unset; module.label is evaluated either way, so the module
        // extra is required.
        title.setText(extras.getString("controlLabel", module.label));
        if (type.equals("control")) {
            setLocationRequired(false);
        }
        storage = new FileSaver(this, confId, formId, conId);
        presenter = new VoiceRecorderPresenterImpl(this, storage, module, conId);
        presenter.resetDuration();
        // Permissions are asked at startup so a non-control take can have location granted before
        // sending; the boolean result is not needed here.
        requestPermissions(false);
    }

    /** Asks for the microphone (and the location, for a sent take); true when recording may start. */
    private boolean requestPermissions(boolean forRecording) {
        // Location counts as ready in control mode and on record taps, so a record tap only ever
        // asks for the microphone; only the startup call in send mode can demand fine location.
        boolean locationReady = type.equals("control") || forRecording
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && locationReady) {
            return true;
        }
        // Example: send mode at startup with neither granted requests both permissions; with the
        // microphone already granted in control mode, 410 returns true and nothing is asked.
        String[] permissions = locationReady
                ? new String[]{Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(this, permissions, 15);
        // False drops the tap; after granting, the user has to tap record again.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The live grant is checked instead of grantResults, so location updates start whenever
        // fine location is now held, whatever the request code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        // The presenter gets the same onRecordClicked call that back and stop make first, before
        // the activity pauses.
        presenter.onRecordClicked();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.voice_recorder_menu, menu);
        // Done icon in control mode, send icon otherwise; the item id is the same in both modes.
        menu.findItem(R.id.menu_accept).setIcon(type.equals("control") ? R.drawable.ic_done_24dp_menu : R.drawable.ic_send_24dp_menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_accept) {
            if (sendingInProgress) {
                // A tap during a running send shows an error text and does not reach the
                // presenter.
                showErrorText(getString(R.string.force_update_message));
            } else {
                presenter.onValueChanged(type, "control");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Before leaving, the presenter gets the onRecordClicked call, then playback is reset.
        presenter.onRecordClicked();
        presenter.resetPlayback();
        if (type.equals("control")) {
            // Control mode always returns RESULT_OK; recordedFile is null when no take exists, so
            // callers must read a null path as no recording.
            finishWithResult(presenter.hasRecordedFile() ? storage.getVideoPath() : null);
        } else {
            // super.onBackPressed is not called, so finish is the only way this screen closes on
            // back.
            finish();
        }
    }

    private void finishWithResult(String path) {
        Intent data = new Intent();
        // Callers read these keys; the id goes back as "conid", with a lowercase d, although it
        // arrived as "conId".
        data.putExtra("recordedFile", path);
        data.putExtra("conid", conId);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    protected void recordBtnAction() {
        // Recording is only touched when requestPermissions reports the microphone ready;
        // otherwise the tap just starts the permission request.
        if (requestPermissions(true)) {
            presenter.resetPlayback();
            presenter.toggleRecording();
        }
    }

    protected void playBtnAction() {
        presenter.togglePlay();
    }

    protected void stopBtnAction() {
        presenter.onRecordClicked();
        presenter.resetAll();
    }

    protected void removeBtnAction() {
        // A dialog shown from a finishing or paused activity cannot attach to a visible window, so
        // the tap is ignored then.
        if (isFinishing() || !isActivityResumed()) {
            return;
        }
        // The dialog is stored in the base class's progressDialog field.
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_warning_title)
                .content(R.string.voice_recorder_dialog_remove_content)
                .negativeText(R.string.dialog_cancel)
                .positiveText(R.string.dialog_delete)
                .onPositive((dialog, which) -> {
                    // Only the positive button deletes: state is reset before the file is
                    // discarded, and showStopError then disables play, stop and remove and clears
                    // the duration text.
                    presenter.resetAll();
                    presenter.discardFile();
                    showStopError();
                })
                .build();
        progressDialog.show();
    }

    private void setButtonEnabled(View button, boolean enabled) {
        button.setEnabled(enabled);
        // Disabled buttons stay visible but are faded to 40% opacity.
        button.setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onSuccessDialogDismissed() {
        Intent intent = new Intent(this, MainScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NEW_TASK with CLEAR_TASK empties the back stack, so this recorder cannot be returned to
        // after a successful send.
        startActivity(intent);
    }

    @Override
    protected void setSendingState(boolean idle) {
        // idle is false while a send runs, so the display stays awake until it ends.
        toolbar.setKeepScreenOn(!idle);
    }

    @Override
    public String getConfigurationId() {
        return confId;
    }

    @Override
    public String getFormId() {
        return formId;
    }

    @Override
    public String reportSceneTag() {
        return "Voice Record";
    }

    @Override
    public void onRecordingStarted() {
        // Play, stop and remove are disabled while recording, and the flat zero-amplitude line is
        // hidden so the live visualizer shows.
        setPlayEnabled(false);
        visualizerZeroAmplitude.setVisibility(View.GONE);
    }

    @Override
    public void clearVisualizer() {
        visualizerView.clear();
        // invalidate makes the cleared visualizer redraw at once.
        visualizerView.invalidate();
        visualizerZeroAmplitude.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaybackStarted() {
        // Record stays disabled during playback and is enabled again only in onPlaybackReset.
        setButtonEnabled(recordButton, false);
        visualizerZeroAmplitude.setVisibility(View.GONE);
    }

    @Override
    public void showPlaying() {
        setButtonEnabled(stopButton, true);
    }

    @Override
    public void onRecordFailed() {
        // A failed start hides the recording indicator with no follow-up runnable and shows the
        // idle microphone icon.
        RecordingIndicator.hideRecording(this, recordButtonBackground, recordBtnIcon, null);
        RecordingIndicator.setMicrophoneIcon(this, recordBtnIcon, false);
    }

    @Override
    public void onTimerStarted() {
        timer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showStopError() {
        setPlayEnabled(false);
        durationTextView.setText("");
    }

    @Override
    public void showRecordedState() {
        setPlayEnabled(true);
    }

    @Override
    public void showDuration(String duration) {
        // showDuration and showTimeLabel both write the same timer text.
        timer.setText(duration);
    }

    @Override
    public void showAmplitude(int maxAmplitude) {
        // Each call appends one amplitude, and invalidate redraws the visualizer with it.
        visualizerView.addAmplitude(maxAmplitude);
        visualizerView.invalidate();
    }

    @Override
    public void setRecordingToggle(boolean readyToRecord) {
        RecordingIndicator.setMicrophoneIcon(this, recordBtnIcon, readyToRecord);
    }

    @Override
    public void onPlaybackPaused() {
        visualizerZeroAmplitude.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPlaybackDuration(String progress) {
        durationTextView.setText(progress);
    }

    @Override
    public void setWaveAnimating(boolean animating) {
        visualizerView.setBarMode(animating);
    }

    @Override
    public void setTintColor(int colorRes) {
        // colorRes is a color resource id, resolved through ContextCompat before it tints both the
        // image and the text.
        minLengthImage.setColorFilter(ContextCompat.getColor(this, colorRes));
        minLengthText.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    @Override
    public void postStopRecording(Runnable runnable) {
        // The presenter's runnable is handed to RecordingIndicator along with the animated views;
        // when it runs is up to RecordingIndicator.
        RecordingIndicator.hideRecording(this, recordButtonBackground, recordBtnIcon, runnable);
    }

    @Override
    public void showWaveform(byte[] waveform) {
        visualizerView.setWaveform(waveform);
    }

    @Override
    public void postStartRecording(Runnable runnable) {
        RecordingIndicator.showRecording(this, recordButtonBackground, recordBtnIcon, runnable);
    }

    @Override
    public void onPlaybackReset() {
        setPlayingIcon(false);
        // Resetting playback re-enables record, undoing onPlaybackStarted.
        setButtonEnabled(recordButton, true);
        visualizerZeroAmplitude.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPlayingIcon(boolean showAsPlaying) {
        playButtonImage.setImageResource(showAsPlaying ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_white_24dp);
    }

    @Override
    public void showMessageId(int messageRes) {
        showToastRes(messageRes);
    }

    @Override
    public void setPlayEnabled(boolean value) {
        // Play, stop and remove change together here, while setRemoveEnabled and showPlaying
        // change a single button.
        setButtonEnabled(playButton, value);
        setButtonEnabled(stopButton, value);
        setButtonEnabled(removeButton, value);
    }

    @Override
    public void setLabels(String minLength, String maxLength) {
        // A null label hides its row, and the container hides only when both are null; for
        // example, min "5s" with max null shows the container and the min row but not the max row.
        minLengthLayout.setVisibility(minLength != null ? View.VISIBLE : View.GONE);
        maxLengthLayout.setVisibility(maxLength != null ? View.VISIBLE : View.GONE);
        minLengthText.setText(minLength);
        maxLengthText.setText(maxLength);
        minMaxLayout.setVisibility(minLength != null || maxLength != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openFile(String path) {
        // The presenter's path leaves through the same result extras that back uses in control
        // mode.
        finishWithResult(path);
    }

    @Override
    public void setRemoveEnabled(boolean value) {
        setButtonEnabled(removeButton, value);
    }

    @Override
    public void showTimeLabel(String durationString) {
        timer.setText(durationString);
    }

    /**
     * Values are kept in fields and a new Intent is made on each build; unset values become null
     * extras, yet type must be non-null for onCreate.
     */
    public static class IntentBuilder {
        private final Context context;
        private final String type;
        private String conId;
        private ModuleModel module;
        private String defaultFormId;
        private String confId;
        private String controlLabel;

        public IntentBuilder(Context context, String type) {
            this.context = context;
            this.type = type;
        }

        public IntentBuilder setConId(String conId) {
            this.conId = conId;
            return this;
        }

        public IntentBuilder setModule(ModuleModel module) {
            this.module = module;
            return this;
        }

        public IntentBuilder setDefaultFormId(String defaultFormId) {
            this.defaultFormId = defaultFormId;
            return this;
        }

        public IntentBuilder setConfId(String confId) {
            this.confId = confId;
            return this;
        }

        public IntentBuilder setControlLabel(String controlLabel) {
            this.controlLabel = controlLabel;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(context, VoiceRecorderActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("conId", conId);
            intent.putExtra("module", module);
            intent.putExtra("defaultFormId", defaultFormId);
            intent.putExtra("confId", confId);
            intent.putExtra("controlLabel", controlLabel);
            return intent;
        }
    }
}
