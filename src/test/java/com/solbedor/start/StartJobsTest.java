/*
 * Drives the app's start-up under Robolectric: most tests build a SplashScreenActivity or
 * IntroActivity, act on its views, then check what reached the configuration database and which
 * activity was started next. The fake server, the application context, deviceId and waitUntil come
 * from AppTest. Server state and preferences are set before a splash is built, so that splash
 * already finds them when its start-up work begins. storedDefault reads the row the tests treat as
 * the default configuration, and nextStarted reads the intent a shadow recorded for the following
 * activity. One test builds SolbeDorApplication by hand under a spoofed build fingerprint and
 * expects it to refuse to start.
 */
package com.solbedor.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.solbedor.AppTest;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.R;
import com.solbedor.Scenes.Intro.IntroActivity;
import com.solbedor.Scenes.Intro.NextLaunchPrefs;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.Splash.SplashScreenActivity;
import com.solbedor.SolbeDorApplication;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.storage.ConfigurationDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, its configuration check with the server, the intro. */
public class StartJobsTest extends AppTest {

    private SplashScreenActivity startSplash() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // splash's start-up work is under way when this returns.
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private ConfigurationModel storedDefault() {
        // The default configuration is the row under GUID "0"; it is null until a splash has
        // stored one, which the offline test asserts.
        return ConfigurationDatabase.getInstance(app).getConfigurationByGuid("0");
    }

    @Test
    public void firstStartFetchesTheDefaultConfigurationAndOffersTheIntro() {
        SplashScreenActivity splash = startSplash();
        View start = splash.findViewById(R.id.get_started_card_view);
        // The assertions below expect the fetched configuration to be stored by the time the
        // get-started card becomes visible.
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
        // The stored row must carry the storage id the server gave this device and the hash the
        // server holds for configuration "0".
        assertEquals(server.device(deviceId).storageId, storedDefault().storageID);
        assertEquals(server.configurationHash("0"), storedDefault().hash);

        // Clicking the card should launch IntroActivity; the wait ends once that intent is
        // recorded on the splash's shadow.
        start.performClick();
        waitUntil(() -> IntroActivity.class.getName().equals(nextStarted(splash)));
    }

    @Test
    public void laterStartChecksTheStoredConfigurationAndMarksItBlocked() {
        startSplash();
        // A first launch stores the default configuration, so the second splash below has a stored
        // row to check.
        waitUntil(() -> storedDefault() != null);
        // These flags and the server's block are set before the second splash is built, so it
        // reads them when it starts.
        new NextLaunchPrefs(app).setNextLaunch(true);
        new ConfigurationPrefs(app).setRefreshConfiguration(false);
        server.blockConfiguration("0", "no access");

        SplashScreenActivity splash = startSplash();
        // The second launch should copy the server's block onto the stored row and then start
        // MainScreenActivity.
        waitUntil(() -> storedDefault().isBlocked);
        waitUntil(() -> MainScreenActivity.class.getName().equals(nextStarted(splash)));
    }

    @Test
    public void withoutNetworkTheSplashWaitsAndRetriesWhenItReturns() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With WIFI and MOBILE disconnected and no active network, the splash sees no connection
        // whether it asks for a network type or for the active network.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, network(type, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity splash = startSplash();
        // A hidden progress bar marks the splash as having stopped trying; nothing may be stored
        // at that point.
        waitUntil(() -> splash.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        assertTrue(storedDefault() == null);

        // The shadow is updated before the broadcast so that a receiver querying
        // ConnectivityManager on receipt already finds WIFI connected; "networkInfo" is the key
        // ConnectivityManager.EXTRA_NETWORK_INFO names.
        NetworkInfo online = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, online);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", online));
        waitUntil(() -> storedDefault() != null);
    }

    /**
     * CONNECTED maps to DetailedState.CONNECTED and any other state to DISCONNECTED; the subtype
     * is 0 and the network is marked available.
     */
    private static NetworkInfo network(int type, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
    }

    @Test
    public void introPagesThroughAndOpensTheMainScreen() {
        // Starts the intro directly, without the splash, with introTypeTag 0 in its intent.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent(app, IntroActivity.class).putExtra("introTypeTag", 0)).setup().get();
        View next = intro.findViewById(R.id.intro_right_text_view);
        // After three taps the right-hand button must read intro_got_it; waitUntil is called
        // between taps with a condition that already holds.
        for (int page = 0; page < 3; page++) {
            next.performClick();
            waitUntil(() -> true);
        }
        assertEquals(intro.getString(R.string.intro_got_it), ((android.widget.TextView) next).getText().toString());
        // Tapping it on the last page must start MainScreenActivity at once and set the
        // next-launch flag that the later-start test sets by hand.
        next.performClick();
        assertEquals(MainScreenActivity.class.getName(), nextStarted(intro));
        assertTrue(new NextLaunchPrefs(app).isNextLaunch());
    }

    @Test
    public void anEmulatorsBuildPropertiesStopTheApplication() {
        // ShadowBuild makes this emulator-style value Build.FINGERPRINT for the application below.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/eng:userdebug/test-keys");
        try {
            // The application is attached to the test context by hand so that onCreate runs under
            // the spoofed fingerprint; the test passes only on an IllegalStateException with
            // exactly this message.
            Application application = new SolbeDorApplication();
            shadowOf(application).callAttach(app.getBaseContext());
            application.onCreate();
            fail("the application started on an emulator");
        } catch (IllegalStateException expected) {
            assertEquals("Application blocked on emulated systems.", expected.getMessage());
        }
    }

    private static String nextStarted(Activity activity) {
        // peekNextStartedActivity leaves the intent queued, so repeated polling keeps seeing it;
        // null means nothing has been started yet.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
