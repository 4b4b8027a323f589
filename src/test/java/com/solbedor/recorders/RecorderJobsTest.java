/*
 * Runs the video recorder, the voice recorder and the signature pad, either started with a form
 * row's intent builder and checked through the result intent, or opened from the main screen's
 * module list and checked through the bundle the backend server records. Each test calls startApp
 * first: it grants permissions, registers a back and a front camera, runs firstStart and keeps the
 * main screen in main, which openModule reads. A recording is made by clicking record, writing a
 * few bytes where the output file goes and moving the main looper's clock forward; the elapsed
 * time decides whether the minimum length is met.
 */
package com.solbedor.recorders;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.SnackbarManager;
import com.solbedor.AppTest;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.R;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.OutSender.OutSenderActivity;
import com.solbedor.Scenes.SignatureViewer.SignatureViewerActivity;
import com.solbedor.Scenes.VideoRecorder.VideoRecorderActivity;
import com.solbedor.Scenes.VoiceRecorder.VoiceRecorderActivity;
import com.solbedor.Utils.StoredImageModel;
import com.solbedor.storage.ConfigurationDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recorders and the signature pad against the stand-in server: started for a form row (with
 * the extras the form's rows pass) or from the main screen's module list, which sends the capture.
 * The device's camera, microphone and encoder are Robolectric's shadows; where the device would
 * write the recording, the test writes a few bytes.
 */
public class RecorderJobsTest extends AppTest {
    /**
     * Set by startApp; openModule needs it.
     */
    private MainScreenActivity main;

    @Test
    public void videoRecorderRecordsWithEitherCameraPreviewsAndReturnsTheFileToTheForm() throws Exception {
        startApp();
        VideoRecorderActivity recorder = start(VideoRecorderActivity.class, new VideoRecorderActivity.Builder(app, "videoControl")
                .setId("m18").setModule(module("m18")).setConfigId("0").setDefaultId("f01").build());
        // The module's minimum and maximum lengths are shown in seconds.
        assertEquals("2s", ((TextView) recorder.findViewById(R.id.min_length_text)).getText().toString());
        assertEquals("30s", ((TextView) recorder.findViewById(R.id.max_length_text)).getText().toString());
        // Swapping before the preview appears opens the front camera, id 1 as registered in
        // startApp.
        recorder.findViewById(R.id.swap_camera_button).performClick();
        showPreview(recorder);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        File video = record(recorder, "0/f01/m18.mp4", 3);
        // The thumbnail opens the preview with the recorded path under mediaPreview.
        recorder.findViewById(R.id.gallery_thumbnail_clickable_view).performClick();
        idle(1);
        Intent preview = shadowOf(recorder).getNextStartedActivity();
        assertEquals(video.getPath(), preview.getStringExtra("mediaPreview"));
        // The preview stays open, so it accepted the file.
        assertFalse(start(preview).isFinishing());
        recorder.findViewById(R.id.done_button).performClick();
        Intent result = result(recorder);
        assertEquals("m18", result.getStringExtra("id"));
        // The form gets the module id under id and the path under videoRecordedFile.
        assertEquals(video.getPath(), result.getStringExtra("videoRecordedFile"));
    }

    @Test
    public void aVideoShorterThanTheMinimumIsDiscarded() throws Exception {
        startApp();
        VideoRecorderActivity recorder = start(VideoRecorderActivity.class, new VideoRecorderActivity.Builder(app, "videoControl")
                .setId("m18").setModule(module("m18")).setConfigId("0").setDefaultId("f01").build());
        // One second is under the two-second minimum, so the file is deleted and a snackbar says
        // so.
        File video = record(recorder, "0/f01/m18.mp4", 1);
        assertFalse(video.exists());
        assertEquals(recorder.getString(R.string.recording_finished_too_short), snackbar(recorder));
    }

    @Test
    public void videoFromTheModuleListIsSentAsABundle() throws Exception {
        startApp();
        VideoRecorderActivity recorder = openModule("Video", VideoRecorderActivity.class);
        record(recorder, "0/f01/m18.mp4", 3);
        recorder.findViewById(R.id.done_button).performClick();
        // The video is sent as video/mp4 under module m18.
        BackendServer.Module sent = sentModule("m18");
        assertEquals("video/mp4", sent.files.get(0).contentType);
        assertSuccessLeadsToTheMainScreen(recorder);
    }

    @Test
    public void videoSharedIntoTheAppIsPreviewedAndSent() throws Exception {
        startApp();
        Uri shared = Uri.parse("content://media/external/video/media/5");
        // The content URI serves six bytes for the share to read.
        shadowOf(app.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(new byte[]{0, 0, 0, 24, 1, 2}));
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, shared);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OutSenderActivity sender = Robolectric.buildActivity(OutSenderActivity.class, share).setup().get();
        // The share screen opens a player, started here by hand.
        waitUntil(() -> shadowOf(sender).peekNextStartedActivity() != null);
        Activity player = start(shadowOf(sender).getNextStartedActivity());
        // Sending from the player puts the video into a bundle under module m18.
        shadowOf(player).clickMenuItem(R.id.menu_send);
        assertEquals("video/mp4", sentModule("m18").files.get(0).contentType);
        assertSuccessLeadsToTheMainScreen(player);
    }

    @Test
    public void voiceRecorderRecordsPlaysRemovesAndReturnsTheTakeToTheForm() throws Exception {
        startApp();
        VoiceRecorderActivity recorder = start(VoiceRecorderActivity.class, new VoiceRecorderActivity.IntentBuilder(app, "control")
                .setConId("m17").setModule(module("m17")).setDefaultFormId("f01").setConfId("0").build());
        // Any source reports 3000 ms, so playback shows "3s".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File take = new File(app.getFilesDir(), "0/f01/m17.mp4");
        record(recorder, take);
        // A second record tap stops the take; playing is then possible.
        recorder.findViewById(R.id.record_button).performClick();
        idle(1);
        assertTrue(recorder.findViewById(R.id.play_button).isEnabled());

        recorder.findViewById(R.id.play_button).performClick();
        idle(1);
        assertEquals("3s", ((TextView) recorder.findViewById(R.id.durationText)).getText().toString());
        recorder.findViewById(R.id.stop_button).performClick();
        idle(1);
        recorder.findViewById(R.id.remove_button).performClick();
        // Removing asks first; confirming deletes the take's file.
        confirm();
        assertFalse(take.exists());
        shadowOf(recorder).clickMenuItem(R.id.menu_accept);
        // With no file, accepting is refused with a snackbar.
        assertEquals(recorder.getString(R.string.recorder_action_file_not_exist), snackbar(recorder));

        record(recorder, take);
        shadowOf(recorder).clickMenuItem(R.id.menu_accept);
        Intent result = result(recorder);
        assertEquals("m17", result.getStringExtra("conid"));
        // The form gets conid and the take's path under recordedFile.
        assertEquals(take.getPath(), result.getStringExtra("recordedFile"));
    }

    @Test
    public void voiceFromTheModuleListIsSentAsABundle() throws Exception {
        startApp();
        // Location is denied so the recorder asks for it when it starts.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VoiceRecorderActivity recorder = openModule("Voice note", VoiceRecorderActivity.class);
        String[] asked = shadowOf(recorder).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(asked);
        // new int[asked.length] is all zeros, PERMISSION_GRANTED for every permission asked.
        recorder.onRequestPermissionsResult(15, asked, new int[asked.length]);
        record(recorder, new File(app.getFilesDir(), "0/f01/m17.mp4"));
        shadowOf(recorder).clickMenuItem(R.id.menu_accept);
        // The voice take is sent as audio/mpeg although the file ends in .mp4.
        assertEquals("audio/mpeg", sentModule("m17").files.get(0).contentType);
        assertSuccessLeadsToTheMainScreen(recorder);
    }

    @Test
    public void signatureRefusesAnEmptyPadAndReturnsTheCroppedStrokesToTheForm() throws Exception {
        startApp();
        SignatureViewerActivity pad = start(SignatureViewerActivity.class, new SignatureViewerActivity.IntentBuilder(app, "control")
                .setModule(module("m16")).setFormId("f01").setConfId("0").build());
        shadowOf(pad).clickMenuItem(R.id.menu_accept);
        // Accepting an empty pad is refused.
        assertEquals(pad.getString(R.string.signature_viewer_not_signed), snackbar(pad));
        draw(pad, 40, 60);
        pad.findViewById(R.id.clear_button).performClick();
        shadowOf(pad).clickMenuItem(R.id.menu_accept);
        // A cleared pad counts as empty again.
        assertEquals(pad.getString(R.string.signature_viewer_not_signed), snackbar(pad));

        draw(pad, 40, 60);
        shadowOf(pad).clickMenuItem(R.id.menu_accept);
        Intent result = result(pad);
        assertEquals("m16", result.getStringExtra("conid"));
        StoredImageModel image = result.getParcelableExtra("signature");
        assertNotNull(image);
        android.graphics.Bitmap stored = android.graphics.BitmapFactory.decodeFile(image.getPath().replace("file://", ""));
        // The stored image is cropped to the stroke plus padding of 2 dp on each side; at density
        // 1.0 the padding is 2 and the height is 60 - 40 + 4 = 24.
        int padding = Math.round(2 * app.getResources().getDisplayMetrics().density);
        assertEquals(60 - 40 + 2 * padding, stored.getHeight());
    }

    @Test
    public void signatureFromTheModuleListIsSentAsABundle() throws Exception {
        startApp();
        SignatureViewerActivity pad = openModule("Signature", SignatureViewerActivity.class);
        draw(pad, 30, 90);
        shadowOf(pad).clickMenuItem(R.id.menu_accept);
        // The signature is sent as a JPEG under module m16.
        assertEquals("image/jpeg", sentModule("m16").files.get(0).contentType);
        assertSuccessLeadsToTheMainScreen(pad);
    }

    // ---- helpers

    /** Starts the app as a user does: the splash fetches configuration "0" and the main screen lists its modules. */
    private void startApp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Camera 0 faces back and camera 1 front, so one swap picks id 1.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        firstStart();
        main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Both cameras report a sensor orientation of 90 degrees.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
        // Each camera gets a QUALITY_HIGH profile: MPEG-4 with H.264 video at 1280 by 720 and 30
        // fps, and AAC audio.
        ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(0,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 12000000, 30,
                1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    private ModuleModel module(String id) {
        // Reads configuration "0", stored by firstStart, and returns the first form's module with
        // this id; orElseThrow fails the test when none matches.
        return ConfigurationDatabase.getInstance(app).getConfigurationByGuid("0").formModels.get(0).modules.stream()
                .filter(m -> m.id.equals(id)).findFirst().orElseThrow();
    }

    /** Taps the module in the main screen's list and starts the screen it opens. */
    private <T extends Activity> T openModule(String label, Class<T> type) {
        ListView list = main.findViewById(R.id.formsListView);
        // Waits until the list has an adapter holding more than one row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        View row = null;
        // A ListView only has views for rows on screen, so the list is scrolled one row further
        // per pass until the label's row exists.
        for (int i = 0; row == null; i++) {
            list.setSelection(i);
            idle(1);
            row = findText(list, label);
        }
        tapText(list, label);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The started intent is launched here, since Robolectric only records it.
        return type.cast(start(shadowOf(main).getNextStartedActivity()));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // One second of idle lets the screen's posted start-up work run.
        idle(1);
        if (activity instanceof VideoRecorderActivity) {
            // A video recorder also needs its preview surface before it can record.
            showPreview(activity);
        }
        return activity;
    }

    private Activity start(Intent intent) {
        try {
            // The activity class is resolved from the intent's component; a missing class fails
            // the test unchecked.
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The preview surface appears, as the device's window system reports it. */
    private static void showPreview(Activity recorder) {
        idle(1);
        // The first SurfaceView found inside the camera view.
        SurfaceView surface = find(recorder.findViewById(R.id.cameraView), SurfaceView.class);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            // Every registered callback hears created and then changed, at 720 by 1280.
            callback.surfaceChanged(surface.getHolder(), 0, 720, 1280);
        }
        idle(1);
    }

    /** Starts a voice take; the device's recorder writes the output file into the form's folder. */
    private static void record(VoiceRecorderActivity recorder, File take) throws Exception {
        recorder.findViewById(R.id.record_button).performClick();
        idle(1);
        // The record click must already have created the form's folder for the take.
        assertTrue(take.getParentFile().exists());
        // The bytes stand where the recorder's output would be, so the take counts as existing.
        Files.write(take.toPath(), new byte[]{0, 0, 0, 24});
        idle(2);
    }

    /** Records for the given seconds; the device's encoder writes the output file. */
    private File record(VideoRecorderActivity recorder, String path, int seconds) throws Exception {
        File video = new File(app.getFilesDir(), path);
        recorder.findViewById(R.id.record_button).performClick();
        idle(1);
        // The output file is written while recording is running.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        // With the second idled above, the stop click comes seconds × 1000 + 300 ms after start: 3
        // gives 3300 ms, above the two-second minimum, and 1 gives 1300 ms, below it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 - 700));
        recorder.findViewById(R.id.record_button).performClick();
        idle(1);
        return video;
    }

    private static void draw(Activity pad, int fromY, int toY) {
        View view = pad.findViewById(R.id.signature_view);
        long t = SystemClock.uptimeMillis();
        // One stroke from (20, fromY) through (60, middle) to (100, toY); its vertical span toY -
        // fromY is what the signature test measures.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, (fromY + toY) / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static Intent result(Activity activity) {
        // Lets the finish run before the result is checked.
        idle(1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private BackendServer.Module sentModule(String id) {
        // Only bundles sent with this device's id count; the first one is used.
        waitUntil(() -> server.bundles().stream().anyMatch(b -> deviceId.equals(b.deviceId)));
        BackendServer.Bundle bundle = server.bundles().stream().filter(b -> deviceId.equals(b.deviceId)).findFirst().orElseThrow();
        assertEquals("0", bundle.configurationId);
        return bundle.modules.stream().filter(m -> m.id.equals(id)).findFirst().orElseThrow();
    }

    private static void assertSuccessLeadsToTheMainScreen(Activity activity) {
        // Success is the sending-success dialog; dismissing it leads to the main screen being
        // started.
        waitUntil(() -> dialogShows(activity.getString(R.string.sending_success)));
        ShadowDialog.getLatestDialog().dismiss();
        idle(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(1);
    }

    private static String snackbar(Activity activity) {
        idle(1);
        // String.valueOf turns the snackbar's text, a CharSequence, into a String for comparison.
        return String.valueOf(SnackbarManager.getCurrentSnackbar().getText());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself counts, then each child subtree in order; null when nothing
        // matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock forward, running the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
