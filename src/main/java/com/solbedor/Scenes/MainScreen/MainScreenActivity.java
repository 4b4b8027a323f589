package com.solbedor.Scenes.MainScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.solbedor.Messaging.ConfigurationChangedPublisher;
import com.solbedor.Messaging.ForceUpdateNotifier;
import com.solbedor.Messaging.UserBlockedNotifier;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.R;
import com.solbedor.Scenes.AztecDecoder.AztecDecoderActivity;
import com.solbedor.Scenes.BundleViewer.BundleList.BundleListFragment;
import com.solbedor.Scenes.ConfigurationSwitcher.ConfigurationSwitcherFragment;
import com.solbedor.Scenes.Form.FormFragment;
import com.solbedor.Scenes.Settings.SettingsFragment;
import com.solbedor.Scenes.home.HomeFragment;
import com.solbedor.Scenes.home.tabitem.Menu.MenuFragment;
import com.solbedor.Utils.Base.BaseGoogleAnalyticsActivity;
import com.solbedor.Utils.WaitingForAuthorization;
import com.solbedor.Utils.Design.animation.ScreenTransitions;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

/**
 * The app's main screen: a toolbar, the content of the chosen bottom-bar tab (home, sent bundles,
 * settings, configurations; pairing opens the code reader) and the authorizations the configurations
 * wait for. It also takes the share and sign-in links and the events that other screens send it.
 */
public class MainScreenActivity extends BaseGoogleAnalyticsActivity implements MainScreenView {

    public static final String ACTION_HIDE_LOADING_TEXT_VIEW = "ACTION_HIDE_LOADING_TEXT_VIEW";
    public static final int CONFIGURATIONS_TAB = 21;
    public static final int HOME_TAB = 28;

    Toolbar toolbar;
    TextView toolbarTitleView;
    View toolbarHidingView;
    View hidingView;
    View loadingTextView;
    View toolbarElevation;
    ViewGroup fragment_container;
    View bottomBarElevation;
    ViewGroup bottomBar;
    ViewGroup home_screen_button;
    ViewGroup clipboard_button;
    ViewGroup settings_button;
    ViewGroup pair_button;
    ViewGroup configurations_button;

    private ArrayList<WaitingForAuthorization> authorizations = new ArrayList<>();
    private boolean deepLinkHandling;
    private boolean restoringState;
    private boolean backEnabled;
    private String currentTag;
    private ForceUpdateNotifier forceUpdateNotifier;
    private ConfigurationChangedPublisher changedPublisher;
    private UserBlockedNotifier blockedNotifier;

    private final BroadcastReceiver hideLoadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ScreenTransitions.transitionAfterDelay(MainScreenActivity.this, currentTag, false, backEnabled, toolbar,
                    bottomBarElevation, hidingView, loadingTextView);
            ScreenTransitions.hideView(toolbarHidingView);
            ScreenTransitions.hideView(hidingView);
            setButtonsEnabled(backEnabled, false);
        }
    };

    /**
     * Opens the main screen on the configurations screen with the given configuration to switch to
     * or to add.
     */
    public static class ConfigurationIntentBuilder {
        private final Intent intent;

        public ConfigurationIntentBuilder(Context context) {
            intent = new Intent(context, MainScreenActivity.class);
        }

        public ConfigurationIntentBuilder setConfigurationId(String configurationId) {
            intent.putExtra("configurationId", configurationId);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        home_screen_button.setOnClickListener(v -> setCurrentTab(HOME_TAB));
        clipboard_button.setOnClickListener(v -> showTab(BundleListFragment.newInstance(), "BundleList"));
        settings_button.setOnClickListener(v -> showTab(new SettingsFragment(), "SettingsFragment"));
        configurations_button.setOnClickListener(v -> openConfigurationScreen(CONFIGURATIONS_TAB));
        pair_button.setOnClickListener(v -> startActivity(new AztecDecoderActivity.IntentBuilder(this, 3).build()));

        registerReceiver(hideLoadingReceiver, new IntentFilter(ACTION_HIDE_LOADING_TEXT_VIEW));

        if (savedInstanceState == null) {
            setCurrentTab(HOME_TAB);
            handleIntent(getIntent());
        } else {
            authorizations = savedInstanceState.getParcelableArrayList("authorizations");
            currentTag = savedInstanceState.getString("currentTag");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Links: solbedor://share?configuration=(Base64 id) and solbedor://oauth?userInfo=(value), the
     * return of the sign-in page. Extras: a configuration to switch to, and the blocked or changed
     * configuration that a capture screen reports.
     */
    private void handleIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null && "share".equals(data.getHost()) && data.getQueryParameter("configuration") != null) {
            showTab(ConfigurationSwitcherFragment.newForEncodedConfId(data.getQueryParameter("configuration")), "ConfSwitcherFragment");
        } else if (data != null && "oauth".equals(data.getHost()) && data.getQueryParameter("userInfo") != null) {
            showTab(ConfigurationSwitcherFragment.newForUserInfo(data.getQueryParameter("userInfo")), "ConfSwitcherFragment");
        } else if (intent.getBooleanExtra("block", false)) {
            MenuFragment menu = showMenu();
            if (menu != null) {
                menu.onConfigurationResult(intent.getStringExtra("message"), intent.getIntExtra("mode", 0), intent.getStringExtra("configurationId"));
            }
        } else if (intent.getBooleanExtra("change", false)) {
            MenuFragment menu = showMenu();
            ConfigurationChangedPublisher.Model model = intent.getParcelableExtra("model");
            if (menu != null && model != null) {
                menu.onConfigurationChanged(model);
            }
        } else if (intent.getStringExtra("configurationId") != null) {
            showTab(ConfigurationSwitcherFragment.newForConfId(intent.getStringExtra("configurationId")), "ConfSwitcherFragment");
        }
    }

    private void showTab(Fragment fragment, String tag) {
        getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).commitNow();
        currentTag = tag;
    }

    private MenuFragment showMenu() {
        Fragment home = getSupportFragmentManager().findFragmentByTag("HomeFragment");
        if (!(home instanceof HomeFragment) || getSupportFragmentManager().getBackStackEntryCount() > 0) {
            setCurrentTab(HOME_TAB);
            home = getSupportFragmentManager().findFragmentByTag("HomeFragment");
        }
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (child instanceof MenuFragment) {
                return (MenuFragment) child;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        forceUpdateNotifier = new ForceUpdateNotifier(this);
        forceUpdateNotifier.registerListener(() -> showTab(new ForceUpdateFragment(), "ForceUpdateFragment"));
        changedPublisher = new ConfigurationChangedPublisher(this);
        changedPublisher.startListening(model -> {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (current instanceof FormFragment) {
                // An open form shows the change on its own panel.
                ((FormFragment) current).onConfigurationChanged(model);
                return;
            }
            MenuFragment menu = showMenu();
            if (menu != null) {
                menu.onConfigurationChanged(model);
            }
        });
        blockedNotifier = new UserBlockedNotifier(this);
        blockedNotifier.registerListener((message, mode, configurationId) -> {
            MenuFragment menu = showMenu();
            if (menu != null) {
                menu.onConfigurationResult(message, mode, configurationId);
            }
        });
    }

    @Override
    protected void onPause() {
        forceUpdateNotifier.unregister();
        changedPublisher.stopListening();
        blockedNotifier.unregister();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(hideLoadingReceiver);
        super.onDestroy();
    }

    /** Leaving a form keeps what was filled in as a draft. */
    @Override
    public void onBackPressed() {
        Fragment form = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (form instanceof FormFragment && form.isResumed()) {
            ((FormFragment) form).saveDraft();
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("authorizations", authorizations);
        outState.putString("currentTag", currentTag);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String reportSceneTag() {
        return "Main Screen";
    }

    public WaitingForAuthorization findAuthorization(String configurationId) {
        for (WaitingForAuthorization authorization : authorizations) {
            if (authorization.getToken() != null && authorization.getToken().equals(configurationId)) {
                return authorization;
            }
        }
        return null;
    }

    public void addAuthorization(WaitingForAuthorization authorization) {
        authorizations.add(authorization);
    }

    public List<WaitingForAuthorization> getAuthorizationList() {
        return authorizations;
    }

    /** Whether the configuration's authorization still waits for the user to sign in again. */
    public boolean isAuthorizationAccepted(String configurationId) {
        WaitingForAuthorization authorization = findAuthorization(configurationId);
        return authorization != null && authorization.isWaiting();
    }

    public void setAuthorization(String configurationId, boolean waiting) {
        WaitingForAuthorization authorization = findAuthorization(configurationId);
        if (authorization == null) {
            authorization = new WaitingForAuthorization();
            authorization.setToken(configurationId);
            addAuthorization(authorization);
        }
        authorization.setWaiting(waiting);
    }

    public boolean isDeepLinkHandling() {
        return deepLinkHandling;
    }

    public void setDeepLinkHandling(boolean deepLinkHandling) {
        this.deepLinkHandling = deepLinkHandling;
    }

    public boolean isRestoringState() {
        return restoringState;
    }

    public void setRestoringState(boolean restoringState) {
        this.restoringState = restoringState;
    }

    /** Asks again for the user info of a configuration that requires signing in again. */
    public void authorize(ConfigurationModel configuration, ConfigurationModel.UserInfo userInfo) {
        ConfigurationSwitcherFragment switcher = ConfigurationSwitcherFragment.newForAdd();
        showTab(switcher, "ConfSwitcherFragment");
        switcher.promptUserInfo(configuration, userInfo);
    }

    public void openConfigurationScreen(int tab) {
        setCurrentTab(tab);
    }

    public void dismissPopups() {
        setLoadingVisible(false);
    }

    @Override
    public void setCurrentTab(int id) {
        if (id == CONFIGURATIONS_TAB) {
            showTab(ConfigurationSwitcherFragment.newForAdd(), "ConfSwitcherFragment");
        } else {
            showTab(HomeFragment.newInstance(), "HomeFragment");
        }
    }

    @Override
    public int getCurrentPage() {
        return R.id.fragment_container;
    }

    @Override
    public void setFullscreen(boolean isFullscreen) {
        // OCRDetailsFragment hides the bars with false and brings them back with true.
        setToolbarVisible(isFullscreen);
        if (isFullscreen) showBottomBar(); else hideBottomBar();
    }

    @Override
    public void setToolbarVisible(boolean isVisible) {
        toolbar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showToolbar() {
        setToolbarVisible(true);
    }

    @Override
    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
        bottomBarElevation.setVisibility(View.GONE);
    }

    @Override
    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
        bottomBarElevation.setVisibility(View.VISIBLE);
    }

    @Override
    public void setLoadingVisible(boolean isVisible) {
        loadingTextView.setAlpha(1f);
        loadingTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        setLoadingVisible(true);
    }

    @Override
    public void hideProgress() {
        setLoadingVisible(false);
    }

    /** The toolbar's shadow; home hides it, as its tabs continue the toolbar. */
    @Override
    public void setHidingVisible(boolean isVisible) {
        if (toolbarElevation != null) {
            toolbarElevation.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * isEnabled shows the toolbar's back arrow; isNotify keeps it as the screen's own state, which a
     * transition restores.
     */
    @Override
    public void setButtonsEnabled(boolean isEnabled, boolean isNotify) {
        if (isNotify) {
            backEnabled = isEnabled;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(isEnabled);
    }

    /** Sets the toolbar's title. */
    @Override
    public void setToolbarTitle(String title) {
        toolbarTitleView.setText(title);
    }

    /** Sets the toolbar's icon; null leaves none. */
    @Override
    public void setToolbarLogo(Integer logoRes) {
        toolbar.setLogo(logoRes == null ? null : getResources().getDrawable(logoRes, getTheme()));
    }

    /** Remembers the tag of the fragment now shown. */
    @Override
    public void setCurrentFragmentTag(String tag) {
        currentTag = tag;
    }

    /**
     * Covers the screen in the given colour, then runs the runnable (which opens another screen);
     * mode 2 fades into it, 1 opens it without animation.
     */
    @Override
    public void runAnimated(Runnable runnable, int colorRes, boolean attachTopOverlay, int mode) {
        ScreenTransitions.changeScreen(this, currentTag, false, toolbar, bottomBarElevation, toolbarHidingView,
                hidingView, runnable, attachTopOverlay, loadingTextView, colorRes, mode);
    }
}
