package com.solbedor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbedor.ExtendedNetwork.ExtendedSnpRestService;
import com.solbedor.Scenes.Intro.NextLaunchPrefs;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.Splash.SplashScreenActivity;
import com.solbedor.Utils.AppInfo;
import com.solbedor.Utils.ServerUrlPrefs;
import com.solbedor.storage.ConfigurationDatabase;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server: each test is a new device (its own
 * ANDROID_ID) whose server setting points at a server of its own on loopback.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;
    private static int devices;
    protected Application app;
    protected String deviceId;

    @Before
    public void connectToServer() throws Exception {
        server = BackendServer.start(0);
        // Each test is a fresh install: the app's process-wide singletons start empty again.
        for (String name : new String[]{"storage.ConfigurationDatabase", "storage.MappedValuesDatabase",
                "storage.TemporaryFormDatabase", "storage.SavedImagesDatabase", "Utils.PicassoHolder"}) {
            for (Field field : Class.forName("com.solbedor." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Flags the app keeps for its process: a new install starts without them.
        for (String[] flag : new String[][]{{"Utils.Base.BaseBundleSenderActivity", "sendingInProgress"},
                {"Utils.SNPNotification", "dismissed"}}) {
            Field field = Class.forName("com.solbedor." + flag[0]).getDeclaredField(flag[1]);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        AppInfo.userAgentOverride = null;
        // A debounced click re-enables clicks through the main looper, which each test starts empty.
        Field clicksEnabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicksEnabled.setAccessible(true);
        clicksEnabled.setBoolean(null, true);
        // FileProvider keeps each authority's roots, which lie in the previous test's data directory.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        deviceId = "device-" + (++devices);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        new ServerUrlPrefs(app).setUrl(server.baseUrl());
        ExtendedSnpRestService spiceService = Robolectric.setupService(ExtendedSnpRestService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExtendedSnpRestService.class), spiceService.onBind(null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A first start from the launcher: the splash fetches the default configuration "0" and the device's storage. */
    protected void firstStart() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitUntil(() -> ConfigurationDatabase.getInstance(app).getConfigurationByGuid("0") != null);
    }

    /** A later start from the launcher: the splash checks the stored configuration and opens the main screen. */
    protected static ActivityController<MainScreenActivity> laterStart() {
        new NextLaunchPrefs(RuntimeEnvironment.getApplication()).setNextLaunch(true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainScreenActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds, for at most 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in 20 s");
    }

    /** Lets the main looper run for two seconds of its clock. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The first shown text view under the root whose text is the given one, or null. */
    public static View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the clickable view that holds the given text, as a user's finger would. */
    public static void tapText(View root, String text) {
        View view = findText(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /** Whether the latest dialog is up and shows the given text. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Waits until the latest dialog shows the text, then taps it. */
    public static void tapInDialog(String text) {
        waitUntil(() -> dialogShows(text));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The texts of the activity's text views that are on screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
