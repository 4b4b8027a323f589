/*
 * Robolectric tests for the main screen's tabs, the home menu, the alert panel, drafts and forced
 * updates, each run against configurations that the server serves and the test changes. openMain
 * reaches the menu through a later start. switchTo fetches a configuration over HTTP, stores it,
 * and then, through recheck, sets the preferences that a chosen configuration leaves and reopens
 * the home tab. It waits until the menu's request list is empty, so that assertions see the result
 * of the check. Helpers find text on screen, deliver pushes to the messaging service and read the
 * next started activity.
 */
package com.solbedor.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.solbedor.AppTest;
import com.solbedor.Messaging.SnpFirebaseMessagingService;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.R;
import com.solbedor.Scenes.Form.FormFragment;
import com.solbedor.Scenes.ImageInterceptor.ImageInterceptorActivity;
import com.solbedor.Scenes.MainScreen.ForceUpdateFragment;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.Splash.SplashScreenActivity;
import com.solbedor.Scenes.home.tabitem.Menu.MenuFragment;
import com.solbedor.Scenes.home.tabitem.temporary.models.TemporaryFormModel;
import com.solbedor.Utils.Base.SpiceFragment;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.messaging.ShadowJobIntentService;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.storage.TemporaryFormDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and home tabs, started from the launcher through the splash, against the stand-in server. */
@Config(qualifiers = "h2400dp", shadows = ShadowJobIntentService.class)
public class HomeJobsTest extends AppTest {
    /**
     * Set by openMain, or by the test that builds its own activity; every helper reads the screen
     * from it.
     */
    private MainScreenActivity main;

    /** A later start: the splash checks the stored configuration, then opens the main screen. */
    private void openMain() {
        main = laterStart().get();
        // The menu is a child fragment of HomeFragment, so menu() returns null until the home
        // screen is added.
        waitUntil(() -> menu() != null && menu().isResumed());
    }

    /** What the configurations screen leaves after adding and choosing a configuration, then home again. */
    private void switchTo(String id) throws Exception {
        // Asks the server directly for the configuration with this id and this device, as the
        // configurations screen would, then parses it with Gson.
        String json = new String(new URL(server.baseUrl() + "/api/Configuration/Custom?newStorage=true&configurationID=" + id
                + "&deviceID=" + deviceId).openStream().readAllBytes(), StandardCharsets.UTF_8);
        ConfigurationDatabase.getInstance(app).insertConfiguration(new Gson().fromJson(json, ConfigurationModel.class));
        recheck(id);
    }

    private void recheck(String id) {
        ConfigurationPrefs prefs = new ConfigurationPrefs(app);
        // These flags mark the id as just switched to and not to be refreshed; the menu's check
        // acts on them when the home tab opens.
        prefs.setNewConfigurationId(id);
        prefs.setRefreshConfiguration(false);
        prefs.setJustSwitched(true);
        main.setCurrentTab(MainScreenActivity.HOME_TAB);
        // Waiting for checked makes sure the check's result, such as a rename or a block, has been
        // applied before the test asserts.
        waitUntil(() -> menu() != null && menu().isResumed() && checked(menu()));
    }

    /** The menu's check has reported back; RoboSpice joins a new check to one still running under the same key. */
    private static boolean checked(MenuFragment menu) {
        try {
            // pendingRequests is a private field declared in SpiceFragment, so it is read through
            // reflection from the menu instance.
            Field pending = SpiceFragment.class.getDeclaredField("pendingRequests");
            pending.setAccessible(true);
            return ((List<?>) pending.get(menu)).isEmpty();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field ends the test here rather than passing silently.
            throw new IllegalStateException(e);
        }
    }

    private MenuFragment menu() {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        if (home == null || !home.isAdded()) return null;
        // Returns the first MenuFragment among the home fragment's children, or null when there is
        // none.
        for (Fragment f : home.getChildFragmentManager().getFragments()) if (f instanceof MenuFragment) return (MenuFragment) f;
        return null;
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private boolean showing(String text) {
        return findText(main.getWindow().getDecorView(), text) != null;
    }

    /** Waits until the text shows; a failure names the texts on screen. */
    private void await(String text) {
        try {
            // waitUntil fails with an AssertionError when the text never shows, and that error is
            // replaced with one listing the visible texts.
            waitUntil(() -> showing(text));
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + visibleTexts(main));
        }
    }

    private void tap(String text) {
        await(text);
        tapText(main.getWindow().getDecorView(), text);
        waitUntil(() -> true);
    }

    private static String texts(View view) {
        // Collects the text of each shown TextView depth-first, each followed by "|", so that a
        // regex can check the order in which the texts appear.
        StringBuilder texts = new StringBuilder(view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "|" : "");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    private void push(Map<String, String> data) {
        // The message is delivered straight to the service's onMessageReceived, as Firebase would
        // deliver it.
        Robolectric.setupService(SnpFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
        waitUntil(() -> true);
    }

    private String nextStarted() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Returns the class name of the next started activity, or the data URI when the intent has
        // no component, such as a store link; it returns null when nothing was started.
        return intent == null ? null : intent.getComponent() == null ? intent.getData().toString() : intent.getComponent().getClassName();
    }

    @Test
    public void mainScreenOpensAfterTheSplashAndItsBarSwitchesScreens() {
        openMain();
        assertTrue(showing(main.getString(R.string.app_name)));
        assertTrue(main.findViewById(R.id.bottom_bar).isShown());
        tap(main.getString(R.string.tab_clipboard));
        assertEquals("BundleList", shown().getTag());
        tap(main.getString(R.string.tab_settings));
        assertEquals("SettingsFragment", shown().getTag());
        tap(main.getString(R.string.tab_configurations));
        assertEquals("ConfSwitcherFragment", shown().getTag());
        tap(main.getString(R.string.tab_home));
        assertEquals("HomeFragment", shown().getTag());
        tap(main.getString(R.string.tab_pair));
        // The pair tab does not switch fragments; it starts the Aztec decoder activity.
        assertEquals("com.solbedor.Scenes.AztecDecoder.AztecDecoderActivity", nextStarted());
    }

    @Test
    public void menuListsTheDefaultsModulesOtherConfigurationsFormsAndACustomLogo() throws Exception {
        openMain();
        for (String label : new String[]{"Name", "Photos", "Vehicle code", "About"}) assertTrue(label, showing(label));
        tap("Photos");
        // With the default configuration, tapping Photos starts the image capture screen directly
        // instead of opening a form.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ImageInterceptorActivity.class.getName(), nextStarted());

        switchTo("500");
        await("Damage report");
        // After switching to "500", the default configuration's modules are gone from the menu and
        // that configuration's forms are shown.
        assertFalse(visibleTexts(main).toString(), showing("Photos"));
        tap("Vehicle");
        assertTrue(shown() instanceof FormFragment);
        assertEquals("f51", shown().getArguments().getString("formId"));

        // Closes the form so the home menu is back before the next switch.
        main.getSupportFragmentManager().popBackStackImmediate();
        switchTo("ACME");
        // The logo is downloaded after the switch, so the test polls until its stored thumbnail
        // URI is set.
        waitUntil(() -> ConfigurationDatabase.getInstance(app).getConfigurationByGuid("ACME").thumbnail != null);
        String logo = ConfigurationDatabase.getInstance(app).getConfigurationByGuid("ACME").thumbnail;
        // The thumbnail is a URI to a local file, which must be non-empty.
        assertTrue(logo, new File(android.net.Uri.parse(logo).getPath()).length() > 0);
        waitUntil(() -> showing("Delivery") && main.findViewById(R.id.clientIcon).isShown());
        // The ACME menu has no "About" entry, unlike the default configuration's menu.
        assertFalse(showing("About"));
    }

    /** Renames a form of configuration 500 on the stand-in server. */
    private void renameForm(int index, String name) {
        // Sets the Name of the form at the given index in the "Forms" array of configuration
        // "500".
        server.changeConfiguration("500", c -> c.getAsJsonArray("Forms").get(index).getAsJsonObject().addProperty("Name", name));
    }

    @Test
    public void alertPanelShowsBlockedChangedAndDeletedConfigurations() throws Exception {
        openMain();
        switchTo("500");
        server.blockConfiguration("500", "unpaid");
        // A block is seen only when the menu checks again, so recheck runs after the server
        // changes.
        recheck("500");
        await(main.getString(R.string.configuration_blocked));
        assertTrue(ConfigurationDatabase.getInstance(app).getConfigurationByGuid("500").isBlocked);
        tap(main.getString(R.string.change_configuration_button_text));
        assertEquals("ConfSwitcherFragment", shown().getTag());

        server.unblockConfiguration("500");
        renameForm(0, "Truck");
        recheck("500");
        await("Truck");
        // After the rename, the stored hash equals the server's hash, so the stored copy was
        // replaced by the new one.
        assertEquals(server.configurationHash("500"), ConfigurationDatabase.getInstance(app).getConfigurationByGuid("500").hash);
        // a configuration the server no longer knows answers 410
        ConfigurationModel gone = ConfigurationDatabase.getInstance(app).getConfigurationByGuid("500");
        // A copy of "500" is stored under id "599", which the server does not know.
        gone.id = "599";
        ConfigurationDatabase.getInstance(app).insertConfiguration(gone);
        recheck("599");
        await(main.getString(R.string.configuration_deleted));
        // The deleted configuration is also removed from the database, not just flagged.
        assertNull(ConfigurationDatabase.getInstance(app).getConfigurationByGuid("599"));
    }

    @Test
    public void draftsAreGroupedNewestFirstExpireAfterSevenDaysReopenAndDeleteAfterConfirming() throws Exception {
        TemporaryFormDatabase drafts = TemporaryFormDatabase.getInstance(app);
        openMain();
        switchTo("500");
        // Arguments are form id, name, configuration, draft id and age in days; the drafts for
        // "500" and "0" land in different groups.
        draft("f52", "Damage report", "500", "d2", 1);
        draft("f01", "All fields", "0", "d3", 6);
        draft("f01", "Old", "0", "d4", 7);
        tap("Vehicle");
        // Changing a form and going back stores a fourth draft, "Vehicle", created now.
        waitUntil(() -> shown() instanceof FormFragment && shown().isResumed());
        ((EditText) main.findViewById(R.id.textBox)).setText("AB 123");
        main.onBackPressed();
        tap(main.getString(R.string.temporary_page_title));
        View list = main.findViewById(R.id.temporary_list_recycler);
        waitUntil(() -> findText(list, "Vehicle") != null);
        // Four drafts were stored, yet three are listed; the seven-day-old "Old" draft is not
        // among them.
        assertEquals(3, drafts.getAllForms().size());
        String texts = texts(list);
        // In the Inspections group, the new Vehicle draft shows "Deleted in 6 days" and comes
        // before the one-day-old Damage report, which shows "Deleted in 5 days". Newer drafts come
        // first.
        assertTrue(texts, texts.matches(".*Inspections\\|Vehicle\\|[^|]*\\|Deleted in 6 days\\|Delete\\|Damage report\\|[^|]*\\|Deleted in 5 days\\|.*"));
        // The six-day-old draft, in its own group, shows "Deleted in 24 hours".
        assertTrue(texts, texts.matches("(.*\\|)?[^|]+\\|All fields\\|[^|]*\\|Deleted in 24 hours\\|.*"));

        trash(list, "All fields");
        // android.R.id.button2 is the dialog's negative button; cancelling must keep the draft.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        waitUntil(() -> findText(list, "All fields") != null);
        assertEquals(3, drafts.getAllForms().size());
        trash(list, "All fields");
        // Dismissing the dialog with Back must also keep the draft.
        ShadowDialog.getLatestDialog().onBackPressed();
        waitUntil(() -> findText(list, "All fields") != null);
        assertEquals(3, drafts.getAllForms().size());
        trash(list, "All fields");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        waitUntil(() -> findText(list, "All fields") == null);
        assertEquals(2, drafts.getAllForms().size());

        ((View) findText(list, "Vehicle").getParent().getParent()).performClick();
        waitUntil(() -> shown() instanceof FormFragment && shown().isResumed());
        // A form reopened from a draft carries the "isTemporary" argument.
        assertNotNull(shown().getArguments().getString("isTemporary"));
        assertEquals("AB 123", ((EditText) main.findViewById(R.id.textBox)).getText().toString());
    }

    private static void trash(View list, String name) {
        ((View) findText(list, name).getParent().getParent()).findViewById(R.id.trash_container).performClick();
    }

    private void draft(String formId, String name, String configId, String temporaryId, int daysOld) {
        TemporaryFormModel form = new TemporaryFormModel(formId, name, new java.util.ArrayList<>(), "", configId, temporaryId);
        // The creation and modification times are both set daysOld × 86,400,000 ms in the past;
        // for example, 6 days is 518,400,000 ms.
        form.creationDateTime = form.lastModificationDateTime = new Date(System.currentTimeMillis() - daysOld * 86400000L);
        form.values = new java.util.ArrayList<>();
        // The draft is stored together with its configuration, looked up by id, which must already
        // be in the database.
        TemporaryFormDatabase.getInstance(app).insertTemporaryForm(form, ConfigurationDatabase.getInstance(app).getConfigurationByGuid(configId));
    }

    @Test
    public void forceUpdateShowsTheUpdateScreenWhoseButtonOpensTheStore() {
        openMain();
        push(server.setForceUpdate(false));
        // The push data comes from setForceUpdate and makes the main screen show
        // ForceUpdateFragment.
        waitUntil(() -> shown() instanceof ForceUpdateFragment);
        main.findViewById(R.id.update_button).performClick();
        // The update button opens the app's store page through a market URI.
        assertEquals("market://details?id=com.solbedor", nextStarted());

        server.setForceUpdate(true);
        // With refresh turned off, the new splash screen goes straight to its check, which must
        // show the force-update layout.
        new ConfigurationPrefs(app).setRefreshConfiguration(false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil(() -> splash.findViewById(R.id.force_update_layout).isShown());
    }

    /** Loads a stored configuration as the configurations screen leaves a chosen one (no server check). */
    private void choose(String id) {
        ConfigurationPrefs prefs = new ConfigurationPrefs(app);
        prefs.setRefreshConfiguration(true);
        prefs.setJustSwitched(false);
        prefs.setNewConfiguration(true);
        prefs.setNewConfigurationId(id);
        main.setCurrentTab(MainScreenActivity.HOME_TAB);
        // Unlike recheck, this does not wait for the menu's request list to empty.
        waitUntil(() -> menu() != null && menu().isResumed());
    }

    @Test
    public void idsUpToOneHundredListTheFirstFormsModulesHigherOnesTheForms() throws Exception {
        openMain();
        switchTo("500");
        // The stored "500" is stored again under the ids "100" and "101", so the two differ only
        // in their id.
        ConfigurationModel copy = ConfigurationDatabase.getInstance(app).getConfigurationByGuid("500");
        for (String id : new String[]{"100", "101"}) {
            copy.id = id;
            ConfigurationDatabase.getInstance(app).insertConfiguration(copy);
        }
        choose("100");
        // Id 100 lists the modules of the first form ("Vehicle photos"), while id 101 lists the
        // forms ("Damage report").
        await("Vehicle photos");
        assertFalse(showing("Damage report"));
        choose("101");
        await("Damage report");
        assertFalse(showing("Vehicle photos"));
    }

    @Test
    public void withNothingStoredTheMenuPairsTheDefaultConfiguration() {
        server.blockConfiguration("0", "no access");
        // No configuration is stored and "0" is blocked on the server, so the menu's pairing
        // attempt shows the 403 status text.
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        main = controller.get();
        await(main.getString(R.string.status_code_403));
        server.unblockConfiguration("0");
        // Pausing and resuming makes the menu try again, now that "0" is unblocked; the default
        // modules then appear and the server's hash is stored.
        controller.pause().resume();
        await("Photos");
        assertEquals(server.configurationHash("0"), ConfigurationDatabase.getInstance(app).getConfigurationByGuid("0").hash);
    }

    @Test
    public void aConfigurationAskingToSignInAgainShowsTheAlertWhoseButtonAsksForTheUserInfo() throws Exception {
        openMain();
        // Setting ReAuthenticate in the configuration's UserInfo makes the menu show the
        // information alert after the switch.
        server.changeConfiguration("LOGIN", c -> c.getAsJsonObject("UserInfo").addProperty("ReAuthenticate", true));
        switchTo("LOGIN");
        await(main.getString(R.string.alert_configuration_information));
        tap(main.getString(R.string.alert_configuration_button_text));
        assertEquals("ConfSwitcherFragment", shown().getTag());
        // The alert's button opens the configurations screen with a dialog already showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
