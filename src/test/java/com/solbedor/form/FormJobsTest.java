/*
 * Robolectric tests that drive the form screen of MainScreenActivity end to end and check what the
 * server receives. openForm reaches the form through a first start and configuration "500", and
 * sets the main and controller fields. Each test then works on the form's rows by index in the
 * controlsContainer layout, where row i holds module m(i+1) in LABELS order. Helpers find rows,
 * read their labels and required-sign state, answer each capture screen with a result intent and
 * files written to app storage, and pick modules out of the bundles the server records. Each test
 * calls openForm before it touches any row.
 */
package com.solbedor.form;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.solbedor.AppTest;
import com.solbedor.Messaging.SnpFirebaseMessagingService;
import com.solbedor.R;
import com.solbedor.Scenes.Form.FormFragment;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.home.tabitem.temporary.TemporaryFormsFragment;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.StoredImageModel;
import com.solbedor.messaging.ShadowJobIntentService;
import com.solbedor.storage.TemporaryFormDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The form jobs from the menu tab, against the stand-in server (form f01 with modules m01..m22, added to configuration "500"). */
@Config(qualifiers = "w400dp-h1600dp")
public class FormJobsTest extends AppTest {
    /**
     * Expected labels in row order; index i matches module m(i+1), so index 10 "Photos" is m11 and
     * index 15 "Signature" is m16, as fillCaptures pairs them.
     */
    private static final List<String> LABELS = Arrays.asList("Name", "Amount", "E-mail", "Colour", "Agreed", "Date", "Time",
            "Date and time", "Position", "Fill in the fields below", "Photos", "Documents", "Chinese document", "Invoice", "Policy",
            "Signature", "Voice note", "Video", "Scanned text", "Vehicle registration", "Aztec code", "Vehicle code");
    /**
     * Kept so that the draft test can destroy this activity and build a fresh one, which stands in
     * for reopening the app.
     */
    private ActivityController<MainScreenActivity> controller;
    /**
     * The activity every helper reads; openForm sets it and the draft test replaces it after the
     * rebuild.
     */
    private MainScreenActivity main;

    /** Starts the app as a user does, adds configuration "500" and opens the form from the menu tab. */
    private void openForm() {
        firstStart();
        // This activity is started with a "configurationId" extra, so the configuration is added
        // the way a launch with that id would add it.
        ActivityController<MainScreenActivity> adding = Robolectric.buildActivity(MainScreenActivity.class,
                new Intent(app, MainScreenActivity.class).putExtra("configurationId", "500")).setup();
        // The stored new configuration id turns to "500" once the added configuration has been
        // taken in.
        waitUntil(() -> "500".equals(new ConfigurationPrefs(app).getNewConfigurationId()));
        idle();
        // The adding activity is torn down so that only the later, plain main screen is live when
        // the form is opened.
        adding.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        main = controller.get();
        waitUntil(() -> true);

        tapText("All fields");
        // Requiring all 22 labels makes sure every module row is built before the assertions run;
        // a resumed fragment alone could still be filling its rows.
        waitUntil(() -> form() != null && form().isResumed() && labels().size() == LABELS.size());
    }

    @Test
    public void formShowsOneRowPerModuleWithItsLabelRequiredSignAndInfo() {
        openForm();
        assertEquals(LABELS, labels());
        EditText name = row(0).findViewById(R.id.textBox);
        // 50 characters are typed, and only 40 are kept, so the Name field caps its length at 40.
        name.setText("x".repeat(50));
        assertEquals(40, name.getText().length());
        // The mask 0xfff keeps the class and variation bits of the input type and drops flags, so
        // only "text class, e-mail variation" is compared.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) row(2).findViewById(R.id.textBox)).getInputType() & 0xfff);
        // The e-mail row already holds this value before the user types anything.
        assertEquals("user@example.org", ((EditText) row(2).findViewById(R.id.textBox)).getText().toString());
        Spinner colour = row(3).findViewById(R.id.combo_spinner);
        assertEquals(3, colour.getCount());
        assertEquals("Green", colour.getSelectedItem().toString());
        assertTrue(((SwitchCompat) row(4).findViewById(R.id.switch_view)).isChecked());
        // Name is required and shows the sign, while Amount is optional and keeps the sign's space
        // as INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.requiredSign).getVisibility());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.requiredSign).getVisibility());

        TextView info = row(0).findViewById(R.id.infoView);
        assertEquals(View.GONE, info.getVisibility());
        // The info menu item toggles the info text of every row: the first click shows "Your full
        // name" and the second hides it again.
        shadowOf(main).clickMenuItem(R.id.menu_info);
        idle();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Your full name", info.getText().toString());
        shadowOf(main).clickMenuItem(R.id.menu_info);
        idle();
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void pickersAndGpsFillTheirRows() {
        openForm();
        // Row 6 is the Time row; its picker result is shown zero-padded, so 9:05 reads "09:05".
        row(6).findViewById(R.id.calendarRow).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09:05", text(row(6), R.id.calendarContent));

        pickDate();
        assertEquals("2024-01-15", text(row(5), R.id.calendarContent));

        // The date-and-time row uses one dialog in two steps: the first OK accepts the date and
        // the second OK accepts the time. The month is zero-based, so 11 is December.
        row(7).findViewById(R.id.calendarRow).performClick();
        Dialog dateTime = ShadowDialog.getLatestDialog();
        ((DatePicker) dateTime.findViewById(R.id.date_picker)).updateDate(2023, 11, 31);
        dateTime.findViewById(R.id.ok_button).performClick();
        ((TimePicker) dateTime.findViewById(R.id.time_picker)).setHour(23);
        ((TimePicker) dateTime.findViewById(R.id.time_picker)).setMinute(59);
        dateTime.findViewById(R.id.ok_button).performClick();
        idle();
        assertEquals("2023-12-31 23:59", text(row(7), R.id.calendarContent));

        // The fine-location permission and an enabled GPS provider must be in place before the GPS
        // row is tapped.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        row(8).findViewById(R.id.gps_row).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.0);
        here.setLongitude(-22.25);
        // The location is simulated on each poll, because the row may start listening only after
        // the tap. 50.0 becomes 50°0'0"N, and -22.25 becomes 22°15'0"W, since 0.25 × 60 = 15
        // minutes.
        waitUntil(() -> {
            shadowOf(locations).simulateLocation(here);
            return text(row(8), R.id.gps_content).equals("50°0'0\"N 22°15'0\"W");
        });
        // A filled GPS row shows the green check as its required sign.
        assertTrue(valid(row(8)));
    }

    @Test
    public void sendListsMissingRequiredFieldsThenPostsTheBundle() throws Exception {
        openForm();
        // The count is taken first so that the bundle posted by this test can be told apart from
        // earlier ones.
        int before = server.bundles().size();
        shadowOf(main).clickMenuItem(R.id.menu_send);
        ListView missing = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // On an empty form only the two required rows, Name and Photos, are reported as missing.
        assertEquals(Arrays.asList("Name", "Photos"), items(missing));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) row(0).findViewById(R.id.textBox)).setText("J");
        // The captures fill Photos, yet a one-letter name is still reported as missing.
        fillCaptures();
        shadowOf(main).clickMenuItem(R.id.menu_send);
        assertEquals(Arrays.asList("Name"), items(ShadowDialog.getLatestDialog().findViewById(R.id.listView)));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) row(0).findViewById(R.id.textBox)).setText("Jan Kowalski");
        shadowOf(main).clickMenuItem(R.id.menu_send);
        // Sending posts asynchronously, so the test polls the server's bundle list until it grows.
        waitUntil(() -> server.bundles().size() > before);
        BackendServer.Bundle bundle = server.bundles().get(server.bundles().size() - 1);
        assertEquals("500", bundle.configurationId);
        assertEquals("f01", bundle.formId);
        assertEquals(deviceId, bundle.deviceId);
        // One module entry is sent for each of the 22 rows, including rows left empty.
        assertEquals(22, bundle.modules.size());
        assertEquals("Jan Kowalski", module(bundle, "m01").value);
        // A combo value is sent as JSON with both the shown name and the stored value, and a
        // checked switch is sent as "1".
        assertEquals("{\"name\":\"Green\",\"value\":\"g\"}", module(bundle, "m04").value);
        assertEquals("1", module(bundle, "m05").value);
        assertEquals("Textbox", module(bundle, "m01").type);
        assertEquals("Name", module(bundle, "m01").label);
        // Each file is sent with a content type that follows the capture type: JPEG for photos and
        // the signature, MP3 for voice and MP4 for video.
        assertEquals("image/jpeg", module(bundle, "m11").files.get(0).contentType);
        assertEquals("image/jpeg", module(bundle, "m16").files.get(0).contentType);
        assertEquals("audio/mpeg", module(bundle, "m17").files.get(0).contentType);
        assertEquals("video/mp4", module(bundle, "m18").files.get(0).contentType);
        assertEquals("{\"text\":\"AB123\"}", module(bundle, "m19").value);
        assertEquals("AZTEC", module(bundle, "m21").value);
        // The success dialog shows only after the server has answered.
        waitUntil(() -> dialogShows(main.getString(R.string.sending_success)));
    }

    @Test
    public void everyTypeIsCheckedWhenRequiredAndAnUnconfirmedSignatureCountsAsMissing() throws Exception {
        // Marks every module of the third form in configuration "500" as required before the form
        // is opened, so that each module type goes through the required check.
        server.changeConfiguration("500", c -> c.getAsJsonArray("Forms").get(2).getAsJsonObject().getAsJsonArray("Modules")
                .forEach(m -> m.getAsJsonObject().addProperty("Required", true)));
        openForm();
        // The signature screen returns a null signature, so the row has no confirmed signature and
        // is listed as missing.
        capture(15, "SignatureViewerActivity", new Intent().putExtra("conid", "m16").putExtra("signature", (StoredImageModel) null));
        shadowOf(main).clickMenuItem(R.id.menu_send);
        List<String> missing = new ArrayList<>(LABELS);
        // These five rows are not reported even when they are required, so every other label is
        // expected in the missing list, in row order.
        missing.removeAll(Arrays.asList("E-mail", "Colour", "Agreed", "Date", "Fill in the fields below"));
        assertEquals(missing, items(ShadowDialog.getLatestDialog().findViewById(R.id.listView)));
    }

    @Test
    public void captureScreenResultsLandInTheRowWhoseIdTheyCarry() throws Exception {
        openForm();
        fillCaptures();
        // These are the rows fillCaptures answers: Photos, Signature, Voice note, Video, Scanned
        // text and Aztec code.
        for (int i : new int[]{10, 15, 16, 17, 18, 20}) {
            assertTrue(LABELS.get(i), valid(row(i)));
        }
        // Documents gets no result, so it must stay unchecked; this shows that a result reaches
        // only the row whose id it carries.
        assertFalse(valid(row(11)));
    }

    @Test
    public void draftKeepsEveryTypeAndReopensFromTheDraftsTab() throws Exception {
        openForm();
        ((EditText) row(1).findViewById(R.id.textBox)).setText("12.5");
        ((SwitchCompat) row(4).findViewById(R.id.switch_view)).setChecked(false);
        Spinner colour = row(3).findViewById(R.id.combo_spinner);
        // The spinner is opened before the selection, as a user would do; selection 2 is "Blue".
        colour.performClick();
        colour.setSelection(2);
        idle();
        pickDate();
        row(6).findViewById(R.id.calendarRow).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        fillCaptures();
        // Going back from a changed form stores it as a draft, and the assertion below expects
        // exactly one stored draft.
        main.onBackPressed();
        idle();
        assertEquals(1, TemporaryFormDatabase.getInstance(app).getAllForms().size());

        // reopened app: the draft opens from the drafts tab of a fresh start
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        main = controller.get();
        tapText(main.getString(R.string.temporary_page_title));
        // The drafts list is a child fragment of the fragment in fragment_container. Searching
        // inside that list taps the draft's "All fields" entry, not the one in the menu.
        View drafts = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TemporaryFormsFragment).findFirst().orElseThrow().getView();
        tapText(drafts, "All fields");
        idle();
        // Every value set before going back, including the pick and capture rows, must come back
        // when the draft is reopened.
        waitUntil(() -> form() != null && form().isResumed());
        assertEquals("12.5", ((EditText) row(1).findViewById(R.id.textBox)).getText().toString());
        assertFalse(((SwitchCompat) row(4).findViewById(R.id.switch_view)).isChecked());
        assertEquals("Blue", ((Spinner) row(3).findViewById(R.id.combo_spinner)).getSelectedItem().toString());
        assertEquals("2024-01-15", text(row(5), R.id.calendarContent));
        assertEquals("07:30", text(row(6), R.id.calendarContent));
        for (int i : new int[]{10, 15, 16, 17, 18, 20}) {
            assertTrue(LABELS.get(i), valid(row(i)));
        }

        ((EditText) row(0).findViewById(R.id.textBox)).setText("Jan");
        int before = server.bundles().size();
        shadowOf(main).clickMenuItem(R.id.menu_send);
        // After a successful send the draft is deleted, so the test waits both for the bundle and
        // for an empty draft table.
        waitUntil(() -> server.bundles().size() > before && TemporaryFormDatabase.getInstance(app).getAllForms().isEmpty());
        // The entry at index before is the first bundle posted after the count was taken.
        assertEquals("12.5", module(server.bundles().get(before), "m02").value);
    }

    @Test
    public void blockedConfigurationCoversTheFormWithItsPanel() {
        openForm();
        // The activity is paused while the push arrives and then resumed, so the panel has to be
        // applied when the screen comes back.
        controller.pause();
        Robolectric.setupService(SnpFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("app").setData(server.blockConfiguration("500", "no access")).build());
        controller.resume();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.configuration_alert_layout).getVisibility());
        // The alert panel replaces the form: the rows' container is GONE, not merely covered.
        assertEquals(View.GONE, main.findViewById(R.id.controlsContainer).getVisibility());
        assertEquals("no access", ((TextView) main.findViewById(R.id.alert_configuration_blocked_reason_text)).getText().toString());
        assertEquals(main.getString(R.string.configuration_blocked), ((TextView) main.findViewById(R.id.alert_configuration_message)).getText().toString());
    }

    @Test
    @Config(shadows = ShadowJobIntentService.class)
    public void formRemovedFromItsConfigurationCoversTheFormWithItsPanel() {
        openForm();
        // The push data comes from removing the third form from configuration "500", which is the
        // form that is open.
        Robolectric.setupService(SnpFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .setData(server.changeConfiguration("500", c -> c.getAsJsonArray("Forms").remove(2))).build());
        // The push hands work to a job service, which the shadow runs; the test waits for that job
        // to finish and for the panel to appear.
        waitUntil(() -> ShadowJobIntentService.idle() && main.findViewById(R.id.configuration_alert_layout).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.form_deleted), ((TextView) main.findViewById(R.id.alert_configuration_message)).getText().toString());
    }

    // ---- helpers

    private FormFragment form() {
        Object fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Returns null while the container holds anything else, so the wait conditions can poll
        // this safely before the form exists.
        return fragment instanceof FormFragment ? (FormFragment) fragment : null;
    }

    private View row(int index) {
        // Rows are the direct children of controlsContainer; the index equals the module's
        // position in LABELS.
        return ((LinearLayout) main.findViewById(R.id.controlsContainer)).getChildAt(index);
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        LinearLayout rows = main.findViewById(R.id.controlsContainer);
        // The null check lets this be polled before the container is inflated; it then returns an
        // empty list.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            labels.add(label(rows.getChildAt(i)));
        }
        return labels;
    }

    /**
     * Finds a row's caption depth-first: a TextInputLayout's hint, a switch's text, or the first
     * non-empty TextView other than the info text. It returns null when none is found.
     */
    private static String label(View view) {
        if (view instanceof TextInputLayout) return String.valueOf(((TextInputLayout) view).getHint());
        if (view instanceof SwitchCompat) return ((SwitchCompat) view).getText().toString();
        // infoView is skipped because, once it is shown, its text would be read in place of the
        // caption.
        if (view instanceof TextView && view.getId() != R.id.infoView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String label = label(((ViewGroup) view).getChildAt(i));
                if (label != null) return label;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean valid(View row) {
        ImageView sign = row.findViewById(R.id.requiredSign);
        // A row counts as valid only when its required sign is shown and its drawable came from
        // the green check resource. A visible sign with another drawable does not count.
        return sign.getVisibility() == View.VISIBLE
                && shadowOf(sign.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_circle_green_24dp;
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    private void tapText(String text) {
        // Waits until the text is on screen before tapping it, since menu and tab contents load
        // asynchronously.
        waitUntil(() -> findText(main.getWindow().getDecorView(), text) != null);
        tapText(main.getWindow().getDecorView(), text);
        idle();
    }

    private void pickDate() {
        row(5).findViewById(R.id.calendarRow).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 is January and the row reads "2024-01-15".
        date.updateDate(2024, 0, 15);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps each capture row and answers for the screen it starts, with the request's extras. */
    private void fillCaptures() throws IOException {
        capture(10, "ImageInterceptorActivity", new Intent().putExtra("conid", "m11")
                .putParcelableArrayListExtra("pics", new ArrayList<>(List.of(image("m11")))));
        capture(15, "SignatureViewerActivity", new Intent().putExtra("conid", "m16").putExtra("signature", image("m16")));
        capture(16, "VoiceRecorderActivity", new Intent().putExtra("conid", "m17").putExtra("recordedFile", file("voice.mp3").getPath()));
        capture(17, "VideoRecorderActivity", new Intent().putExtra("id", "m18").putExtra("videoRecordedFile", file("video.mp4").getPath()));
        capture(18, "OcrDetectorActivity", new Intent().putExtra("conid", "m19").putExtra("ocrValueTag", "{\"text\":\"AB123\"}"));
        // The extras use a different id key for each screen: "conid", "id" or "cid". Each value
        // names the module that should receive the result.
        capture(20, "AztecDecoderActivity", new Intent().putExtra("cid", "m21").putExtra("aztec", "AZTEC"));
    }

    private void capture(int row, String screen, Intent result) {
        // Tapping moduleBtn has to start the named screen for a result; the assertion message
        // gives the row's label when nothing was started.
        row(row).findViewById(R.id.moduleBtn).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(LABELS.get(row), started);
        // The regex strips everything up to the last dot, leaving the simple class name of the
        // started activity.
        assertEquals(screen, started.intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // This broadcast hides the loading text the tap may have shown, before the result is
        // delivered.
        app.sendBroadcast(new Intent(MainScreenActivity.ACTION_HIDE_LOADING_TEXT_VIEW));
        idle();
        // RESULT_OK is sent back with the given extras, as the capture screen would return them.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
    }

    private StoredImageModel image(String moduleId) throws IOException {
        File file = new File(app.getFilesDir(), moduleId + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 8×8 JPEG at quality 90, so that the file can be decoded and is later
            // sent as image/jpeg.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file is registered under the module id, and the returned model is what the capture
        // screens put in their result extras.
        return new ImageStorage(app, null, moduleId).registerFile(file);
    }

    private File file(String name) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four arbitrary bytes; the voice and video rows need only a file that exists at the
            // given path.
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }

    private static BackendServer.Module module(BackendServer.Bundle bundle, String id) {
        // Throws NoSuchElementException when the bundle has no module with this id, which fails
        // the test.
        return bundle.modules.stream().filter(m -> m.id.equals(id)).findFirst().orElseThrow();
    }
}
