package com.solbedor.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.ml.vision.text.TesseractOcr;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solbedor.AppTest;
import com.solbedor.Messaging.SnpFirebaseMessagingService;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OCRModel;
import com.solbedor.Network.Model.OcrListModel;
import com.solbedor.R;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.OCRDetector.OcrDetectorActivity;
import com.solbedor.Scenes.OCRDetector.checkocrdata.CheckOcrDataActivity;
import com.solbedor.Utils.ServerUrlPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The OCR jobs: scan with the (simulated) camera and recognizer, the OCR service, the check screen, push events. */
public class OcrJobsTest extends AppTest {
    private static final ModuleModel TVR = new ModuleModel("m20", "TVR", "Vehicle registration", null, null, null, 10, 0, false, null, null);

    @Before
    public void ocrService() {
        new ServerUrlPrefs(app).setOcrUrl(server.baseUrl() + "/ocr/api/tvr");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private ActivityController<OcrDetectorActivity> openScanner(boolean firstOpen) {
        Intent intent = new OcrDetectorActivity.IntentBuilder(app).setModuleModel(TVR).setConfigurationId("0")
                .setDefaultFormId("f01").setFirstOpen(firstOpen).build();
        ActivityController<OcrDetectorActivity> scanner = Robolectric.buildActivity(OcrDetectorActivity.class, intent).setup();
        waitUntil(() -> view(scanner.get(), R.id.ocr_detector_camera_initializing_hiding_view).getVisibility() == View.GONE);
        return scanner;
    }

    private static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanRunsPassesOfFramesWithTheScanLine() {
        OcrDetectorActivity scanner = openScanner(true).get();
        assertEquals("1", text(scanner, R.id.ocr_detector_current_page));
        assertEquals("2", text(scanner, R.id.ocr_detector_number_of_pages));
        View start = view(scanner, R.id.ocr_detector_btn_start_ocr);
        start.performClick();
        assertFalse(start.isEnabled());
        assertEquals(View.VISIBLE, view(scanner, R.id.ocr_detector_scanner_bar_vertical).getVisibility());
        assertEquals(View.VISIBLE, view(scanner, R.id.ocr_detector_hint_text).getVisibility());
        waitUntil(start::isEnabled);
        // ten frames of more than ten blocks made the first pass; the second is due
        assertEquals("2", text(scanner, R.id.ocr_detector_current_page));
        assertEquals(View.GONE, view(scanner, R.id.ocr_detector_scanner_bar_vertical).getVisibility());
        assertEquals(View.GONE, view(scanner, R.id.ocr_detector_capture_progress).getVisibility());
    }

    @Test
    public void notOperationalRecognizerShowsTheWarning() throws Exception {
        Field api = TesseractOcr.class.getDeclaredField("api");
        Field failed = TesseractOcr.class.getDeclaredField("failed");
        api.setAccessible(true);
        failed.setAccessible(true);
        TesseractOcr.isOperational();
        Object loaded = api.get(null);
        ActivityController<OcrDetectorActivity> scanner = openScanner(true);
        try {
            api.set(null, null);
            failed.set(null, true);
            view(scanner.get(), R.id.ocr_detector_btn_start_ocr).performClick();
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.scanner_recognizer_not_operational_warning), ShadowToast.getTextOfLatestToast());
        } finally {
            scanner.pause();
            api.set(null, loaded);
            failed.set(null, loaded == null);
        }
    }

    @Test
    public void scanGoesToTheOcrServiceAndOpensTheCheckScreen() {
        OcrDetectorActivity scanner = openScanner(true).get();
        View start = view(scanner, R.id.ocr_detector_btn_start_ocr);
        start.performClick();
        waitUntil(start::isEnabled);
        start.performClick();
        waitUntil(scanner::isFinishing);
        Intent check = shadowOf(scanner).getNextStartedActivity();
        assertEquals(CheckOcrDataActivity.class.getName(), check.getComponent().getClassName());
        assertTrue((check.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        OcrListModel list = check.getParcelableExtra("ocrListModelResultTag");
        assertNotNull(list.getGuid());
        Map<String, String> values = new java.util.HashMap<>();
        for (OCRModel model : list.getOcrModels()) values.put(model.name, model.value);
        assertEquals("JANE SMITH", values.get("Holder"));
        assertEquals("WX 12345", values.get("Reg No"));
    }

    @Test
    public void checkScreenReturnsTheCorrectedValues() {
        OcrListModel list = new OcrListModel("g-1", new ArrayList<>(Arrays.asList(
                new OCRModel("HOLDER", "Holder", "JANE SMlTH", "JANE SMlTH"), new OCRModel("MAKE", "Make", "FORD", "FORD"))));
        Intent intent = new CheckOcrDataActivity.IntentBuilder(app).setModule(TVR).setConfigurationId("0").setOcrListModel(list).build();
        CheckOcrDataActivity check = Robolectric.buildActivity(CheckOcrDataActivity.class, intent).setup().get();
        RecyclerView rows = (RecyclerView) view(check, R.id.rv_check_ocr_data_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("Holder", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_item_ocr_hint)).getText().toString());
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_item_ocr_data)).setText("JANE SMITH");
        ((Toolbar) view(check, R.id.toolbar)).getMenu().performIdentifierAction(R.id.accept, 0);
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        Intent result = shadowOf(check).getResultIntent();
        assertEquals("m20", result.getStringExtra("conid"));
        JsonObject json = JsonParser.parseString(result.getStringExtra("ocrValueTag")).getAsJsonObject();
        assertEquals("g-1", json.get("guid").getAsString());
        assertEquals("JANE SMITH", json.getAsJsonArray("results").get(0).getAsJsonObject().get("Value").getAsString());
        assertEquals("FORD", json.getAsJsonArray("results").get(1).getAsJsonObject().get("Value").getAsString());
    }

    private void push(Map<String, String> data) {
        Robolectric.setupService(SnpFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
        waitUntil(() -> true);
    }

    @Test
    public void blockedOrChangedConfigurationEndsTheScan() {
        OcrDetectorActivity scanner = openScanner(true).get();
        push(server.blockConfiguration("0", "Stolen device"));
        waitUntil(scanner::isFinishing);
        assertEquals(22, shadowOf(scanner).getResultCode());
        assertEquals(5, shadowOf(scanner).getResultIntent().getIntExtra("mode", 0));
        assertEquals("0", shadowOf(scanner).getResultIntent().getStringExtra("configurationId"));

        OcrDetectorActivity rescan = openScanner(false).get();
        push(server.changeConfiguration("0", null));
        waitUntil(() -> shadowOf(rescan).peekNextStartedActivity() != null);
        assertEquals(29, shadowOf(rescan).getResultCode());
        Intent main = shadowOf(rescan).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("change", false));
        assertNotNull(main.getParcelableExtra("model"));
    }
}
