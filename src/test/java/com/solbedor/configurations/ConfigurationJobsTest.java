package com.solbedor.configurations;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.AppTest;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.R;
import com.solbedor.Scenes.ConfigurationSwitcher.DeleteConfigurationRequestIntentService;
import com.solbedor.Scenes.ImageInterceptor.Utils.Recycler.ItemTouchHelper.IItemTouchHelperAdapter;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.Splash.SplashScreenActivity;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.storage.ConfigurationDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The configurations jobs from the main screen's bottom bar, against the stand-in server. */
public class ConfigurationJobsTest extends AppTest {
    private ActivityController<MainScreenActivity> controller;
    private MainScreenActivity main;

    /** Starts the app as a user does: the splash fetches the default configuration, then the main screen opens. */
    private void startMain() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        await(() -> stored("0") != null);
        controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        main = controller.get();
    }

    /** Adds a configuration as a configuration link (extra configurationId) does. */
    private void addById(String id) {
        controller.newIntent(new MainScreenActivity.ConfigurationIntentBuilder(main).setConfigurationId(id).build());
        await(() -> stored(id) != null && fragment("HomeFragment") != null);
    }

    /** Lets the app's clock run (delays, animations) until the condition holds, for at most 20 s. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("condition not met", condition.getAsBoolean());
    }

    /** Runs the delete service once the app has started it, as the system would. */
    private void runDeleteService() {
        Intent[] delete = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if (i.getComponent().getClassName().equals(DeleteConfigurationRequestIntentService.class.getName())) delete[0] = i;
            return delete[0] != null;
        });
        Robolectric.buildService(DeleteConfigurationRequestIntentService.class, delete[0]).create().startCommand(0, 1);
    }

    private ConfigurationModel stored(String id) {
        return ConfigurationDatabase.getInstance(app).getConfigurationByGuid(id);
    }

    private Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private RecyclerView list() {
        return fragment("ConfSwitcherFragment").getView().findViewById(R.id.configurationListView);
    }

    private View row(String name) {
        RecyclerView list = list();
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
            if (label != null) names.add(label.getText().toString());
        }
        return names;
    }

    private void openConfigurations() {
        main.findViewById(R.id.configurations_button).performClick();
        await(() -> fragment("ConfSwitcherFragment") != null && fragment("ConfSwitcherFragment").isResumed() && !rowNames().isEmpty());
    }

    @Test
    public void configurationsAreListedSwitchedDetailedAndDeleted() throws Exception {
        startMain();
        addById("ACME");
        addById("500");
        ConfigurationModel blocked = stored("500");
        blocked.isBlocked = true;
        ConfigurationDatabase.getInstance(app).updateConfiguration(blocked);

        openConfigurations();
        assertEquals("Default", rowNames().get(0));
        assertTrue(rowNames().containsAll(java.util.Arrays.asList("Acme", "Inspections")));
        TextView mark = row("Inspections").findViewById(R.id.storageId);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(main.getString(R.string.status_code_403), mark.getText().toString());

        row("Acme").findViewById(R.id.infoBtn).performClick();
        await(() -> fragment("ConfDetailsFragment") != null && fragment("ConfDetailsFragment").isResumed());

        openConfigurations();
        row("Acme").performClick();
        assertEquals("ACME", new ConfigurationPrefs(app).getNewConfigurationId());
        await(() -> fragment("HomeFragment") != null);

        openConfigurations();
        RecyclerView.ViewHolder holder = list().getChildViewHolder(row("Acme"));
        ((IItemTouchHelperAdapter) list().getAdapter()).onItemSwiped(holder);
        assertNull(stored("ACME"));
        assertTrue(server.device(deviceId).configurations.contains("ACME"));
        runDeleteService();
        await(() -> !server.device(deviceId).configurations.contains("ACME"));
    }
}
