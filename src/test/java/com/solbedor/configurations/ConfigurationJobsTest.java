/*
 * Drives the app's configuration screens end to end under Robolectric, checking results in the
 * local ConfigurationDatabase, the preference stores and the records of the test server inherited
 * from AppTest. Every test first calls startMain, which fills the shared controller and main
 * fields; most helpers below read those fields and need it to have run. Helpers either wait for
 * state with waitUntil or drain Robolectric's queues of started activities, services and dialogs.
 * Drained queue entries are consumed, so the order of clicks, waits and drains in each test is
 * significant.
 */
package com.solbedor.configurations;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.SnackbarManager;
import com.solbedor.AppTest;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.R;
import com.solbedor.Scenes.AztecDecoder.AztecDecoderActivity;
import com.solbedor.Scenes.AztecDecoder.camera.AztecPrefs;
import com.solbedor.Scenes.ConfigurationDetails.AztecCode.AztecFullscreenActivity;
import com.solbedor.Scenes.ConfigurationSwitcher.DeleteConfigurationRequestIntentService;
import com.solbedor.Scenes.ImageInterceptor.Utils.Recycler.ItemTouchHelper.IItemTouchHelperAdapter;
import com.solbedor.Scenes.Intro.IntroActivity;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.Settings.ScalingPreferences;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.storage.ConfigurationDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The configurations jobs from the main screen's bottom bar, against the stand-in server. */
public class ConfigurationJobsTest extends AppTest {
    /**
     * Set only by startMain. newIntent, pause and resume go through it, so a helper that delivers
     * intents or returns results fails with a null pointer if startMain has not run.
     */
    private ActivityController<MainScreenActivity> controller;
    /**
     * The live activity behind controller. Its fragment manager, views and shadow's
     * started-activity queue are what the helpers inspect.
     */
    private MainScreenActivity main;

    /** Starts the app as a user does: the splash fetches the default configuration, then the main screen opens. */
    private void startMain() {
        // firstStart comes first so the activity built next already finds a stored default
        // configuration; the tests rely on a "Default" row and on stored("0").
        firstStart();
        // setup() drives create, start and resume before get() hands back the instance.
        controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        main = controller.get();
    }

    /** Adds a configuration as a configuration link (extra configurationId) does. */
    private void addById(String id) {
        // newIntent delivers the intent to the already running activity rather than building a new
        // one, so the new-intent path is what gets exercised.
        controller.newIntent(new MainScreenActivity.ConfigurationIntentBuilder(main).setConfigurationId(id).build());
        // Waiting for both the database row and the home fragment lets callers use stored(id)
        // right away. An id the server refuses never satisfies this wait, which is why the last
        // test sends "NOPE" without this helper.
        waitUntil(() -> stored(id) != null && fragment("HomeFragment") != null);
    }


    /** Runs the delete service once the app has started it, as the system would. */
    private void runDeleteService() {
        // A one-element array lets the lambda record the found intent, since a captured local must
        // be effectively final.
        Intent[] delete = new Intent[1];
        waitUntil(() -> {
            // Each pass drains the started-service queue and keeps the last matching intent; other
            // services are consumed and dropped. Because this runs inside waitUntil, a service
            // started partway through the wait is still caught.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if (i.getComponent().getClassName().equals(DeleteConfigurationRequestIntentService.class.getName())) delete[0] = i;
            return delete[0] != null;
        });
        // Robolectric only records started services, so the test builds the service with the
        // recorded intent and drives create and startCommand itself.
        Robolectric.buildService(DeleteConfigurationRequestIntentService.class, delete[0]).create().startCommand(0, 1);
    }

    /** The add button opens the code reader in its add mode; the code typed there comes back to the list. */
    private void addThroughReader(String code) {
        openConfigurations();
        fragment("ConfSwitcherFragment").getView().findViewById(R.id.addNewConfigurationFab).performClick();
        // peek leaves the request queued so the next line can take it with getNext.
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent reader = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AztecDecoderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader must receive a type extra of 5 from this button, while the pair button is
        // expected to send 3.
        assertEquals(5, reader.getIntExtra("type", 0));
        // Permission is granted before the reader is set up, as startReader also does.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AztecDecoderActivity decoder = Robolectric.buildActivity(AztecDecoderActivity.class, reader).setup().get();
        decoder.findViewById(R.id.inputBtn).performClick();
        submitDialog(R.id.inputET, code);
        // Submitting the typed code must finish the reader; only then are its result code and
        // intent final.
        assertTrue(decoder.isFinishing());
        // Pausing before receiveResult and resuming after it follows the order the platform uses
        // when a started activity returns a result to a caller that was underneath it.
        controller.pause();
        shadowOf(main).receiveResult(reader, shadowOf(decoder).getResultCode(), shadowOf(decoder).getResultIntent());
        controller.resume();
    }

    /** The latest activity the app started with this action. */
    private Intent started(String action) {
        // Stays null when no started activity had the action. The loop consumes every queued
        // activity, including those with other actions, so a later peek sees an empty queue.
        Intent found = null;
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            if (action.equals(i.getAction())) found = i;
        return found;
    }

    /** Waits for the app to show a dialog with this title. */
    static MaterialDialog dialogTitled(int title) {
        // Static and resolved through the application, so it works without main.
        String text = RuntimeEnvironment.getApplication().getString(title);
        // The type check and isShowing keep an earlier dismissed dialog, or a non-Material one,
        // from matching while it is still the latest.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString().equals(text));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the value into the latest dialog's field and presses its positive button. */
    static void submitDialog(int field, String value) {
        // Takes the latest dialog without waiting, so callers must have opened it just before, as
        // the input-button clicks do.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Running the main looper's queued tasks lets the work posted by the click finish before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ConfigurationModel stored(String id) {
        // A null result means no configuration with that guid is stored; the tests read null as
        // deleted.
        return ConfigurationDatabase.getInstance(app).getConfigurationByGuid(id);
    }

    private Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private RecyclerView list() {
        // Throws a null pointer if the switcher fragment is not shown, so callers run
        // openConfigurations first.
        return fragment("ConfSwitcherFragment").getView().findViewById(R.id.configurationListView);
    }

    private View row(String name) {
        RecyclerView list = list();
        // Only attached child views are searched, so a name whose row is not laid out yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.configName);
            if (label != null && label.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    private List<String> rowNames() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.configName);
            // Children without a configName label are skipped, so only labelled rows count.
            if (label != null) names.add(label.getText().toString());
        }
        return names;
    }

    private void openConfigurations() {
        main.findViewById(R.id.configurations_button).performClick();
        // Requiring the fragment to be resumed and to show at least one row means row lookups made
        // right after see bound rows.
        waitUntil(() -> fragment("ConfSwitcherFragment") != null && fragment("ConfSwitcherFragment").isResumed() && !rowNames().isEmpty());
    }

    @Test
    public void configurationsAreListedSwitchedDetailedAndDeleted() throws Exception {
        startMain();
        addById("ACME");
        addById("500");
        ConfigurationModel blocked = stored("500");
        // Marking the configuration blocked and saving it is what should make its row show a
        // status mark.
        blocked.isBlocked = true;
        ConfigurationDatabase.getInstance(app).updateConfiguration(blocked);

        openConfigurations();
        // The default configuration is expected in the first row, ahead of the added ones.
        assertEquals("Default", rowNames().get(0));
        assertTrue(rowNames().containsAll(java.util.Arrays.asList("Acme", "Inspections")));
        TextView mark = row("Inspections").findViewById(R.id.storageId);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The blocked row's storageId view is reused to show the status_code_403 text.
        assertEquals(main.getString(R.string.status_code_403), mark.getText().toString());

        row("Acme").findViewById(R.id.infoBtn).performClick();
        waitUntil(() -> fragment("ConfDetailsFragment") != null && fragment("ConfDetailsFragment").isResumed());

        openConfigurations();
        // A plain row click selects the configuration; the selection shows up at once in
        // ConfigurationPrefs.
        row("Acme").performClick();
        assertEquals("ACME", new ConfigurationPrefs(app).getNewConfigurationId());
        waitUntil(() -> fragment("HomeFragment") != null);

        openConfigurations();
        RecyclerView.ViewHolder holder = list().getChildViewHolder(row("Acme"));
        ((IItemTouchHelperAdapter) list().getAdapter()).onItemSwiped(holder);
        assertNull(stored("ACME"));
        assertTrue(server.device(deviceId).configurations.contains("ACME"));
        runDeleteService();
        waitUntil(() -> !server.device(deviceId).configurations.contains("ACME"));
    }

    @Test
    public void addedConfigurationsAreFetchedStoredAndCompletedWithUserInfo() throws Exception {
        startMain();
        addThroughReader("LOGIN");
        // The "LOGIN" code leads to a user-registration dialog; the value typed there must reach
        // the server's userInfo under the same id.
        dialogTitled(R.string.aztec_user_register);
        submitDialog(R.id.userInput, "E-1234");
        waitUntil(() -> stored("LOGIN") != null);
        assertEquals("E-1234", server.device(deviceId).userInfo.get("LOGIN"));
        assertEquals("LOGIN", new ConfigurationPrefs(app).getNewConfigurationId());
        waitUntil(() -> fragment("HomeFragment") != null);

        // Typing "0" adds no dialog step; the selection only has to move to "0".
        addThroughReader("0");
        waitUntil(() -> "0".equals(new ConfigurationPrefs(app).getNewConfigurationId()));

        addThroughReader("OAUTH");
        // The OAuth dialog's positive button must start a VIEW intent at the server's sign-in path
        // for the id.
        dialogTitled(R.string.dialog_oauth_title).getActionButton(DialogAction.POSITIVE).performClick();
        Intent browser = started(Intent.ACTION_VIEW);
        assertEquals(server.baseUrl() + "/signin/android/OAUTH", browser.getDataString());
        // The test plays the browser: setDoOutput makes the request a POST, and redirects are
        // turned off so the 303 and its Location header stay visible.
        HttpURLConnection signIn = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        signIn.setInstanceFollowRedirects(false);
        signIn.setDoOutput(true);
        // The form value is URL-encoded; %40 decodes to "@", which is the decoded address the
        // server is expected to store.
        signIn.getOutputStream().write("userInfo=jane%40example.com".getBytes(StandardCharsets.UTF_8));
        assertEquals(303, signIn.getResponseCode());
        // The redirect target is handed back to the app as a VIEW intent, the way a browser
        // following the redirect would.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(signIn.getHeaderField("Location"))));
        waitUntil(() -> stored("OAUTH") != null);
        assertEquals("jane@example.com", server.device(deviceId).userInfo.get("OAUTH"));
        waitUntil(() -> snackbarText().equals(main.getString(R.string.oauth_succeed, "jane@example.com")));
        assertEquals("OAUTH", new ConfigurationPrefs(app).getNewConfigurationId());
    }

    @Test
    public void detailsShowTheConfigurationItsCodeAndShareOrRemoveIt() {
        startMain();
        addById("ACME");
        openConfigurations();
        row("Acme").findViewById(R.id.infoBtn).performClick();
        waitUntil(() -> fragment("ConfDetailsFragment") != null && fragment("ConfDetailsFragment").isResumed());
        View details = fragment("ConfDetailsFragment").getView();
        // Each field of the details view is checked against what the server reports for the device
        // and the configuration.
        assertEquals(server.device(deviceId).storageId, text(details, R.id.storageID));
        assertEquals("Acme", text(details, R.id.configName));
        assertEquals(server.configurationHash("ACME"), text(details, R.id.configHash));
        assertEquals("ACME", text(details, R.id.configId));
        ImageView code = details.findViewById(R.id.aztec_image);
        // The code image is drawn asynchronously, so the test waits for it before clicking it.
        waitUntil(() -> code.getDrawable() != null);
        // The thumbnail is stored as a file URI; its file must exist and be non-empty, and it is
        // kept to check later that removal deletes it.
        waitUntil(() -> stored("ACME").thumbnail != null && new File(Uri.parse(stored("ACME").thumbnail).getPath()).length() > 0);
        File logo = new File(Uri.parse(stored("ACME").thumbnail).getPath());
        ImageView shownLogo = details.findViewById(R.id.configLogo);
        waitUntil(() -> shownLogo.getDrawable() != null);

        code.performClick();
        Intent fullscreen = shadowOf(main).getNextStartedActivity();
        assertEquals(AztecFullscreenActivity.class.getName(), fullscreen.getComponent().getClassName());
        AztecFullscreenActivity big = Robolectric.buildActivity(AztecFullscreenActivity.class, fullscreen).setup().get();
        assertTrue(((ImageView) big.findViewById(R.id.aztec_image)).getDrawable() != null);

        shadowOf(main).clickMenuItem(R.id.menu_share_configuration);
        waitUntil(() -> fragment("ShareDialog") != null);
        assertEquals("solbedor://share?configuration=" + Base64.encodeToString("ACME".getBytes(), Base64.NO_WRAP),
                fragment("ShareDialog").getArguments().getString("content"));
        ((DialogFragment) fragment("ShareDialog")).dismiss();

        // Removing from the details menu goes through a warning dialog. Confirming deletes the
        // local row and logo file and moves the selection back to "0".
        shadowOf(main).clickMenuItem(R.id.removeMenuBtn);
        dialogTitled(R.string.dialog_warning_title).getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(stored("ACME"));
        assertEquals("0", new ConfigurationPrefs(app).getNewConfigurationId());
        assertFalse(logo.exists());
        // The details fragment must close before the server-side delete is run.
        waitUntil(() -> fragment("ConfDetailsFragment") == null);
        runDeleteService();
        waitUntil(() -> !server.device(deviceId).configurations.contains("ACME"));
    }

    /**
     * The cast assumes the id names a TextView in parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsResetStorageAndPairingAndRunTheirOtherEntries() {
        startMain();
        addById("ACME");
        main.findViewById(R.id.settings_button).performClick();
        waitUntil(() -> fragment("SettingsFragment") != null && fragment("SettingsFragment").isResumed());
        View settings = fragment("SettingsFragment").getView();
        // Captured before the reset so the wait below can tell a new storage id from the old one.
        String oldStorage = server.device(deviceId).storageId;

        settings.findViewById(R.id.resetStorages).performClick();
        dialogTitled(R.string.dialog_warning_title).getActionButton(DialogAction.POSITIVE).performClick();
        // The reset is complete once the server holds a new storage id and the stored ACME
        // configuration carries that same id.
        waitUntil(() -> !oldStorage.equals(server.device(deviceId).storageId)
                && server.device(deviceId).storageId.equals(stored("ACME").storageID));
        assertEquals(server.device(deviceId).storageId, stored("0").storageID);

        settings.findViewById(R.id.resetUidBtn).performClick();
        // Resetting the device id must leave exactly one stored configuration, and it must be the
        // default.
        waitUntil(() -> ConfigurationDatabase.getInstance(app).getConfigurations().size() == 1 && stored("0") != null);

        settings.findViewById(R.id.scalingSwitcher).performClick();
        // One click on the switch is expected to leave scaling off.
        assertFalse(new ScalingPreferences(app).getScalingState());

        // A key is saved first so that clearing the cache can be seen to empty the key list.
        new AztecPrefs(app).saveApiKey("K-1");
        settings.findViewById(R.id.clrCache).performClick();
        dialogTitled(R.string.dialog_warning_title).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, new AztecPrefs(app).getApiKeys().length);

        shadowOf(main).clickMenuItem(R.id.system_options);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        settings.findViewById(R.id.view_group_license_agreement).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // started() drains the queue and returns the latest VIEW intent, which must point at the
        // license URL.
        assertEquals(main.getString(R.string.settings_license_agreement_url), started(Intent.ACTION_VIEW).getDataString());


        settings.findViewById(R.id.show_intro).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The intro must be opened with an introTypeTag of 1.
        assertEquals(1, intro.getIntExtra("introTypeTag", 0));

        settings.findViewById(R.id.libraries_info).performClick();
        waitUntil(() -> fragment("LibrariesFragment") != null && fragment("LibrariesFragment").isResumed());
        ListView libraries = fragment("LibrariesFragment").getView().findViewById(R.id.libraries_list_view);
        // The libraries list must hold more than five entries.
        assertTrue(libraries.getAdapter().getCount() > 5);
    }

    private AztecDecoderActivity startReader(Intent intent) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(AztecDecoderActivity.class, intent).setup().get();
    }

    @Test
    public void codeReaderTakesTypedOrReadCodesInEachMode() throws Exception {
        startMain();
        // Requesting the default configuration for deviceID "other" makes the server create that
        // device, whose storage access key is then used for pairing.
        new URL(server.baseUrl() + "/api/configuration/default?deviceID=other").openStream().close();
        String otherKey = server.storage(server.device("other").storageId).accessKey;

        main.findViewById(R.id.pair_button).performClick();
        Intent pairing = shadowOf(main).getNextStartedActivity();
        // The pair button must start the reader with a type extra of 3.
        assertEquals(3, pairing.getIntExtra("type", 0));
        AztecDecoderActivity reader = startReader(pairing);
        reader.findViewById(R.id.inputBtn).performClick();
        // An empty key is refused with a snackbar, and the reader stays open for another try.
        submitDialog(R.id.inputET, "");
        waitUntil(() -> snackbarText().equals(main.getString(R.string.empty_api_key)));
        reader.findViewById(R.id.inputBtn).performClick();
        submitDialog(R.id.inputET, otherKey);
        // Dismissing the success dialog lets the reader go on; afterwards the other storage must
        // list this device, and the reader must start the main screen.
        dialogContaining(R.string.pairing_success).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.storage(server.device("other").storageId).pairedDevices.contains(deviceId));
        assertEquals(MainScreenActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        reader = startReader(pairing);
        reader.findViewById(R.id.inputBtn).performClick();
        // A fresh reader must offer the key used before as the first suggestion in its input
        // field.
        ArrayAdapter<?> offered = (ArrayAdapter<?>) ((AutoCompleteTextView) ShadowDialog.getLatestDialog().findViewById(R.id.inputET)).getAdapter();
        assertEquals(otherKey, offered.getItem(0));

        // With type 11 and a cid, a found code comes back in the result intent as "aztec", with
        // the cid echoed.
        reader = startReader(new AztecDecoderActivity.IntentBuilder(app, 11).setCid("m21").build());
        reader.onCodeFound("FIELD-11");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FIELD-11", shadowOf(reader).getResultIntent().getStringExtra("aztec"));
        assertEquals("m21", shadowOf(reader).getResultIntent().getStringExtra("cid"));

        ModuleModel aztec = null;
        // Looks for module "m21" in the default configuration's first form; aztec stays null if it
        // is absent.
        for (ModuleModel m : stored("0").formModels.get(0).modules) if (m.id.equals("m21")) aztec = m;
        reader = startReader(new AztecDecoderActivity.IntentBuilder(app, 7).setModule(aztec).setConfId("0")
                .setDefaultFormId(stored("0").formModels.get(0).id).build());
        reader.onCodeFound("MODULE-7");
        // With type 7, a module, configuration and form, a found code must be sent to the server
        // inside a bundle whose module value equals it.
        waitUntil(() -> server.bundles().stream().anyMatch(b -> b.modules.stream().anyMatch(m -> "MODULE-7".equals(m.value))));
    }

    @Test
    public void theReaderStandInRefusesValidationSoTheCameraScanStops() {
        startMain();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera at index 0 gives the reader a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        AztecDecoderActivity reader = startReader(new AztecDecoderActivity.IntentBuilder(app, 5).build());
        SurfaceView preview = (SurfaceView) ((ViewGroup) reader.findViewById(R.id.cameraPreviewContainer)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The test calls every surface callback registered on the preview itself, created then
        // changed, so the reader starts its camera path.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, preview.getWidth(), preview.getHeight());
        }
        // Dismissing the validation-failure dialog must leave the black screen visible and send
        // the user back to the main screen.
        dialogContaining(R.string.reader_validation_failed).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.aztec_black_screen).getVisibility());
        assertEquals(MainScreenActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for the app to show a dialog with this text. */
    static MaterialDialog dialogContaining(int content) {
        // Same waiting rules as dialogTitled, but matched on the content text.
        String text = RuntimeEnvironment.getApplication().getString(content);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().equals(text));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theLastDefaultStaysUndoKeepsTheServerCopyAndUnknownCodesAreRefused() throws Exception {
        startMain();
        openConfigurations();
        ((IItemTouchHelperAdapter) list().getAdapter()).onItemSwiped(list().getChildViewHolder(row("Default")));
        waitUntil(() -> snackbarText().equals(main.getString(R.string.configurations_switcher_cant_remove_default)));
        assertTrue(stored("0") != null);

        addById("500");
        openConfigurations();
        ((IItemTouchHelperAdapter) list().getAdapter()).onItemSwiped(list().getChildViewHolder(row("Inspections")));
        assertNull(stored("500"));
        waitUntil(() -> snackbarText().equals(main.getString(R.string.configurations_switcher_config_removed)));
        // Clicking the snackbar's undo text must restore the stored configuration.
        findText(SnackbarManager.getCurrentSnackbar(), main.getString(R.string.configurations_switcher_config_removing_undo)).performClick();
        assertTrue(stored("500") != null);
        // The sleep and the idle give a held-back removal its chance to run before the checks
        // below.
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every started service and fails if any was the delete service; the server must
        // still list "500".
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            assertFalse(i.getComponent().getClassName().equals(DeleteConfigurationRequestIntentService.class.getName()));
        assertTrue(server.device(deviceId).configurations.contains("500"));

        // The intent is sent directly, since addById would wait forever for an id the server
        // refuses; the snackbar must name the id and nothing may be stored.
        controller.newIntent(new MainScreenActivity.ConfigurationIntentBuilder(main).setConfigurationId("NOPE").build());
        waitUntil(() -> snackbarText().contains("NOPE"));
        assertNull(stored("NOPE"));
    }

    private static String snackbarText() {
        // Returns an empty string when no snackbar is shown, so callers can use equals or contains
        // inside waitUntil without a null check.
        return SnackbarManager.getCurrentSnackbar() == null ? "" : SnackbarManager.getCurrentSnackbar().getText().toString();
    }
}
