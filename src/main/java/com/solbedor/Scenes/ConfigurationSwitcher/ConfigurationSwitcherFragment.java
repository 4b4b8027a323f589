/*
 * Shows the stored configurations and adds new ones. A configuration can arrive from an Aztec
 * scan, from a configuration id passed in the arguments (plain or base64), or after a user-info or
 * OAuth step. Factory arguments set switcherState plus confId or userInfo, and onResume acts on
 * them: it marks an existing configuration current, asks the presenter to switch, or uploads a
 * configuration saved before the browser trip. The presenter reports back through the SwitcherView
 * methods, which drive dialogs, snackbars and the ListPanelAnimator. When that animator finishes,
 * the fragment removes itself and shows the home tab. onCreate must read arguments before
 * onCreateView builds prefs, presenter and adapter, all of which onResume relies on.
 */
package com.solbedor.Scenes.ConfigurationSwitcher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.solbedor.Messaging.ConfigurationChangedIntentService;
import com.solbedor.Messaging.UserBlockedNotifier;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.R;
import com.solbedor.Scenes.AztecDecoder.AztecDecoderActivity;
import com.solbedor.Scenes.ConfigurationDetails.ConfigurationDetailsFragment;
import com.solbedor.Scenes.ConfigurationSwitcher.OAuth.CustomTabsLauncher;
import com.solbedor.Scenes.ConfigurationSwitcher.Recycler.ConfigListRecyclerAdapter;
import com.solbedor.Scenes.ConfigurationSwitcher.Recycler.ItemTouchCallback;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.MainScreen.MainScreenView;
import com.solbedor.Utils.Base.BaseGoogleAnalyticsActivity;
import com.solbedor.Utils.Base.SpiceFragment;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.Design.SnackbarHelper;
import com.solbedor.Utils.Design.animation.ListPanelAnimator;
import com.solbedor.Utils.Design.animation.ScaleAnimationHelper;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.PicassoHolder;
import com.solbedor.Utils.ScreenUtils;
import com.solbedor.storage.ConfigurationDatabase;
import com.squareup.picasso.Callback;

import java.nio.charset.Charset;

public class ConfigurationSwitcherFragment extends SpiceFragment implements SwitcherView, ListPanelAnimator.ListPanelCallback, SwitcherCallback {

    /**
     * Set by updateAddButton: the plain button below API 21 and the floating action button from 21
     * on. It stays null until then, which is why hideView checks it.
     */
    private View addButtonView;
    private Snackbar snackbar;
    /**
     * Holds the most recently built dialog, whether progress, OAuth confirm or user info, so
     * hideProgressDialog dismisses whichever one was shown last.
     */
    private MaterialDialog dialog;
    /**
     * Created on the first hideView call that has a row to animate around, then reused.
     */
    private ListPanelAnimator darkeningController;
    private SwitcherActions presenter;
    private ConfigListRecyclerAdapter adapter;
    private ConfigurationPrefs prefs;
    private MainScreenActivity mainActivity;
    /**
     * Keeps a configuration across the browser trip. startOAuthFlow saves it, and onResume (state
     * 3) or onActivityResult (request 74) loads it, uploads it and clears it.
     */
    private TempConfigurationPrefs configHolder;
    /**
     * Comes from the arguments in state 2 or from a scan result. It is nulled after a switch
     * request so a later resume does not request it again.
     */
    private String confId;
    /**
     * Custom Tabs connection bound in promptUserInfo and released by disposeOAuth. While it is
     * null, startOAuthFlow only shows an error toast.
     */
    private CustomTabsLauncher oauthSession;
    private String userInfo;
    /**
     * Values used here: 1 from newForAdd, 2 with confId, 3 with userInfo, and 0 after any
     * hideProgressDialog call. Any value other than 2 or 3 takes the last branch of onResume.
     */
    private int switcherState;

    @BindView(R.id.scroll_bar_hide_view)
    protected View scrollBarHideView;
    @BindView(R.id.top_panel_darkening)
    protected View topDarkeningView;
    @BindView(R.id.top_panel_opening)
    protected View topOpeningView;
    @BindView(R.id.bottom_panel_darkening)
    protected View bottomDarkeningView;
    @BindView(R.id.bottom_panel_opening)
    protected View bottomOpeningView;
    @BindView(R.id.configs_view)
    protected RecyclerView configsListView;
    @BindView(R.id.add_new_conf_btn)
    protected View addNewConfBtn;
    @BindView(R.id.add_new_confs_fab)
    protected FloatingActionButton addNewConfFab;
    /**
     * True while an add or the panel animation runs, and the add click listener ignores taps while
     * it is set. onPanelHidden clears it, and so does a cancelled addConfigAndScroll.
     */
    private boolean addInProgress;
    /**
     * Set by onOperationCancelled and reset at the start of each addConfigAndScroll. Its delayed
     * runnable reads it.
     */
    private boolean cancelled;

    /**
     * Decodes with Base64.DEFAULT and reads the bytes as UTF-8. Malformed input makes
     * Base64.decode throw IllegalArgumentException.
     */
    private static String decodeBase64(String source) {
        byte[] bytes = Base64.decode(source, Base64.DEFAULT);
        return new String(bytes, Charset.forName("UTF-8"));
    }

    /**
     * State 2 arguments. onResume either marks this id current, if it is already stored, or asks
     * the presenter to switch to it.
     */
    public static ConfigurationSwitcherFragment newForConfId(String id) {
        Bundle bundle = new Bundle();
        bundle.putInt("switcher_state", 2);
        bundle.putString("confId", id);
        ConfigurationSwitcherFragment fragment = new ConfigurationSwitcherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as newForConfId, but the id is decoded here at construction, so a decoding error
     * reaches the caller rather than onResume.
     */
    public static ConfigurationSwitcherFragment newForEncodedConfId(String encodedId) {
        Bundle bundle = new Bundle();
        bundle.putInt("switcher_state", 2);
        bundle.putString("confId", decodeBase64(encodedId));
        ConfigurationSwitcherFragment fragment = new ConfigurationSwitcherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * State 3 arguments. onResume uploads the saved temporary configuration with this text, if one
     * was saved.
     */
    public static ConfigurationSwitcherFragment newForUserInfo(String userInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt("switcher_state", 3);
        bundle.putString("userInfo", userInfo);
        ConfigurationSwitcherFragment fragment = new ConfigurationSwitcherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * State 1 with nothing else, so onResume takes its default branch: toolbar visible and add
     * button shown.
     */
    public static ConfigurationSwitcherFragment newForAdd() {
        Bundle bundle = new Bundle();
        bundle.putInt("switcher_state", 1);
        ConfigurationSwitcherFragment fragment = new ConfigurationSwitcherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Assumes the host activity implements MainScreenView.
     */
    private MainScreenView getNavigator() {
        return (MainScreenView) getActivity();
    }

    /**
     * The scan runs through the navigator's runAnimated. The activity check covers the runnable
     * firing after the fragment has detached. The result comes back to onActivityResult with
     * request code 10.
     */
    private void launchAztecScanner() {
        runAfterCheck(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Intent intent = new AztecDecoderActivity.IntentBuilder(getActivity(), 5).build();
                    startActivityForResult(intent, 10);
                }
            }
        });
    }

    /**
     * Without arguments switcherState stays at the field default 0, whereas a bundle that lacks
     * the key yields 1. Both take the default branch in onResume.
     */
    private void readArguments() {
        if (getArguments() == null) {
            return;
        }
        switcherState = getArguments().getInt("switcher_state", 1);
        if (switcherState == 2) {
            confId = getArguments().getString("confId");
        } else if (switcherState == 3) {
            userInfo = getArguments().getString("userInfo");
        }
    }

    /**
     * Guards against launching a second scanner during an add or panel animation.
     */
    private View.OnClickListener createAddClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addInProgress) {
                    return;
                }
                launchAztecScanner();
            }
        };
    }

    private void initPrefs() {
        prefs = new ConfigurationPrefs(getContext());
    }

    /**
     * The button is animated in and given its listener only while it is GONE, so calling this
     * again while it is already shown changes nothing.
     */
    private void updateAddButton() {
        if (Build.VERSION.SDK_INT < 21) {
            addButtonView = addNewConfBtn;
        } else {
            addButtonView = addNewConfFab;
        }
        if (addButtonView.getVisibility() == View.GONE) {
            ScaleAnimationHelper.scaleIn(addButtonView, 250);
            addButtonView.setOnClickListener(createAddClickListener());
        }
    }

    private void initPresenter() {
        // This fragment is passed both as the view and as the callback.
        presenter = new ConfigurationSwitcherPresenter(this, ConfigurationDatabase.getInstance(getContext()), prefs, this);
    }

    /**
     * After this, startOAuthFlow only shows a toast until promptUserInfo binds a new launcher.
     */
    private void disposeOAuth() {
        if (oauthSession != null) {
            oauthSession.disconnect(getActivity());
            oauthSession = null;
        }
    }

    /**
     * The adapter receives the stored new-configuration id from prefs. Swipe gestures are routed
     * to the adapter through ItemTouchCallback.
     */
    private void setupAdapter() {
        configsListView.setHasFixedSize(true);
        adapter = new ConfigListRecyclerAdapter(getContext(), this, prefs.getNewConfigurationId(), this);
        configsListView.setAdapter(adapter);
        configsListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(configsListView);
    }

    /**
     * Called when the configuration is already stored. It closes the progress dialog, cancels
     * requests, records the id through showNotice, then runs the panel animation around a row.
     * With an empty list, findLastVisibleItemPosition returns -1 and getChildAt(-2) returns null,
     * so hideView skips the animation and calls onPanelHidden directly.
     */
    @Override
    public void setCurrentConfigId(String confId) {
        hideProgressDialog();
        cancelAllRequests();
        showNotice(confId);
        LinearLayoutManager layoutManager = (LinearLayoutManager) configsListView.getLayoutManager();
        int lastScrolledPosition = layoutManager.findLastVisibleItemPosition();
        View scrollableView = configsListView.getChildAt(lastScrolledPosition - 1);
        hideView(scrollableView);
        SnackbarHelper.showShort(getActivity(), getString(R.string.configuration_exists));
    }

    /**
     * Removes this fragment without adding to the back stack, then switches the navigator to the
     * home tab. Does nothing when not active.
     */
    public void closeAndShowHomeTab() {
        if (isActive()) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this);
            transaction.commit();
            getNavigator().setCurrentTab(MainScreenActivity.HOME_TAB);
        }
    }

    /**
     * The snackbar is dismissed first, then any action the adapter deferred while the snackbar was
     * up is run.
     */
    public void dismissSnackbarAndRunPendingAction() {
        dismissSnackbar();
        adapter.runPendingAction();
    }

    public String getTitle() {
        return getResources().getString(R.string.configurations_switcher_title);
    }

    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Full reload: clear, refill from the presenter, then notify the whole data set.
     */
    public void refreshList() {
        adapter.clearConfigs();
        adapter.setConfigs(presenter.getConfigurations());
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns "0" before onCreateView has created prefs.
     */
    @Override
    public String getSessionId() {
        return prefs == null ? "0" : prefs.getNewConfigurationId();
    }

    /**
     * Does nothing unless the fragment is active and resumed. In that case addInProgress stays
     * true.
     */
    @Override
    public void onPanelHidden() {
        if (isActive()) {
            if (wasResumed()) {
                // Taken first: leaving for the home tab detaches this fragment.
                MainScreenView navigator = getNavigator();
                closeAndShowHomeTab();
                addInProgress = false;
                navigator.setToolbarVisible(true);
            }
        }
    }

    @Override
    public void refreshConfigurationList() {
        dismiss();
    }

    /**
     * The toolbar is hidden even when the fragment is not resumed, and then no progress dialog
     * appears.
     */
    @Override
    public void showSwitchProgress() {
        getNavigator().setToolbarVisible(false);
        showProgressDialog();
    }

    @Override
    public void onPanelReset() {

    }

    @Override
    public void onPanelRevealed() {
        // Blocks add taps from the moment the panel opens.
        addInProgress = true;
    }

    @Override
    public void showUploadProgress() {
        // The Custom Tabs connection is no longer needed once the upload starts.
        disposeOAuth();
        showProgressDialog();
    }

    @Override
    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    /**
     * Drops the cached image for this URL so the next load fetches it again. Skipped when
     * detached.
     */
    @Override
    public void setLogoPath(String logoUrl) {
        if (getContext() != null) {
            PicassoHolder.getMemoryCache(getContext()).invalidate(logoUrl);
        }
    }

    @Override
    public void showToast(String message) {
        SnackbarHelper.showShort(getActivity(), message);
    }

    /**
     * Request 10 with OK stores the scanned code as confId and sets state 2. The actual switch
     * happens in the onResume that follows. The activity flags depend only on whether the code is
     * already stored. Request 74 with a non-empty "email" uploads the saved temporary
     * configuration. Every other result, including missing extras or an empty email, goes to
     * super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data.getExtras() != null) {
            if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
                confId = data.getExtras().getString("aztec");
                switcherState = 2;
                if (presenter.hasConfiguration(confId)) {
                    mainActivity.setRestoringState(true);
                    mainActivity.setDeepLinkHandling(false);
                } else {
                    mainActivity.setRestoringState(false);
                    mainActivity.setDeepLinkHandling(true);
                }
                return;
            }
            if (requestCode == 74 && resultCode == Activity.RESULT_OK) {
                String email = data.getExtras().getString("email");
                if (email != null && email.length() > 0) {
                    ConfigurationModel m = configHolder.loadTempConfiguration();
                    presenter.uploadConfiguration(m, email);
                    configHolder.clearTempConfiguration();
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read here, before any view exists, so onResume can use them.
        super.onCreate(savedInstanceState);
        setTrackingEnabled(true);
        readArguments();
        // Assumes the host is a MainScreenActivity. Several callbacks use mainActivity without a
        // null check.
        mainActivity = (MainScreenActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Order matters: prefs comes before the presenter, which receives it, and before the adapter,
     * which reads the new-configuration id from it. configHolder must exist before onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_configuration_switcher, container, false);
        ButterKnife.bind(this, v);
        initPrefs();
        configHolder = new TempConfigurationPrefs(getContext());
        initPresenter();
        setupAdapter();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Runs before super so the adapter is still reachable.
        dismissSnackbarAndRunPendingAction();
        super.onDestroyView();
    }

    /**
     * Reloads the list on every resume. In state 2 with a stored id, setCurrentConfigId ends in
     * hideProgressDialog, which sets state 0, so the next resume takes the default branch. An
     * unknown id is handed to the presenter and nulled. In state 3 with no saved configuration,
     * only the add button is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.clearConfigs();
        adapter.setConfigs(presenter.getConfigurations());
        adapter.notifyDataSetChanged();
        if (switcherState == 2 && confId != null) {
            if (presenter.hasConfiguration(confId)) {
                mainActivity.setRestoringState(true);
                mainActivity.setDeepLinkHandling(false);
                setCurrentConfigId(confId);
            } else {
                presenter.switchConfiguration(confId);
                confId = null;
            }
            updateAddButton();
        } else if (switcherState == 3 && userInfo != null) {
            ConfigurationModel m = configHolder.loadTempConfiguration();
            if (m != null) {
                mainActivity.setDeepLinkHandling(true);
                presenter.uploadConfiguration(m, userInfo);
                configHolder.clearTempConfiguration();
            } else {
                updateAddButton();
            }
        } else {
            mainActivity.setDeepLinkHandling(false);
            getNavigator().setToolbarVisible(true);
            updateAddButton();
        }
    }

    /**
     * Opening the browser also stops this fragment, so the connection is dropped at that point
     * too.
     */
    @Override
    public void onStop() {
        disposeOAuth();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getNavigator().setToolbarTitle(getTitle());
        getNavigator().setToolbarLogo(null);
        getNavigator().setButtonsEnabled(false, true);
        // Registers this screen with the navigator under a fixed tag.
        getNavigator().setCurrentFragmentTag("ConfSwitcherFragment");
    }

    @Override
    public String getScreenName() {
        return "Manage Configurations";
    }


    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Mirrors the presenter's loading state into the activity's deep-link flag.
        mainActivity.setDeepLinkHandling(isLoading);
    }

    /**
     * Answers with the activity's restoring-state flag, which onResume and onActivityResult set to
     * true when the configuration is already stored.
     */
    @Override
    public boolean isLoggedIn() {
        return mainActivity.isRestoringState();
    }

    @Override
    public DeviceIdProvider getUserSettings() {
        return new DeviceIdProvider(getActivity());
    }

    /**
     * Resolves ident as a color resource and returns the color int.
     */
    @Override
    public int getResourceString(int ident) {
        return ContextCompat.getColor(getContext(), ident);
    }

    /**
     * Records the id as the new configuration, clears the refresh flag and marks it as just
     * switched. Does nothing before prefs exists.
     */
    @Override
    public void showNotice(String confId) {
        if (prefs == null) {
            return;
        }
        prefs.setNewConfigurationId(confId);
        prefs.setRefreshConfiguration(false);
        prefs.setJustSwitched(true);
    }

    /**
     * Shown only when active and resumed. The dialog cannot be cancelled, but the key listener
     * turns a back-key release into hide-and-cancel. Both down and up events of the back key are
     * consumed so the default handling never runs.
     */
    public void showProgressDialog() {
        if (isActive()) {
            if (!wasResumed()) {
                return;
            }
            dialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.LIGHT)
                    .content(R.string.adding_in_progress)
                    .progress(true, 0)
                    .cancelable(false)
                    .keyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    hideProgressDialog();
                                    cancelAllRequests();
                                }
                                return true;
                            }
                            return false;
                        }
                    }).build();
            dialog.show();
        }
    }

    /**
     * Fades the list out over 200 ms. Once the add button has scaled out, the current page is
     * replaced with the details fragment, with a back-stack entry so back returns here.
     * addButtonView must already be set by updateAddButton.
     */
    @Override
    public void showWarning(final String configurationId) {
        configsListView.animate().alpha(0.0f).setDuration(200);
        ScaleAnimationHelper.scaleOut(addButtonView, 200, new Runnable() {
            @Override
            public void run() {
                configsListView.setVisibility(View.GONE);
                FragmentManager manager = getNavigator().getSupportFragmentManager();
                int replacementId = getNavigator().getCurrentPage();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.addToBackStack("ConfDetailsFragment");
                transaction.setCustomAnimations(R.anim.fade_in, 0, R.anim.fade_in, 0);
                transaction.replace(replacementId, ConfigurationDetailsFragment.newInstance(configurationId), "ConfDetailsFragment");
                transaction.commit();
            }
        });
    }

    /**
     * The model is saved first so it survives while the browser is in front. The page opens in a
     * Custom Tab on the session bound by promptUserInfo, and the fallback hands the URL to any app
     * that can view it. A screen view is recorded and the activity transition is overridden after
     * the launch.
     */
    private void startOAuthFlow(ConfigurationModel model, ConfigurationModel.UserInfo userInfo) {
        if (!isActive()) {
            return;
        }
        if (!wasResumed()) {
            return;
        }
        configHolder.saveTempConfiguration(model);
        String url = buildOAuthUrl(model, userInfo);
        Uri uri = Uri.parse(url);

        int colorPrimary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int colorPrimaryDark = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);

        // Null here means disposeOAuth ran after promptUserInfo, for instance when the fragment
        // was stopped.
        if (oauthSession != null) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(oauthSession.getSession());
            builder.setToolbarColor(colorPrimary);
            builder.setSecondaryToolbarColor(colorPrimaryDark);
            builder.setShowTitle(true);
            builder.enableUrlBarHiding();
            builder.setStartAnimations(getContext(), R.anim.fade_in, 0);
            builder.setExitAnimations(getContext(), R.anim.fade_in, 0);
            CustomTabsIntent tabsIntent = builder.build();
            CustomTabsLauncher.launch(getActivity(), tabsIntent, uri, new CustomTabsLauncher.FallbackListener() {
                @Override
                public void onFallback(Activity activity, Uri uri) {
                    if (isActive()) {
                        if (!wasResumed()) {
                            return;
                        }
                        // startActivity throws ActivityNotFoundException when no app can open the
                        // URL, which leads to the toast.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.fade_in, 0);
                        } catch (Exception e1) {
                            Toast.makeText(getContext(), getString(R.string.no_web_browser_app), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            BaseGoogleAnalyticsActivity.trackScreen(getActivity(), "Login Oauth Screen");
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.hold);
        } else {
            Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * At 100 ms the list scrolls to the last item. At 750 ms, unless cancelled, an OAuth success
     * message may show and the panel animation starts; if cancelled, addInProgress is cleared
     * instead. oauthAdded is captured now because addConfigurationToList calls hideProgressDialog
     * right after this, which sets switcherState to 0 long before the runnable runs.
     */
    private void addConfigAndScroll(ConfigurationModel model) {
        addInProgress = true;
        cancelled = false;
        final boolean oauthAdded = switcherState == 3 && userInfo != null;
        adapter.replaceConfig(model);
        configsListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                configsListView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        }, 100);
        configsListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The screen may have been left in the meantime.
                if (!isActive()) {
                    return;
                }
                if (!cancelled) {
                    if (oauthAdded) {
                        String title = getResources().getString(R.string.oauth_succeed, userInfo);
                        getNavigator().showInfo(title);
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) configsListView.getLayoutManager();
                    int lastScrolledPosition = layoutManager.findLastVisibleItemPosition();
                    View scrollableView = configsListView.getChildAt(lastScrolledPosition - 1);
                    hideView(scrollableView);
                    return;
                }
                addInProgress = false;
            }
        }, 750);
    }

    @Override
    public void addConfigurationToList(ConfigurationModel model) {
        addConfigAndScroll(model);
        // Must follow addConfigAndScroll, because it resets switcherState, which that method
        // reads.
        hideProgressDialog();
    }

    /**
     * Setting cancelled makes a pending add runnable skip the animation and release addInProgress.
     */
    public void onOperationCancelled() {
        hideProgressDialog();
        cancelAllRequests();
        cancelled = true;
    }

    /**
     * switcherState is reset to 0 on every call, even when no dialog is showing. The dismissal
     * applies to whichever dialog the field holds.
     */
    public void hideProgressDialog() {
        switcherState = 0;
        if (dialog != null && isActive()) {
            if (wasResumed()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onPanelHiding() {

    }

    @Override
    public void removeBlockedReason(String configurationId) {
        // Clears any stored blocked reason for this configuration.
        UserBlockedNotifier.removeBlockedReason(getContext(), configurationId);
    }

    /**
     * A cancelled request only shows a message. Any other failure reloads the configurations
     * before showing the error. In both cases the toolbar and add button come back.
     */
    @Override
    public void showFailure(String message, final Exception exception) {
        hideProgressDialog();
        if (exception instanceof RequestCancelledException) {
            showMessageResource(R.string.request_cancelled);
        } else {
            presenter.loadConfigurations();
            showError(message);
        }
        getNavigator().setToolbarVisible(true);
        updateAddButton();
    }

    @Override
    public void showResourceErrorAlert(int title, Exception exception) {
        showFailure(getResources().getString(title), exception);
    }

    /**
     * Appends "android" and the configuration id to the OAuth base URL, adding a slash only when
     * missing. For example, base "B/auth" or "B/auth/" with id "abc" both give
     * "B/auth/android/abc". promptUserInfo routes only non-empty URLs here.
     */
    private String buildOAuthUrl(ConfigurationModel cfg, ConfigurationModel.UserInfo userInfo) {
        String s = "";
        s += userInfo.url;
        if (!s.endsWith("/")) {
            s += "/";
        }
        s += "android";
        s += "/";
        s += cfg.id;
        return s;
    }

    /**
     * autoDismiss is off, so each button dismisses the dialog itself, and only while the fragment
     * is resumed. Confirming starts the OAuth flow. Cancelling clears deep-link handling and
     * restores the toolbar.
     */
    private void showOAuthConfirmDialog(final ConfigurationModel cfg, final ConfigurationModel.UserInfo info) {
        if (isActive()) {
            if (!wasResumed()) {
                return;
            }
            dialog = new MaterialDialog.Builder(getContext())
                    .theme(Theme.LIGHT)
                    .title(R.string.dialog_oauth_title)
                    .cancelable(false)
                    .content(info.label)
                    .positiveText(R.string.dialog_oauth_positive)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (isActive()) {
                                if (!wasResumed()) {
                                    return;
                                }
                                startOAuthFlow(cfg, info);
                                dialog.dismiss();
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (isActive()) {
                                if (!wasResumed()) {
                                    return;
                                }
                                mainActivity.setDeepLinkHandling(false);
                                getNavigator().setToolbarVisible(true);
                                dialog.dismiss();
                            }
                        }
                    })
                    .autoDismiss(false)
                    .build();
            dialog.show();
        }
    }

    /**
     * Removes the configuration from storage and deletes its sub-folders at once, then schedules
     * the deletion. The undo in showResourceMessage cancels that scheduled deletion.
     */
    @Override
    public void navigateToConfiguration(String id) {
        presenter.removeConfiguration(id);
        new FileSaver(getActivity(), id, null, null).deleteSubFolders();
        presenter.scheduleDeletion(id);
    }

    /**
     * Any error while reading the device id is logged to Crashlytics and gives an empty token.
     */
    @Override
    public String getAuthToken() {
        String token;
        try {
            token = new DeviceIdProvider(getContext()).getDeviceId();
        } catch (Exception e1) {
            Crashlytics.logException(e1);
            e1.printStackTrace();
            token = "";
        }
        return token;
    }

    /**
     * Also drops the OAuth session, and clears userInfo so neither a later state-3 resume nor
     * addConfigAndScroll uses it.
     */
    @Override
    public void showServerError(String message, Exception e) {
        disposeOAuth();
        hideProgressDialog();
        if (e instanceof RequestCancelledException) {
            showMessageResource(R.string.request_cancelled);
        } else {
            showError(message);
        }
        userInfo = null;
        getNavigator().setToolbarVisible(true);
    }

    /**
     * A non-empty URL starts the OAuth path with a freshly bound Custom Tabs launcher. Otherwise a
     * text dialog asks for the value, using the label as its hint.
     */
    @Override
    public void promptUserInfo(ConfigurationModel config, ConfigurationModel.UserInfo userInfo) {
        hideProgressDialog();
        String url = userInfo.url;
        if (url != null && url.length() != 0) {
            disposeOAuth();
            oauthSession = new CustomTabsLauncher();
            oauthSession.bind(getActivity());
            showOAuthConfirmDialog(config, userInfo);
        } else {
            showUserInfoDialog(config, userInfo.label);
        }
    }

    /**
     * The runnable is handed to the navigator's runAnimated, which decides when it runs.
     */
    private void runAfterCheck(Runnable onAllow) {
        getNavigator().runAnimated(onAllow, R.color.permanentBlack, true, 2);
    }

    @Override
    public void showMessageResource(int title) {
        // Kept in the field so dismissSnackbar can close it later.
        snackbar = SnackbarHelper.createShort(getActivity(), getResources().getString(title));
        SnackbarHelper.show(getActivity(), snackbar);
    }

    @Override
    public void showConfiguration(ConfigurationModel model) {
        presenter.storeConfiguration(model);
    }

    /**
     * The undo snackbar stays for 5 seconds. Undo puts the pending row back at its old position
     * and cancels the scheduled deletion.
     */
    @Override
    public void showResourceMessage(final int position, String title) {
        snackbar = SnackbarHelper.createWithAction(getActivity(),
                getResources().getString(R.string.configurations_switcher_config_removed),
                R.string.configurations_switcher_config_removing_undo,
                new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        adapter.insertPendingAt(position);
                        presenter.cancelScheduledDeletion();
                    }
                }
        ).duration(5000L);
        SnackbarHelper.show(getActivity(), snackbar);
    }

    /**
     * Action 5 skips enqueueing the change service. The list is reloaded in every case.
     */
    public void onConfigChanged(int action, String confId) {
        if (action != 5) {
            ConfigurationChangedIntentService.enqueueProcessing(getContext(), confId);
        }

        adapter.clearConfigs();
        adapter.setConfigs(presenter.getConfigurations());
        adapter.notifyDataSetChanged();
    }

    /**
     * The keyboard is requested visible. Empty input shows a message and leaves the dialog open,
     * since autoDismiss is off. Cancel restores the toolbar even when the fragment is not resumed.
     */
    private void showUserInfoDialog(final ConfigurationModel model, String userInfoHint) {
        if (!wasResumed()) {
            return;
        }
        if (!isActive()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View userInfoView = inflater.inflate(R.layout.user_info_dialog, null, false);
        final EditText input = userInfoView.findViewById(R.id.userInput);
        TextInputLayout textLayout = userInfoView.findViewById(R.id.hintForUser);
        textLayout.setHint(userInfoHint);
        dialog = new MaterialDialog.Builder(getContext())
                .theme(Theme.LIGHT)
                .title(getString(R.string.aztec_user_register))
                .customView(userInfoView, false)
                .cancelable(false)
                .autoDismiss(false)
                .positiveText(R.string.dialog_positive)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (isActive()) {
                            if (!wasResumed()) {
                                return;
                            }
                            String value = input.getText().toString();
                            if (value.length() > 0) {
                                presenter.uploadConfiguration(model, input.getText().toString());
                                dialog.dismiss();
                            } else {
                                showMessageResource(R.string.empty_user_info);
                            }
                        }
                    }
                })
                .negativeText(R.string.dialog_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (isActive() && wasResumed()) {
                            dialog.dismiss();
                        }
                        getNavigator().setToolbarVisible(true);
                    }
                })
                .build();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
    }

    @Override
    public void showErrorResource(int title, Exception exception) {
        showServerError(getResources().getString(title), exception);
    }

    /**
     * Blocks adds, hides the toolbar and scales the add button out. The animation is bounded by
     * the row's top and its bottom minus 1 dp. For example, a row spanning 300 to 420 px at 3x
     * density gives barriers 300 and 417. With no row, it goes straight to onPanelHidden.
     */
    @Override
    public void hideView(View viewToSkip) {
        addInProgress = true;
        getNavigator().setToolbarVisible(false);

        if (addButtonView != null && addButtonView.getVisibility() == View.VISIBLE) {
            ScaleAnimationHelper.scaleOut(addButtonView, 230, null);
        }
        if (viewToSkip != null) {
            if (darkeningController == null) {
                darkeningController = new ListPanelAnimator(getContext(), this);
            }
            int topSkipBarrier = viewToSkip.getTop();
            int bottomSkipBarrier = viewToSkip.getBottom() - ScreenUtils.dpToPx(1);

            darkeningController.onScrolled(
                    topOpeningView,
                    bottomOpeningView,
                    topDarkeningView,
                    bottomDarkeningView,
                    configsListView,
                    scrollBarHideView,
                    topSkipBarrier,
                    bottomSkipBarrier);
        } else {
            onPanelHidden();
        }
    }

    /**
     * Shows a spinner while loading. When a path is known, Picasso loads it into the icon: success
     * hides the spinner, and failure hides the icon and shows the placeholder. Does nothing when
     * detached.
     */
    @Override
    public void showConfigurationLogo(final ImageView icon,
                                      final ProgressBar progress,
                                      final View placeholder,
                                      String logoPath,
                                      final String configId) {
        if (getContext() == null) {
            return;
        }
        placeholder.setVisibility(View.GONE);
        icon.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
        if (logoPath != null) {
            icon.setVisibility(View.VISIBLE);
            PicassoHolder.getPicasso(getContext()).load(logoPath).into(icon, new Callback() {
                @Override
                public void onSuccess() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progress.setVisibility(View.GONE);
                    icon.setVisibility(View.INVISIBLE);
                    placeholder.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // no logo path known yet, let the presenter fetch it
            FileSaver fs = new FileSaver(getActivity(), configId, null, null);
            presenter.loadConfigurationLogo(icon, progress, placeholder, configId, fs);
        }
    }

    @Override
    public void resetThumbnail(ImageView icon) {
        if (getContext() != null) {
            // Puts back the default thumbnail drawable, only while attached.
            icon.setImageResource(R.drawable.snp_logo_thumbnail);
        }
    }

    @Override
    public void onConfigurationSwitched(String configName, boolean needsLogin) {
        // Passes the switched configuration's name and login requirement to the activity.
        mainActivity.setAuthorization(configName, needsLogin);
    }

}
