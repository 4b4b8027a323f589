/*
 * Robolectric tests cover the OCR path of a form's TVR row. A tap on the row starts
 * OcrDetectorActivity for a result; the scanner runs its passes, sends the frames for recognition
 * and opens CheckOcrDataActivity with the reply, and the corrected values return to the row.
 * tapTvrRow opens the form through MenuFragment, records the scanner request in scan and stops the
 * main screen. Each test then builds the scanner or check screen itself and feeds its result back
 * with receiveResult after restarting the main screen. Pushes are handed straight to
 * onMessageReceived to check how a blocked or changed configuration ends a scan.
 */
package com.solbedor.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.ml.vision.text.TesseractOcr;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nispok.snackbar.SnackbarManager;
import com.solbedor.AppTest;
import com.solbedor.Messaging.SnpFirebaseMessagingService;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OCRModel;
import com.solbedor.Network.Model.OcrListModel;
import com.solbedor.R;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.OCRDetector.OcrDetectorActivity;
import com.solbedor.Scenes.OCRDetector.checkocrdata.CheckOcrDataActivity;
import com.solbedor.Scenes.home.tabitem.Menu.MenuFragment;
import com.solbedor.Utils.ServerUrlPrefs;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.messaging.ShadowJobIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The OCR jobs, from the form's "Vehicle registration" (TVR) row, with the simulated camera, Tesseract and the stand-in OCR service. */
@Config(qualifiers = "h2400dp", shadows = ShadowJobIntentService.class)
public class OcrJobsTest extends AppTest {
    /**
     * Child index of the TVR row inside controlsContainer.
     */
    private static final int TVR_ROW = 19;
    private ActivityController<MainScreenActivity> main;
    /**
     * Set by tapTvrRow; its intent starts the scanner, and the same intent is handed back to
     * receiveResult.
     */
    private ShadowActivity.IntentForResult scan;

    @Before
    public void ocrService() {
        // The OCR service URL points at the test server, so recognition requests reach it at the
        // /ocr/api/tvr path.
        new ServerUrlPrefs(app).setOcrUrl(server.baseUrl() + "/ocr/api/tvr");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Starts the app, opens the form from the menu tab and taps the TVR row, which asks for the scanner (request 71). */
    private void tapTvrRow() {
        main = laterStart();
        // the menu tab's callback for a tap on the form "All fields" (listed on the Forms page)
        waitUntil(() -> menu() != null && menu().isResumed());
        menu().openForm(ConfigurationDatabase.getInstance(app).getConfigurationByGuid("0").formModels.get(0), 0);
        waitUntil(() -> row(TVR_ROW) != null);
        // Clicking moduleBtn, not the row view itself, is what starts the scanner.
        row(TVR_ROW).findViewById(R.id.moduleBtn).performClick();
        idle();
        scan = shadowOf(main.get()).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, so any bits set above them in the recorded request
        // code are ignored.
        assertEquals(71, scan.requestCode & 0xffff);
        // Stopping the main screen matches it being covered by the scanner; tests start and resume
        // it again before delivering a result.
        main.pause().stop();
    }

    private MenuFragment menu() {
        Fragment home = main.get().getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // Returns null while the home fragment or its menu child is missing, so waitUntil can poll
        // it.
        for (Fragment f : home == null ? new ArrayList<Fragment>() : home.getChildFragmentManager().getFragments()) {
            if (f instanceof MenuFragment) return (MenuFragment) f;
        }
        return null;
    }

    private View row(int index) {
        LinearLayout rows = main.get().findViewById(R.id.controlsContainer);
        // Null until the form is laid out; getChildAt also gives null for an index past the last
        // row.
        return rows == null ? null : rows.getChildAt(index);
    }

    private static ActivityController<OcrDetectorActivity> scanner(Intent intent) {
        ActivityController<OcrDetectorActivity> scanner = Robolectric.buildActivity(OcrDetectorActivity.class, intent).setup();
        // The initializing cover goes to GONE once camera setup is over; only then is the start
        // button used.
        waitUntil(() -> scanner.get().findViewById(R.id.ocr_detector_camera_initializing_hiding_view).getVisibility() == View.GONE);
        return scanner;
    }

    private static void scanPass(Activity scanner) {
        View start = scanner.findViewById(R.id.ocr_detector_btn_start_ocr);
        start.performClick();
        // A pass ends when start is enabled again, or when the activity finishes after the last
        // pass.
        waitUntil(() -> start.isEnabled() || scanner.isFinishing());
    }

    private static OcrListModel list(String name, String value) {
        List<OCRModel> models = new ArrayList<>();
        // The first argument is the upper-cased name, so "Holder" gives "HOLDER", and the value
        // fills both of the last two arguments.
        models.add(new OCRModel(name.toUpperCase(), name, value, value));
        return new OcrListModel("g-1", models);
    }

    private void push(Map<String, String> data) {
        // Calls onMessageReceived directly on the test thread, unlike the messaging tests, which
        // go through deliver.
        Robolectric.setupService(SnpFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
    }

    @Test
    public void scannerRunsPassesOfTextFramesWithTheScanLine() {
        tapTvrRow();
        OcrDetectorActivity scanner = scanner(scan.intent).get();
        // The TVR module asks for two pages, so two passes are needed before the scan is sent.
        assertEquals("2", text(scanner, R.id.ocr_detector_number_of_pages));
        View start = scanner.findViewById(R.id.ocr_detector_btn_start_ocr);
        start.performClick();
        // The click disables start at once, before any frame is processed.
        assertFalse(start.isEnabled());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.ocr_detector_scanner_bar_vertical).getVisibility());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.ocr_detector_capture_progress).getVisibility());
        waitUntil(start::isEnabled);
        // ten frames of more than ten text blocks ended the first of two passes
        assertEquals("2", text(scanner, R.id.ocr_detector_current_page));
        assertEquals(View.GONE, scanner.findViewById(R.id.ocr_detector_scanner_bar_vertical).getVisibility());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void recognizerNotOperationalShowsTheWarning() throws Exception {
        Field api = TesseractOcr.class.getDeclaredField("api");
        Field failed = TesseractOcr.class.getDeclaredField("failed");
        api.setAccessible(true);
        failed.setAccessible(true);
        // Called first so the static api is loaded, and its loaded value can be saved and put back
        // afterwards.
        TesseractOcr.isOperational();
        Object loaded = api.get(null);
        ActivityController<OcrDetectorActivity> scanner = scanner(new OcrDetectorActivity.IntentBuilder(app)
                .setModuleModel(new ModuleModel("m20", "TVR", "Vehicle registration", null, null, null, 10, 0, false, null, null)).setConfigurationId("0").setFirstOpen(true).build());
        try {
            // A null api with failed set to true makes the recognizer report itself not
            // operational when start is pressed.
            api.set(null, null);
            failed.set(null, true);
            scanner.get().findViewById(R.id.ocr_detector_btn_start_ocr).performClick();
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.scanner_recognizer_not_operational_warning), ShadowToast.getTextOfLatestToast());
        } finally {
            scanner.pause();
            api.set(null, loaded);
            // Restores both fields; failed is left true only if nothing had loaded.
            failed.set(null, loaded == null);
        }
    }

    @Test
    public void scanGoesToTheOcrServiceWhoseReplyOpensTheCheckScreen() {
        tapTvrRow();
        OcrDetectorActivity scanner = scanner(scan.intent).get();
        scanPass(scanner);
        // Two passes, one for each of the two pages.
        scanPass(scanner);
        waitUntil(scanner::isFinishing);
        Intent check = shadowOf(scanner).getNextStartedActivity();
        assertEquals(CheckOcrDataActivity.class.getName(), check.getComponent().getClassName());
        // FLAG_ACTIVITY_FORWARD_RESULT makes the check screen's result go to the main screen's
        // original request rather than to the finished scanner.
        assertTrue((check.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        Map<String, String> values = new HashMap<>();
        for (OCRModel model : ((OcrListModel) check.getParcelableExtra("ocrListModelResultTag")).getOcrModels()) {
            values.put(model.name, model.value);
        }
        // The server's reply carries 14 fields, read here by name.
        assertEquals(14, values.size());
        assertEquals("JANE SMITH", values.get("Holder"));
        assertEquals("WX 12345", values.get("Reg No"));
    }

    @Test
    public void checkScreenCorrectsTheValuesAndTheRowKeepsThem() {
        tapTvrRow();
        ModuleModel module = (ModuleModel) scan.intent.getSerializableExtra("controlModel");
        CheckOcrDataActivity check = Robolectric.buildActivity(CheckOcrDataActivity.class, new CheckOcrDataActivity.IntentBuilder(app)
                .setModule(module).setConfigurationId("0").setOcrListModel(list("Holder", "JANE SMlTH")).build()).setup().get();
        assertEquals("JANE SMlTH", value(check));
        ((EditText) ((RecyclerView) check.findViewById(R.id.rv_check_ocr_data_list)).getChildAt(0).findViewById(R.id.et_item_ocr_data)).setText("JANE SMITH");
        ((Toolbar) check.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.accept, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        Intent result = shadowOf(check).getResultIntent();
        assertEquals("m20", result.getStringExtra("conid"));
        JsonObject json = JsonParser.parseString(result.getStringExtra("ocrValueTag")).getAsJsonObject();
        // The corrected text is returned as results[0].Value in the JSON string extra.
        assertEquals("JANE SMITH", json.getAsJsonArray("results").get(0).getAsJsonObject().get("Value").getAsString());

        main.start().resume();
        // Delivers the check screen's result as if it had answered the scanner request, since that
        // result was forwarded.
        shadowOf(main.get()).receiveResult(scan.intent, Activity.RESULT_OK, result);
        idle();
        ImageView sign = row(TVR_ROW).findViewById(R.id.requiredSign);
        // The green check icon shows the row now counts as filled.
        assertEquals(R.drawable.ic_check_circle_green_24dp, shadowOf(sign.getDrawable()).getCreatedFromResId());
        // tapping the row again opens the check screen on the kept values
        row(TVR_ROW).findViewById(R.id.moduleBtn).performClick();
        idle();
        Intent again = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals("JANE SMITH", value(Robolectric.buildActivity(CheckOcrDataActivity.class, again).setup().get()));
    }

    @Test
    public void blockedOrChangedConfigurationEndsTheScan() {
        tapTvrRow();
        // a change during the scan comes back to the form, which reloads and says so
        OcrDetectorActivity changed = scanner(scan.intent).get();
        // A null editor pushes a configuration change without altering its content.
        push(server.changeConfiguration("0", null));
        waitUntil(changed::isFinishing);
        // The scanner ends with result code 29 on a change and with 22 on a block; the main
        // screen's handling of each is checked below.
        assertEquals(29, shadowOf(changed).getResultCode());
        main.start();
        // The result is delivered between start and resume, the order in which Android calls
        // onActivityResult before onResume.
        shadowOf(main.get()).receiveResult(scan.intent, 29, shadowOf(changed).getResultIntent());
        main.resume();
        waitUntil(() -> SnackbarManager.getCurrentSnackbar() != null
                && SnackbarManager.getCurrentSnackbar().getText().toString().equals(app.getString(R.string.configuration_changed)));

        waitUntil(() -> row(TVR_ROW) != null);
        row(TVR_ROW).findViewById(R.id.moduleBtn).performClick();
        idle();
        scan = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause().stop();
        OcrDetectorActivity scanner = scanner(scan.intent).get();
        push(server.blockConfiguration("0", "no access"));
        waitUntil(scanner::isFinishing);
        assertEquals(22, shadowOf(scanner).getResultCode());
        // The block result carries mode 5 in its intent.
        assertEquals(5, shadowOf(scanner).getResultIntent().getIntExtra("mode", 0));
        main.start().resume();
        shadowOf(main.get()).receiveResult(scan.intent, 22, shadowOf(scanner).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.configuration_alert_layout).getVisibility());

        // The block is lifted so that the next push is a plain change and not another block.
        server.unblockConfiguration("0");
        // a re-scan (as the check screen starts it: firstOpen false) reopens the main screen itself
        main.pause().stop();
        OcrDetectorActivity rescan = scanner(new OcrDetectorActivity.IntentBuilder(app).setConfigurationId("0").setFirstOpen(false)
                .setModuleModel((ModuleModel) scan.intent.getSerializableExtra("controlModel")).build()).get();
        // Earlier starts are cleared so that the peek below sees only the activity the push
        // causes.
        shadowOf(rescan).clearNextStartedActivities();
        push(server.changeConfiguration("0", null));
        waitUntil(() -> shadowOf(rescan).peekNextStartedActivity() != null);
        assertEquals(29, shadowOf(rescan).getResultCode());
        Intent mainIntent = shadowOf(rescan).getNextStartedActivity();
        assertTrue(mainIntent.getBooleanExtra("change", false));
        // The main screen gets the started intent as a new intent, with change set to true, before
        // it resumes.
        main.newIntent(mainIntent).start().resume();
        // the main screen goes back to its home tab (what the menu then shows of the change is the main screen's)
        waitUntil(() -> menu() != null && menu().isResumed());
    }

    private static String value(CheckOcrDataActivity check) {
        RecyclerView rows = check.findViewById(R.id.rv_check_ocr_data_list);
        // Reads the first row's field, the only row in these tests.
        return ((EditText) rows.getChildAt(0).findViewById(R.id.et_item_ocr_data)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
