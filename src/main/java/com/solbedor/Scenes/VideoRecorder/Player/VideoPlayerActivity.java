/*
 * Reads its launch extras into fields once in onCreate, then starts playback at once under the
 * system media controls. The integer type decides the rest: type 2 requires a location and
 * inflates the menu whose send item runs VideoSender, which wraps the previewed file as one output
 * of the module and hands it to FormSender.sendForm. IntentBuilder writes the same extra keys that
 * onCreate reads, so the two must change together. After a successful send, dismissing the dialog
 * restarts the main screen as a fresh task.
 */
package com.solbedor.Scenes.VideoRecorder.Player;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.R;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Utils.Base.BaseBundleSenderActivity;
import com.solbedor.Utils.Base.FormSender;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a recorded or picked video; opened with type 2 (a shared-in video) it also sends it to the
 * module's form.
 */
public class VideoPlayerActivity extends BaseBundleSenderActivity {
    /**
     * Projection that selects only the media store's _ID column; it is public, static and not
     * final, so any code can replace the array.
     */
    public static String[] PROJECTION_COLUMNS = new String[]{MediaStore.Video.Media._ID};

    private Toolbar toolbar;
    /**
     * Stays 1 unless the launch intent sets it; 2 turns on the location requirement, the send menu
     * and sending.
     */
    private int type;
    /**
     * Filesystem path of the video; it is the file that is sent, even when playback uses a
     * media-store URI instead.
     */
    private String mediaPreview;
    private String configId;
    private String defaultFormId;
    /**
     * Target of the sent output; send reads its id, type and label, so a type 2 launch needs the
     * module extra.
     */
    private ModuleModel module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        type = extras.getInt("type", 1);
        mediaPreview = extras.getString("mediaPreview");
        configId = extras.getString("configId");
        defaultFormId = extras.getString("defaultFormId");
        module = (ModuleModel) extras.getSerializable("module");
        // getLong yields 0 when the extra is absent, which makes the videoId > 0 test below fall
        // back to playing the file.
        long videoId = extras.getLong("videoId");
        setLocationRequired(type == 2);

        VideoView videoView = findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        // Anchoring to the video view places the controller's play, pause and seek bar over the
        // video.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // A picked video plays from the media store, a recorded one from its file.
        videoView.setVideoURI(extras.getBoolean("fromStorage") && videoId > 0
                ? ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId)
                : Uri.fromFile(new File(mediaPreview)));
        videoView.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (type == 2) {
            getMenuInflater().inflate(R.menu.video_player_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_send) {
            // A tap while a send is running only shows an error text instead of starting a second
            // send.
            if (sendingInProgress) {
                showErrorText(getString(R.string.force_update_message));
            } else {
                new VideoSender().send();
            }
        }
        // Every item, handled here or not, still goes to the base class, and its return value is
        // passed on.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSuccessDialogDismissed() {
        Intent intent = new Intent(this, MainScreenActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the main screen cannot
        // return to this player after sending.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void setSendingState(boolean idle) {
        // idle is false while a send runs, so the toolbar keeps the display awake for the whole
        // send.
        toolbar.setKeepScreenOn(!idle);
    }

    @Override
    public String getConfigurationId() {
        return configId;
    }

    @Override
    public String getFormId() {
        return defaultFormId;
    }

    @Override
    public String reportSceneTag() {
        return "Video Player";
    }

    private class VideoSender extends FormSender {
        VideoSender() {
            super(VideoPlayerActivity.this);
        }

        void send() {
            // Exactly one file is sent, held in an immutable singleton list.
            List<File> files = Collections.singletonList(new File(mediaPreview));
            List<OutputValueModel> outputs = new ArrayList<>(1);
            // The MIME type is always video/mp4, whatever file the path points to.
            outputs.add(new OutputValueModel(module.id, module.type, module.label, files, "video/mp4"));
            sendForm(outputs);
        }

        @Override
        protected FormSendCallback createCallback() {
            // The plain FormSendCallback is returned, so results are handled by its shared default
            // behaviour.
            return new FormSendCallback();
        }
    }

    /**
     * Each setter writes its extra straight onto one Intent, and build returns that same instance,
     * so setters called after build still change it.
     */
    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context) {
            // Without an explicit type the player opens as type 1, which neither sends nor
            // requires a location.
            this(context, 1);
        }

        public IntentBuilder(Context context, int type) {
            intent = new Intent(context, VideoPlayerActivity.class).putExtra("type", type);
        }

        public IntentBuilder setMediaPreview(String path) {
            intent.putExtra("mediaPreview", path);
            return this;
        }

        public IntentBuilder setFromStorage(boolean fromStorage) {
            intent.putExtra("fromStorage", fromStorage);
            return this;
        }

        public IntentBuilder setVideoId(long videoId) {
            intent.putExtra("videoId", videoId);
            return this;
        }

        public IntentBuilder setConfigId(String configId) {
            intent.putExtra("configId", configId);
            return this;
        }

        public IntentBuilder setDefaultFormId(String defaultFormId) {
            intent.putExtra("defaultFormId", defaultFormId);
            return this;
        }

        public IntentBuilder setModule(ModuleModel module) {
            intent.putExtra("module", module);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
