/*
 * Walks the app from its launcher activity, printing each screen's visible texts whenever they
 * change and following every activity the current one starts. Each pass runs the main looper,
 * prints, and then either builds the newly started activity from its intent or taps the splash's
 * start card or the intro's next text. The run ends once the main screen is reached with nothing
 * left to tap, or after 60 s of real time without failing.
 */
package com.solbedor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the launcher activity under Robolectric against the stand-in server,
 * printing what each screen shows as the app moves on. Where a screen waits for the user (the splash's
 * start button, the intro's pages) it taps on as a user would.
 */
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        System.out.println("Stand-in server: " + server.baseUrl());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(launch);
        List<String> shown = null;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // A waitUntil whose condition is already true idles the main looper once for 20 ms and
            // returns, so these 20 steps give 400 ms of looper time per pass.
            for (int step = 0; step < 20; step++) {
                waitUntil(() -> true);
            }
            List<String> texts = visibleTexts(activity);
            // Only a changed, non-empty list is printed, so a screen that stays up for many passes
            // is printed once.
            if (!texts.equals(shown) && !texts.isEmpty()) {
                shown = texts;
                System.out.println(activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(next);
                // Cleared so that the new activity is printed even when its texts match the
                // previous screen's.
                shown = null;
            } else if (!tap(activity, R.id.get_started_card_view) && !tap(activity, R.id.intro_right_text_view)
                    && activity.getClass().getSimpleName().equals("MainScreenActivity")) {
                waitUntil(() -> true);
                System.out.println(activity.getClass().getSimpleName() + ": " + String.join(" | ", visibleTexts(activity)));
                return;
            }
        }
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so any activity the app starts can be built
        // here without a fixed list.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view != null && view.isShown() && view.isClickable()) {
            view.performClick();
            return true;
        }
        return false;
    }
}
