/*
 * Robolectric tests drive the app's push, token, background-sending and share paths end to end.
 * Each push is built as a data map, handed to a newly set-up SnpFirebaseMessagingService, and its
 * effects are checked in the stored configuration, the bundle list rows, the posted notifications
 * or the server's records. Work queued as JobIntentService jobs runs on its own threads through
 * ShadowJobIntentService, so many checks poll with waitUntil until idle() holds as well as the
 * expected state. Share tests register content URIs with the shadow content resolver, start
 * OutSenderActivity with a send intent and read which activity it started once it finishes. Most
 * tests call firstStart or openMain first, so a configuration is stored before the push or share
 * arrives.
 */
package com.solbedor.messaging;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solbedor.AppTest;
import com.solbedor.Messaging.SnpFirebaseMessagingService;
import com.solbedor.Network.Model.BundleInfoModel;
import com.solbedor.R;
import com.solbedor.Scenes.ImageInterceptor.Customizer.CustomizerActivity;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.OutSender.OutSenderActivity;
import com.solbedor.Scenes.Splash.SplashScreenActivity;
import com.solbedor.Scenes.VideoRecorder.Player.VideoPlayerActivity;
import com.solbedor.Utils.Base.BackgroundSendingIntentService;
import com.solbedor.storage.ConfigurationDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages through the FCM stand-in, the token sync, background sending and the share target. */
@Config(shadows = ShadowJobIntentService.class)
public class MessagingJobsTest extends AppTest {
    /**
     * Set only by openMain, so it is null in the tests that do not call it.
     */
    private MainScreenActivity main;

    @Test
    public void configurationChangedPushRefetchesItAndTheMenuTabUpdates() {
        openMain();
        // The callback edits the configuration JSON on the server: label renames the first module
        // of the first form, and the data map changeConfiguration returns is what gets pushed.
        push(server.changeConfiguration("0", c -> label(c, "Full name")));
        // The refetch runs as a job on another thread, so the wait needs both a finished job and
        // the new label in storage; the next wait then checks that the visible menu shows the same
        // label.
        waitUntil(() -> ShadowJobIntentService.idle() && "Full name".equals(stored().formModels.get(0).modules.get(0).label));
        waitUntil(() -> findText(main.getWindow().getDecorView(), "Full name") != null);
    }

    @Test
    public void bundleProcessedPushTurnsItsRowReady() {
        firstStart();
        // With leave false, sendShared waits for the upload and returns the bundle the server
        // received.
        BackendServer.Bundle sent = sendShared(false);
        // The shared JPEG must arrive as the first file of module m11, the module the share target
        // picks for a photo.
        assertEquals("image/jpeg", sent.modules.stream().filter(m -> m.id.equals("m11")).findFirst().get().files.get(0).contentType);
        int id = sent.id;
        openMain();
        tapText(main.getWindow().getDecorView(), main.getString(R.string.tab_clipboard));
        // status() gives -1 until the row exists, so this one wait covers both the row appearing
        // and its READY_TO_PROCESS status.
        waitUntil(() -> status(main, id) == BackendServer.READY_TO_PROCESS);
        // processBundle marks the bundle processed on the server and returns the push data that
        // announces it.
        push(server.processBundle(id));
        waitUntil(() -> status(main, id) == BackendServer.PROCESSED);

        // A push for a bundle the server does not list is dropped, and its job ends.
        push(message("BundleProcessed", "{\"bundleID\":\"" + (id + 1) + "\"}"));
        // Waiting on the job counter alone proves the service finished, so the status check below
        // cannot pass just because the job has not run yet.
        waitUntil(ShadowJobIntentService::idle);
        assertEquals(BackendServer.PROCESSED, status(main, id));
    }

    @Test
    public void notificationsForUpdateSendToDeviceAndBlockOpenTheirTargets() {
        openMain();
        // The link travels inside the properties JSON. The notification is looked up with a null
        // tag and id 0, and a tap opens that link as an ACTION_VIEW intent.
        push(message("ApplicationUpdate", "{\"link\":\"http://127.0.0.1/app\"}"));
        Intent view = tap(notification(null, 0));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/app", view.getDataString());

        push(message("SendToDevice", "{}"));
        // tap reads the intent saved in the notification's PendingIntent, which is what a real tap
        // would start.
        Intent handler = tap(notification(null, 0));
        assertEquals("SnpNotificationHandler", handler.getAction());
        // The next message's notification opens the handler with that message's data, not the first's.
        Map<String, String> next = message("SendToDevice", "{}");
        // This replaces the body that message() fills in by default.
        next.put("body", "next body");
        push(next);
        assertEquals("next body", tap(notification(null, 0)).getStringExtra("body"));
        // The share target is started with a copy of the first handler intent, to show that such
        // taps are routed on to SplashScreenActivity.
        OutSenderActivity router = Robolectric.buildActivity(OutSenderActivity.class, new Intent(handler)).setup().get();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());

        push(server.blockConfiguration("0", "no access"));
        // A block notification is expected under tag "0", the configuration's guid, and id 5721,
        // so it cannot be mistaken for the id-0 notifications above.
        Intent blocked = tap(notification("0", 5721));
        assertEquals("UserBlocked", blocked.getStringExtra("type"));
        // isBlocked is written to storage by the job, so the wait needs both idle() and the flag.
        waitUntil(() -> ShadowJobIntentService.idle() && stored().isBlocked);
    }

    @Test
    public void aPushOfAnUnknownTypeIsIgnored() {
        openMain();
        // The count is taken before the push because the main screen's start may already have
        // posted notifications.
        int shown = notifications().size();
        push(message("Unknown", "{}"));
        assertEquals(shown, notifications().size());
        // push() has already let the looper run, so idle() here shows that no job is still in
        // progress for the ignored type.
        assertTrue(ShadowJobIntentService.idle());
    }

    @Test
    public void pushTokenIsSyncedAtStartAndWhenItChanges() {
        FirebaseMessagingService service = Robolectric.setupService(SnpFirebaseMessagingService.class);
        // Hands the service a new token as the push service would, with no message involved.
        FirebaseMessagingService.deliverToken(service, "token-" + deviceId);
        // The server stores tokens per device id, so this polls until the sync has reached it.
        waitUntil(() -> ("token-" + deviceId).equals(server.pushToken(deviceId)));
        assertEquals("token-" + deviceId, FirebaseInstanceId.getInstance().getToken());

        String reinstalled = deviceId + "-reinstalled";
        // A new ANDROID_ID makes the same install look like a different device. A splash start
        // alone, with no new token delivered, must then register the existing token under that id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, reinstalled);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitUntil(() -> ("token-" + deviceId).equals(server.pushToken(reinstalled)));
    }

    @Test
    public void sendInterruptedByLeavingGoesOnInTheBackgroundService() {
        firstStart();
        int before = server.bundles().size();
        // With leave true, the customizer is stopped right after the send is chosen, so the upload
        // is left to the background service.
        sendShared(true);
        Intent started = null;
        // Every started-service intent is drained, and the last one aimed at
        // BackgroundSendingIntentService is kept, because other services may have been started
        // too.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (BackgroundSendingIntentService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        assertNotNull(started);
        // Robolectric does not run started services by itself, so the test creates the service and
        // calls startCommand with flags 0 and start id 1.
        Robolectric.buildService(BackgroundSendingIntentService.class, started).create().startCommand(0, 1);
        // The service's notification is expected under a null tag and id 7686468. Its title must
        // become the sent title, so both the notification and its title are polled.
        waitUntil(() -> notification(null, 7686468) != null
                && app.getString(R.string.notification_bundle_sent_title).equals(notification(null, 7686468).extras.getString(Notification.EXTRA_TITLE)));
        assertEquals(before + 1, server.bundles().size());
        // No .jpg files may remain in the app's files directory once the background send has
        // finished.
        assertEquals(0, app.getFilesDir().list((dir, name) -> name.endsWith(".jpg")).length);
    }

    @Test
    public void sharedImagesOpenTheCustomizerAndAVideoThePlayer() {
        firstStart();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared("image/1", jpeg()));
        // The manifest must make OutSenderActivity the first activity that resolves a JPEG send.
        assertEquals(OutSenderActivity.class.getName(), resolve(send));
        Intent customizer = share(send);
        assertEquals(CustomizerActivity.class.getName(), customizer.getComponent().getClassName());
        // The customizer is told which module to fill: m11, labelled Photos, of type Photo.
        assertEquals("m11", customizer.getStringExtra("moduleId"));
        assertEquals("Photos", customizer.getStringExtra("moduleLabel"));
        assertEquals("Photo", customizer.getStringExtra("moduleType"));

        ArrayList<Uri> images = new ArrayList<>(List.of(shared("image/2", jpeg()), shared("image/3", jpeg())));
        Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        assertEquals(OutSenderActivity.class.getName(), resolve(multiple));
        assertEquals(CustomizerActivity.class.getName(), share(multiple).getComponent().getClassName());

        Intent video = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, shared("video/4", new byte[]{1, 2, 3}));
        assertEquals(OutSenderActivity.class.getName(), resolve(video));
        Intent player = share(video);
        // The first argument is the assertion's message, so the latest toast text is reported if
        // no activity was started.
        assertNotNull(ShadowToast.getTextOfLatestToast(), player);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());

        // No activity takes text shares, so resolve returns null.
        assertNull(resolve(new Intent(Intent.ACTION_SEND).setType("text/plain")));
    }

    @Test
    public void mixedSharesAndMissingConfigurationAreRefused() {
        Intent mixed = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(shared("image/5", jpeg()))));
        assertNull(share(mixed));
        assertEquals(app.getString(R.string.out_sender_mixed), ShadowToast.getTextOfLatestToast());

        // The same single-image share that opens the customizer after firstStart is refused here
        // for lack of a configuration.
        assertNull(share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared("image/6", jpeg()))));
        assertEquals(app.getString(R.string.out_sender_lack_config), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    /** A later start, as the home tests do: the splash checks the stored configuration and opens the main screen. */
    private void openMain() {
        firstStart();
        main = laterStart().get();
        // "Name" is the module label the configuration test renames to "Full name", so seeing it
        // means the menu has drawn the stored form.
        waitUntil(() -> findText(main.getWindow().getDecorView(), "Name") != null);
    }

    private com.solbedor.Network.Model.ConfigurationModel stored() {
        // Guid "0" is the configuration that every push and server change in these tests targets.
        return ConfigurationDatabase.getInstance(app).getConfigurationByGuid("0");
    }

    private static Map<String, String> message(String type, String properties) {
        // Properties is a JSON string inside the map. The title repeats the type, and the body is
        // the type followed by " body".
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("properties", properties);
        data.put("title", type);
        data.put("body", type + " body");
        return data;
    }

    /** Delivers the data message as the push service would, to a freshly started messaging service. */
    private void push(Map<String, String> data) {
        // A new service instance is set up for each push, so no state held in one instance carries
        // over to the next message.
        FirebaseMessagingService service = Robolectric.setupService(SnpFirebaseMessagingService.class);
        FirebaseMessagingService.deliver(service, new RemoteMessage.Builder("app").setData(data).build());
        idle();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private Notification notification(String tag, int id) {
        // Lookup by tag and id; the result is null when no such notification is posted, and
        // waitUntil relies on that.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(tag, id);
    }

    private static Intent tap(Notification notification) {
        // The notification must not be null; its content intent's saved intent is what a tap would
        // launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Shares one image and sends it from the customizer the share opens; when leaving, stops the customizer at once. */
    private BackendServer.Bundle sendShared(boolean leave) {
        // The server list grows by appending, so the bundle at index before is the one this send
        // adds.
        int before = server.bundles().size();
        Intent intent = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared("image/9", jpeg())));
        ActivityController<CustomizerActivity> customizer = Robolectric.buildActivity(CustomizerActivity.class, intent).setup();
        // Accepting opens a dialog, and choosing "Original" there starts the send.
        shadowOf(customizer.get()).clickMenuItem(R.id.accept);
        tapInDialog("Original");
        if (leave) {
            // Pausing and stopping at once leaves the upload unfinished, and there is no bundle to
            // wait for, so null is returned.
            customizer.pause().stop();
            return null;
        }
        waitUntil(() -> server.bundles().size() > before);
        return server.bundles().get(before);
    }

    private static void label(com.google.gson.JsonObject configuration, String label) {
        // Forms[0].Modules[0].Label in the JSON is the same module that stored() reads as
        // formModels.get(0).modules.get(0).label.
        configuration.getAsJsonArray("Forms").get(0).getAsJsonObject().getAsJsonArray("Modules").get(0).getAsJsonObject().addProperty("Label", label);
    }

    /** The status of the bundle's row in the list, -1 while it has no row. */
    private static int status(Activity viewer, int id) {
        android.widget.ListView list = viewer.findViewById(R.id.bundle_list_view);
        // If the activity has no list view yet, the loop does not run and -1 is returned.
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Row IDs are strings, so the number is compared as text; id 12 matches the ID "12".
            if (item instanceof BundleInfoModel && String.valueOf(id).equals(((BundleInfoModel) item).ID)) return ((BundleInfoModel) item).status;
        }
        return -1;
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 bitmap compressed at quality 90 gives real JPEG bytes, so anything that decodes
        // the shared image gets a valid picture.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A content URI another app shares, readable through the content resolver. */
    private Uri shared(String path, byte[] bytes) {
        Uri uri = Uri.parse("content://com.example.gallery/" + path);
        // Registers the bytes so that opening this URI through the content resolver returns them,
        // as a gallery app's provider would.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    private String resolve(Intent intent) {
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        // Returns the class name of the first matching activity, or null when none matches.
        return found.isEmpty() ? null : found.get(0).activityInfo.name;
    }

    /** Starts the share target with the intent and returns the activity it opens, or null when it just closes. */
    private Intent share(Intent intent) {
        // Grants the storage read permission before the share target starts, so the share is
        // handled rather than waiting on a permission prompt.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        OutSenderActivity sender = Robolectric.buildActivity(OutSenderActivity.class, intent).setup().get();
        // Finishing is the share target's end state both when it forwards and when it refuses; in
        // the refused case the next started activity is null.
        waitUntil(() -> sender.isFinishing());
        return shadowOf(sender).getNextStartedActivity();
    }
}
