/*
 * Shows the home menu: a header with a logo, and a list of either forms or modules for the
 * configuration held in the session store. The fragment is the view for a MenuPresenter, which
 * loads data and calls back into it to set adapters, fill items, show the logo or switch to the
 * blocked, alert or error panel. onActivityCreated builds the header, the session store and the
 * presenter. onResume then replays queued updates and runs refreshConfiguration, which syncs the
 * WaitingForAuthorization records that the host activity keeps. Configuration events that arrive
 * while the fragment is not resumed go into pendingMessage and pendingRefresh and are shown on a
 * later resume.
 */
package com.solbedor.Scenes.Menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.solbedor.Data.ConfigurationRepository;
import com.solbedor.Data.FormRepository;
import com.solbedor.Messaging.ConfigurationChangedIntentService;
import com.solbedor.Messaging.ConfigurationChangedPublisher;
import com.solbedor.Messaging.MessageHelper;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Model.FormModel;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.R;
import com.solbedor.Scenes.AztecDecoder.AztecDecoderActivity;
import com.solbedor.Scenes.DocumentDetector.DocumentDetectorActivity;
import com.solbedor.Scenes.Form.FormFragment;
import com.solbedor.Scenes.ImageInterceptor.ImageInterceptorActivity;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.MainScreen.MainScreenHost;
import com.solbedor.Scenes.OCRDetector.OcrDetectorActivity;
import com.solbedor.Scenes.SignatureViewer.SignatureViewerActivity;
import com.solbedor.Scenes.VideoRecorder.VideoRecorderActivity;
import com.solbedor.Scenes.VoiceRecorder.VoiceRecorderActivity;
import com.solbedor.Utils.Base.BaseFragment;
import com.solbedor.Utils.ConfigurationStore;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.DeviceUtils;
import com.solbedor.Utils.ImageLoader;
import com.solbedor.Utils.NetworkUtils;
import com.solbedor.Utils.SessionStore;
import com.solbedor.Utils.WaitingForAuthorization;

import java.util.ArrayList;

/**
 * Acts as the MenuView for MenuPresenterImpl and relies on the host being a MainScreenActivity,
 * which it also uses through the MainScreenHost interface.
 */
public class MenuFragment extends BaseFragment implements MenuView {

    /**
     * Created in onActivityCreated; onResume and the event handlers call it without a null check,
     * so they depend on that step having run first.
     */
    private MenuPresenter presenter;

    private SessionStore sessionStore;
    /**
     * Written only by showConfiguration; the rest of the class reads the presenter's current
     * configuration instead.
     */
    private ConfigurationModel configuration;

    /**
     * Holds the list of authorization records, the login state and navigation that this fragment
     * drives.
     */
    private MainScreenActivity mainActivity;


    private View rootView;
    /**
     * Found inside the header view rather than rootView, so it stays null until initHeaderView
     * runs.
     */
    private ViewGroup aboutSnpView;

    /**
     * Its visibility decides where the empty state appears: in noItemsText inside the header when
     * it is visible, or in the separate noItemsLayout when it is gone.
     */
    View headerView;
    ProgressBar logoProgress;
    ImageView clientIconView;
    ViewGroup svgFailurePlaceholder;
    TextView noItemsText;
    @BindView(R.id.list_view_forms)
    protected ListView formListView;

    /**
     * The record for the current configurationId, fetched or created in refreshConfiguration;
     * stays null until then.
     */
    private WaitingForAuthorization authorization;

    /**
     * Either a FormAdapter or a ModuleAdapter, depending on which show method the presenter
     * called; showConfigurationContent and the load callbacks need it set.
     */
    private MenuAdapter listAdapter;
    @BindView(R.id.noItemsLayout)
    protected View noItemsLayout;

    @BindView(R.id.titleTextView)
    protected TextView titleTextView;

    @BindView(R.id.alertConfigurationLayout)
    protected View alertConfigurationLayout;
    @BindView(R.id.alertConfigurationNameTextView)
    protected TextView alertConfigurationNameTextView;
    @BindView(R.id.alertConfigurationMessageTextView)
    protected TextView alertConfigurationMessageTextView;
    @BindView(R.id.blocked_reason)
    protected TextView alertConfigurationBlockedReason;
    @BindView(R.id.blocked_reason_layout)
    protected LinearLayout alertConfigurationBlockedReasonLayout;
    @BindView(R.id.alertConfigurationButtonText)
    protected TextView alertConfigurationButtonText;

    /**
     * Set when an event arrives while the fragment is not resumed; cleared in showPendingMessage.
     */
    private boolean pendingRefresh;
    /**
     * Queued text shown once on a later resume, then reset to null.
     */
    private String pendingMessage;
    private String configurationId;
    private String userKey;
    /**
     * Stays false until onFormsLoaded or onModulesLoaded runs; applyPendingUpdates uses it to
     * decide whether a refresh can still be applied.
     */
    private boolean hasLoadedItems = false;

    /**
     * One-shot flag set by suppressNextRefresh and cleared at the end of each applyPendingUpdates;
     * the presenter reads it through isRefreshSuppressed.
     */
    private boolean refreshSuppressed;
    /**
     * 1 while the alert panel asks for reauthentication, 0 otherwise;
     * changeConfigurationButtonAction branches on it.
     */
    private int alertState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        // Binds the @BindView fields and the @OnClick handler against the inflated root, so none
        // of them can be used before this line.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws ClassCastException if the fragment is hosted by any other activity.
        mainActivity = (MainScreenActivity) getActivity();

        setMainFragment(true);

        // Must run before setupAboutClick, which uses aboutSnpView, and after binding, since it
        // adds the header to formListView.
        initHeaderView();
        initSessionStore();
        // Reset so that a recreated view treats its items as not loaded until the presenter
        // delivers them again.
        hasLoadedItems = false;
        configurationId = sessionStore.getConfigurationId();

        setupAboutClick();

        // The ConfigurationStore is scoped to the configuration id read just above.
        presenter = new MenuPresenterImpl(
                this,
                new ConfigurationRepository(getContext()),
                new FormRepository(getContext()),
                new ConfigurationStore(getContext(), configurationId, null, null)

        );
        // Results arrive asynchronously through the view callbacks such as showFormAdapter,
        // onFormsLoaded and loadClientIcon.
        presenter.loadConfiguration(configurationId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before refreshConfiguration so that reloads and queued messages are handled before
        // the panel is chosen.
        applyPendingUpdates();
        refreshConfiguration();
    }

    @Override
    public void refreshConfiguration() {
        // Reuses the activity's record for this id; if none exists, it creates and registers one,
        // so each id ends up with a record.
        authorization =  mainActivity.getAuthorization(configurationId);
        if (authorization == null) {
            authorization = new WaitingForAuthorization();
            mainActivity.addAuthorization(authorization);
        }

        // A new session clears the waiting flag for the current configuration.
        if (mainActivity.isNewSession())
            authorization.setWaiting(false);

        authorization.setConfigurationId(configurationId);

        // Marks every other configuration as waiting, so only the current one keeps its authorized
        // state.
        deauthorizeOthers(configurationId);

        // Posting defers the panel choice to a later pass of the main thread's queue, and the
        // alive check skips it if the fragment has gone by then. The checks run in order: blocked,
        // then reauthentication, then content. For example, a configuration that is both blocked
        // and requires reauthentication shows the blocked panel.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(isFragmentAlive() && presenter.getCurrentConfiguration() != null) {
                    if (presenter.getCurrentConfiguration().isBlocked) {
                        showBlockedConfiguration(presenter.getCurrentConfiguration());
                    }
                    else if (mainActivity.needsAuthorization(configurationId) && presenter.getCurrentConfiguration().userInfo != null && presenter.getCurrentConfiguration().userInfo.reauthenticate) {
                        showAlertConfiguration(presenter.getCurrentConfiguration());
                    } else {
                        showConfigurationContent();
                    }
                }
            }
        });

        // Called at once, so verification starts before the posted runnable runs.
        presenter.verifyConfiguration();
    }

    private void deauthorizeOthers(String currentId) {
        // every configuration other than the current one waits for authorization again
        for (WaitingForAuthorization auth : mainActivity.getAuthorizations()) {
            // equals is called on the stored id, so every registered record needs a non-null
            // configuration id.
            if (!auth.getConfigurationId().equals(currentId)) {
                auth.setWaiting(true);
            }
        }
    }

    private void initSessionStore() {
        sessionStore = new SessionStore(getContext());
    }


    private void setupAboutClick() {
        aboutSnpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRedirectDialog();
            }
        });
    }

    private void showRedirectDialog() {
        // Skipped once detached, because the dialog needs a live context.
        if (!isFragmentAlive() || !isActivityAlive()) {
            return;
        }

        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.redirect_dialog_title)
                .customView(
                        LayoutInflater.from(getContext()).inflate(R.layout.dialog_redirect, null),
                        true
                )
                .positiveText(R.string.dialog_redirect)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Rechecked because the dialog can outlive the fragment that created it.
                        if (!isFragmentAlive() || !isActivityAlive()) {
                            return;
                        }
                        dialog.dismiss();

                        openSnpWebsite();
                    }
                })
                .negativeText(R.string.dialog_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (!isFragmentAlive() || !isActivityAlive()) {
                            return;
                        }
                        dialog.dismiss();
                    }
                })
                .build();

        dialog.show();
    }

    private void openSnpWebsite() {
        // The string resource holds the address without a scheme, and https is prefixed here.
        String snpUrl = "https://" + getResources().getString(R.string.menu_snp_url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(snpUrl));
        startActivity(browserIntent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //set the title
        getMainScreen().setToolbarTitle(getString(R.string.app_name));
        // Runs on each view creation, so returning from the form screen resets the toolbar to the
        // menu's state.
        getMainScreen().setToolbarIcon((Integer) null);
        getMainScreen().setToolbarButtons(false, true);
        getMainScreen().setCurrentScreen("MenuFragment");
    }

    private void initHeaderView() {
        // The list is passed as parent only to resolve layout params; the header is attached to it
        // later by addHeaderView.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_menu_svg_image, formListView, false);

        logoProgress = (ProgressBar)headerView.findViewById(R.id.logoProgress);
        clientIconView = (ImageView)headerView.findViewById(R.id.clientIcon);
        svgFailurePlaceholder = (ViewGroup)headerView.findViewById(R.id.svgFailurePlaceholder);
        aboutSnpView = (ViewGroup)headerView.findViewById(R.id.about_snp);

        noItemsText = (TextView)headerView.findViewById(R.id.no_items_text);
        // Passing false makes the header non-selectable, so taps on it do not reach the list's
        // item handling.
        formListView.addHeaderView(headerView, null, false);
    }

    private MainScreenHost getMainScreen() {
        return (MainScreenHost)getActivity();
    }

    @Override
    public void showFormAdapter() {
        // A fresh adapter starts empty; onFormsLoaded fills it later.
        listAdapter = new FormAdapter(this);
        formListView.setAdapter(listAdapter);
    }

    @Override
    public void showModuleAdapter() {
        listAdapter = new ModuleAdapter(this);
        formListView.setAdapter(listAdapter);
    }

    @Override
    public void setFragmentVisibility(int state) {
        // State 1 hides the root at once; any other value shows it and fades alpha to 1 over 500
        // ms. showAlertMessage calls 1 and then 0 so that each alert fades in.
        if (state == 1) {
            rootView.setAlpha(0);
            rootView.setVisibility(View.INVISIBLE);
        }
        else {
            rootView.setVisibility(View.VISIBLE);
            rootView.animate().alpha(1).setDuration(500);
        }
    }

    /**
     * True means the list is empty; onFormsLoaded passes forms.size() == 0. When the list is empty
     * and the header is visible, the list stays on screen so the header can show noItemsText. When
     * the header is gone, the list is hidden and noItemsLayout is shown instead.
     */
    public void setListVisibility(boolean hasContent) {
        if (hasContent) {
            if (headerView.getVisibility() != View.GONE) {
                formListView.setVisibility(View.VISIBLE);
                positionNoItemsText();
                noItemsText.setVisibility(View.VISIBLE);
                noItemsLayout.setVisibility(View.GONE);
            } else {
                formListView.setVisibility(View.GONE);
                noItemsText.setVisibility(View.GONE);
                noItemsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            formListView.setVisibility(View.VISIBLE);
            noItemsText.setVisibility(View.GONE);
            noItemsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Places noItemsText roughly midway in the space left below the status bar, toolbar and logo.
     * In portrait, with screen 1920, status bar 60, vertical toolbar 112 doubled to 224, logo 400
     * and small margin 16, the margin is (1920 - (60 + 224 + 400 + 32)) / 2 - 32 = 570. Landscape
     * uses the landscape toolbar height without doubling it.
     */
    private void positionNoItemsText() {
        int statusBarHeight = DeviceUtils.getStatusBarHeight(getContext());
        int screenHeight = DeviceUtils.getScreenSize(getContext())[1];
        int logoHeight = (int)getResources().getDimension(R.dimen.menu_svg_image_height);
        int smallMargin = (int)getResources().getDimension(R.dimen.small_margin);
        int marginTop;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int toolbarHeight = (int)getResources().getDimension(R.dimen.action_bar_horizontal_height);
            marginTop = ((screenHeight - (statusBarHeight + toolbarHeight + logoHeight + smallMargin * 2)) / 2) - (smallMargin * 2);
        } else {
            int toolbarHeight = (int)getResources().getDimension(R.dimen.action_bar_vertical_height) * 2;
            marginTop = ((screenHeight - (statusBarHeight + toolbarHeight + logoHeight + smallMargin * 2)) / 2) - (smallMargin * 2);
        }

        // Requires noItemsText to sit in a LinearLayout; other params types throw
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) noItemsText.getLayoutParams();
        layoutParams.topMargin = marginTop;
        noItemsText.setLayoutParams(layoutParams);
    }

    @Override
    public void openAztecDecoder(final ModuleModel module) {
        // Each launcher runs inside the host's transition and calls prepareModuleLaunch first. The
        // configurationId and userKey passed on are the values the presenter last set; the boolean
        // chooses whether the title bar is shown during the transition.
        runInMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().prepareModuleLaunch();

                Intent intent = new AztecDecoderActivity.AztecDecoderIntentBuilder(getContext(), 7)
                        .setModule(module)
                        .setConfigurationId(configurationId)
                        .setUserKey(userKey)
                        .build();

                startActivity(intent);
            }
        }, true);
    }

    @Override
    public void openDocumentDetector(final ModuleModel module) {
        runInMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().prepareModuleLaunch();

                // The module's length limits are forwarded, and this launcher alone sets
                // setFromMenu(true).
                Intent intent = new DocumentDetectorActivity.DocumentDetectorIntentBuilder(getContext(), 2)
                        .setModule(module)
                        .setConfigurationId(configurationId)
                        .setUserKey(userKey)
                        .setMinLength(module.minLength)
                        .setMaxLength(module.maxLength)
                        .setFromMenu(true)
                        .build();

                startActivity(intent);
            }
        }, true);
    }

    @Override
    public void openImageInterceptor(final ModuleModel module) {
        runInMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().prepareModuleLaunch();

                Intent intent = new ImageInterceptorActivity.ImageInterceptorIntentBuilder(getContext(), 2)
                        .setModule(module)
                        .setConfigurationId(configurationId)
                        .setUserKey(userKey)
                        .setMinLength(module.minLength)
                        .setMaxLength(module.maxLength)
                        .build();

                startActivity(intent);
            }
        }, true);
    }

    @Override
    public void openOcrDetector(final ModuleModel element) {
        runInMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().prepareModuleLaunch();

                Intent intent = new OcrDetectorActivity.OcrDetectorIntentBuilder(getContext())
                        .setModule(element)
                        .setConfigurationId(configurationId)
                        .setUserKey(userKey)
                        .setMinLength(element.minLength)
                        .setMaxLength(element.maxLength)
                        .build();

                startActivity(intent);
            }
        }, true);
    }

    @Override
    public void openVideoRecorder(final ModuleModel element) {
        runInMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().prepareModuleLaunch();

                // The video and voice builders also receive the module id separately from the
                // module.
                Intent intent = new VideoRecorderActivity.VideoRecorderIntentBuilder(getContext(),"videoMenuElem")
                        .setModule(element)
                        .setModuleId(element.id)
                        .setConfigurationId(configurationId)
                        .setUserKey(userKey)
                        .build();

                startActivity(intent);
            }
        }, true);
    }

    @Override
    public void openVoiceRecorder(final ModuleModel module) {
        runInMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().prepareModuleLaunch();

                // Here and for the signature viewer, the transition runs with the title bar
                // hidden.
                Intent intent = new VoiceRecorderActivity.VoiceRecorderIntentBuilder(getContext(),"menuElem")
                        .setModule(module)
                        .setModuleId(module.id)
                        .setLabel(module.label)
                        .setUserKey(userKey)
                        .setConfigurationId(configurationId)
                        .build();

                startActivity(intent);
            }
        }, false);
    }

    @Override
    public void openSignatureViewer(final ModuleModel module) {

        runInMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().prepareModuleLaunch();

                Intent intent = new SignatureViewerActivity.SignatureViewerIntentBuilder(getContext(), "menuElemType")
                        .setModule(module)
                        .setConfigurationId(configurationId)
                        .setUserKey(userKey).build();
                startActivity(intent);
            }
        }, false);
    }

    @Override
    public void onFormSelected(FormModel model, int position) {
        showFormFragment(model);
    }

    private void showFormFragment(FormModel model) {

        // Replaces the menu in the host's container and pushes it onto the back stack, so back
        // returns here. The same string is used as the tag and the back stack name.
        FragmentManager manager = getMainScreen().getSupportFragmentManager();
        FormFragment fragment = createFormFragment(model);
        manager.beginTransaction()
                .replace(getMainScreen().getFragmentContainerId(), fragment, "FormFragemnt")
                .addToBackStack("FormFragemnt")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    private FormFragment createFormFragment(FormModel form) {
        FormFragment fragment = new FormFragment();
        // Keeps the FormFragment instance across activity recreation.
        fragment.setRetainInstance(true);
        // The arguments carry the form's name and id and the configuration that is current at tap
        // time.
        fragment.setArguments(FormFragment.createArguments(form.name, form.id, configurationId));

        return  fragment;
    }

    public void setToolbarVisible(boolean visible) {
        getMainScreen().setToolbarVisible(visible);
    }

    public void runInMainScreen(Runnable block, boolean showTitleBar) {
        // The colour resource is handed to the host's transition; the remaining arguments pass
        // through unchanged.
        getMainScreen().runWithTransition(block, R.color.permanentBlack, showTitleBar, 2);
    }

    @Override
    public Object getInflater() {
        return LayoutInflater.from(getContext());
    }

    public void suppressNextRefresh() {
        refreshSuppressed = true;
    }

    @Override
    public boolean isRefreshSuppressed() {
        return refreshSuppressed;
    }

    private void applyPendingUpdates() {
        // If the presenter wants a refresh, a configuration reload takes priority. Otherwise, the
        // queued message is shown and the flag cleared, but only when nothing has loaded yet or an
        // event was queued. If items are loaded and nothing is queued, the flag stays set. Without
        // a pending refresh, the items are simply reloaded.
        if (presenter.isRefreshNeeded()) {
            if (!checkConfigurationChange() && (!hasLoadedItems || pendingRefresh)) {
                showPendingMessage();
                presenter.setRefreshNeeded(false);
            }
        }
        else {
            presenter.reloadItems();
        }
        // Cleared on every path, so a suppression lasts for exactly one resume.
        refreshSuppressed = false;

    }

    public void onConfigurationChanged(ConfigurationChangedPublisher.Model model) {
        // Events for the current configuration change state; events for any other configuration
        // only produce a message. For example, a type 2 event for the current id while paused
        // queues the configuration_changed text, may require reauthentication and sets
        // pendingRefresh. The next resume then shows the text.
        if (model.getConfigurationId().equals(configurationId)) {
            // This fragment is not visible
            if (!isResumed()) {
                // The configuration was changed and not deleted
                if (model.getType() == 2) {
                    pendingMessage = getString(R.string.configuration_changed);

                    requireReauthentication(model.getConfigurationId());
                }

                // Other types for the current id while paused set only this flag; no message is
                // queued.
                pendingRefresh = true; // Force a data refresh
            }
            // This fragment is visible
            else {
                if (model.getType() == 2) {
                    showMessage(getString(R.string.configuration_changed));
                    alertState = 1;
                    requireReauthentication(model.getConfigurationId());
                    // Makes the next applyPendingUpdates take its refresh branch.
                    presenter.setRefreshNeeded(true);
                }
                else {
                    showErrorMessage(getString(R.string.configuration_deleted));
                    presenter.onConfigurationDeleted();
                }
            }
        } else if (isResumed()) {
            // This fragment is visible show only a message
            showMessage(model.getMessage());
        } else {
            // This fragment is not visible schedule an event message to be displayed
            pendingMessage = model.getMessage();
            pendingRefresh = true; // Force a data refresh
        }

    }

    // Set the authorization as not completed for the provided configuration id
    private void requireReauthentication(String configurationId) {
        // The record is looked up by the given id, but the reauthentication setting is read from
        // the configuration currently held in the session store. Waiting and logout are applied
        // only when that configuration's userInfo asks for reauthentication.
        WaitingForAuthorization auth =  mainActivity.getAuthorization(configurationId);
        ConfigurationModel configuration = presenter.findConfiguration(sessionStore.getConfigurationId());
        if (configuration.userInfo != null && configuration.userInfo.reauthenticate) {
            auth.setWaiting(true);
            mainActivity.setLoggedIn(false);
        }
    }

    private void showPendingMessage() {
        // Ends with pendingRefresh false either way, and a queued message is shown once only.
        if (pendingRefresh) {
            pendingRefresh = false;
        }

        if (pendingMessage != null) {
            showMessage(pendingMessage);
            pendingMessage = null;
        }
    }

    public void onConfigurationEvent(String message, int type, String configurationId) {
        // For the current id while resumed, this resets the alert state, button text and refresh
        // flag. Type 10 restarts the configuration service for the client id and marks the record
        // waiting only when reauthentication is required; every other type marks it waiting
        // unconditionally. The toolbar is made visible on every branch.
        if (this.configurationId.equals(configurationId)) {
            if (isResumed()) {
                WaitingForAuthorization auth = mainActivity.getAuthorization(configurationId);
                alertState = 0;
                alertConfigurationButtonText.setText(getString(R.string.change_configuration_button_text));
                presenter.setRefreshNeeded(false);

                if (type == 10) {
                    ConfigurationChangedIntentService.start(getContext(), presenter.getClientId());
                    if (presenter.findConfiguration(configurationId).userInfo != null && presenter.findConfiguration(configurationId).userInfo.reauthenticate) {
                        auth.setWaiting(true);
                    }
                } else {
                    auth.setWaiting(true);
                }
            } else {
                pendingRefresh = true;
            }
        } else {
            if (isResumed()) {
                showMessage(message);
            } else {
                pendingMessage = message;
                pendingRefresh = true;
            }
        }
        setToolbarVisible(true);
    }

    @Override
    public void clearMessage(String key) {
        MessageHelper.removeMessage(getContext(), key);
    }

    @Override
    public String getBlockedReason() {
        // The blocked reason is stored by MessageHelper under the client id.
        return MessageHelper.getMessage(getContext(), presenter.getClientId());
    }

    public void showConfiguration(ConfigurationModel configuration) {
        this.configuration = configuration;
        // With a null configuration or no userInfo, the object is only stored; otherwise the
        // reauthentication panel is shown and the host opens its login for this configuration.
        if (configuration != null && configuration.userInfo != null) {
            showAlertConfiguration(presenter.getCurrentConfiguration());
            mainActivity.showLogin(configuration, configuration.userInfo);
        }
    }

    public void setAuthorized(boolean authorized, boolean requiresRelogin) {
        // Has no effect until refreshConfiguration has assigned the record.
        if(authorization!=null)authorization.setWaiting(authorized);
    }

    @Override
    public void showBlockedConfiguration(ConfigurationModel configuration) {
        if(configuration!=null){
            // Resets to 0 so the button navigates away instead of reopening login.
            alertState = 0;
            alertConfigurationLayout.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            formListView.setVisibility(View.GONE);
            noItemsLayout.setVisibility(View.GONE);
            // The reason row is shown only for a non-null, non-empty reason.
            if(getBlockedReason() == null || getBlockedReason().equals("")){
                alertConfigurationBlockedReasonLayout.setVisibility(View.GONE);
            }
            else{
                alertConfigurationBlockedReasonLayout.setVisibility(View.VISIBLE);
                alertConfigurationBlockedReason.setText(getBlockedReason());
            }
            alertConfigurationNameTextView.setText(configuration.name);
            alertConfigurationMessageTextView.setText(R.string.configuration_blocked);
            alertConfigurationButtonText.setText(R.string.change_configuration_button_text);
        }
    }

    @Override
    public void showAlertConfiguration(ConfigurationModel configuration) {
        // Ignores blocked configurations, so this panel never replaces the blocked one.
        if(configuration!=null && !configuration.isBlocked){
            // Set to 1 so the button reopens login through showConfiguration.
            alertState = 1;
            alertConfigurationLayout.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            formListView.setVisibility(View.GONE);
            noItemsLayout.setVisibility(View.GONE);
            if(getBlockedReason() == null || getBlockedReason().equals("")){
                alertConfigurationBlockedReason.setText(getBlockedReason());
                alertConfigurationBlockedReasonLayout.setVisibility(View.GONE);
            }
            else{
                alertConfigurationBlockedReasonLayout.setVisibility(View.VISIBLE);
                alertConfigurationBlockedReason.setText(getBlockedReason());
            }
            alertConfigurationNameTextView.setText(configuration.name);
            alertConfigurationMessageTextView.setText(R.string.alert_configuration_information);
            alertConfigurationButtonText.setText(R.string.alert_configuration_button_text);
        }
    }

    public void showConfigurationContent() {
        alertState = 0;
        alertConfigurationLayout.setVisibility(View.GONE);
        // The title is hidden only for a configuration named exactly "Default". Because equals is
        // called on the name, the current configuration and its name must both be non-null.
        titleTextView.setVisibility(presenter.getCurrentConfiguration().name.equals("Default") ? View.GONE : View.VISIBLE);
        formListView.setVisibility(View.VISIBLE);
        alertConfigurationBlockedReasonLayout.setVisibility(View.GONE);

        // Uses the same split as setListVisibility: with the header visible, the empty text lives
        // inside it.
        if (headerView.getVisibility() != View.GONE) {
            noItemsLayout.setVisibility(View.GONE);
        } else {
            // Needs listAdapter to be set, so this path depends on an adapter having been created
            // first.
            if (listAdapter.getCount() == 0) {
                noItemsLayout.setVisibility(View.VISIBLE);
            } else {
                noItemsLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFormsLoaded(ArrayList<FormModel> forms) {
        // Arriving items replace any alert panel left from an earlier state.
        if (alertConfigurationLayout.getVisibility() == View.VISIBLE) {
            alertConfigurationLayout.setVisibility(View.GONE);
        }
        setListVisibility(forms.size() == 0);

        hasLoadedItems = true;
        listAdapter.setItems(forms);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onModulesLoaded(ArrayList<ModuleModel> modules) {
        if (alertConfigurationLayout.getVisibility() == View.VISIBLE) {
            alertConfigurationLayout.setVisibility(View.GONE);
        }
        // Always passes false, so the empty-state views stay hidden even for an empty module list.
        setListVisibility(false);

        hasLoadedItems = true;
        listAdapter.setItems(modules);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTitle(String title) {
        if (title != null) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadClientIcon(String url) {
        // The view updates need an attached view, while the image load only needs a context, so
        // the two are guarded separately.
        if(getView() != null) {
            headerView.setVisibility(View.VISIBLE);
            logoProgress.setVisibility(View.GONE);
            clientIconView.setVisibility(View.VISIBLE);
            svgFailurePlaceholder.setVisibility(View.GONE);
            updateAboutVisibility();
        }

        if (getContext() != null) {
            ImageLoader.with(getContext()).load(url).into(clientIconView);
        }
    }

    private void updateAboutVisibility() {
        // The about entry is shown only for a non-null id of at most three characters, for example
        // "12" shows it and "1234" hides it.
        if (configurationId != null && configurationId.length() <= 3) {
            aboutSnpView.setVisibility(View.VISIBLE);
        } else {
            aboutSnpView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDefaultLogo() {
        headerView.setVisibility(View.VISIBLE);
        logoProgress.setVisibility(View.GONE);
        clientIconView.setVisibility(View.VISIBLE);
        svgFailurePlaceholder.setVisibility(View.GONE);
        clientIconView.setImageResource(R.drawable.snp_logo_big);
        updateAboutVisibility();
    }

    @Override
    public void hideLogo() {
        headerView.setVisibility(View.GONE);
        clientIconView.setVisibility(View.GONE);
        svgFailurePlaceholder.setVisibility(View.GONE);
        logoProgress.setVisibility(View.GONE);
    }

    @Override
    public void setConfigurationId(String id) {
        configurationId = id;
    }

    @Override
    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    @Override
    public void showLogoLoading() {
        headerView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the icon's space, so the header keeps its size while
        // the spinner shows.
        clientIconView.setVisibility(View.INVISIBLE);
        svgFailurePlaceholder.setVisibility(View.GONE);
        logoProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLogoProgress() {
        logoProgress.setVisibility(View.GONE);
    }

    @Override
    public void showLogoError() {
        headerView.setVisibility(View.VISIBLE);
        logoProgress.setVisibility(View.GONE);
        clientIconView.setVisibility(View.GONE);
        updateAboutVisibility();
        svgFailurePlaceholder.setVisibility(View.VISIBLE);
    }

    public boolean isOnline() {
        return NetworkUtils.isOnline(getContext());
    }

    @Override
    public void preloadImage(String url) {
        if (getContext() != null) {
            ImageLoader.getPreloader(getContext()).preload(url);
        }
    }

    @Override
    public Context getHostContext() {
        return getContext();
    }

    public void showErrorMessage(String message) {
        // Hides the empty-state views before the alert replaces the list.
        this.setListVisibility(false);
        showAlertMessage(message, null);
    }

    @Override
    public void showStringResource(int resource) {
        showAlertMessage(getString(resource), null);
    }

    @Override
    public void showErrorResource(int resource, String message) {
        showAlertMessage(getString(resource), message);
    }

    private void showAlertMessage(String messageText, String reason) {
        setFragmentVisibility(1);

        titleTextView.setVisibility(View.GONE);
        formListView.setVisibility(View.GONE);
        noItemsLayout.setVisibility(View.GONE);
        alertConfigurationLayout.setVisibility(View.VISIBLE);

        // The name row is hidden when the presenter has no configuration name.
        String clientName = presenter.getConfigurationName();
        if (clientName != null) {
            alertConfigurationNameTextView.setVisibility(View.VISIBLE);
            alertConfigurationNameTextView.setText(clientName);
        } else {
            alertConfigurationNameTextView.setVisibility(View.GONE);
        }

        // A null reason leaves the reason row as it was; an empty reason hides it; any other text
        // shows it.
        if (reason != null) {
            if (reason.equals("")) {
                alertConfigurationBlockedReasonLayout.setVisibility(View.GONE);
            } else {
                alertConfigurationBlockedReasonLayout.setVisibility(View.VISIBLE);
                alertConfigurationBlockedReason.setText(reason);
            }
        }

        alertConfigurationMessageTextView.setText(messageText);

        setFragmentVisibility(0);
    }

    @OnClick(R.id.changeConfigurationButton)
    protected void changeConfigurationButtonAction() {
        // With the reauthentication alert showing, the button reopens login for the current
        // configuration; in every other state it asks the host to navigate.
        if (alertState == 1) {
            showConfiguration(presenter.getCurrentConfiguration());
        } else {
            mainActivity.navigate(21);
        }
    }

    @Override
    public String getInstallationId() {
        // Any failure while reading the device id is reported to Crashlytics, and null is
        // returned.
        try {
            return new DeviceIdProvider(getContext()).getDeviceId();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    // Returns true when the configurations had to be reloaded
    private boolean checkConfigurationChange() {
        // && binds tighter than ||, so this reads as (offline and offline data not yet loaded) or
        // (online and an update pending). For example, after setSessionToken while online, the
        // pending update forces a full reload and clears all three session flags.
        if (!isOnline() && !sessionStore.isOfflineLoaded() || isOnline() && sessionStore.isUpdatePending()) {
            presenter.setRefreshNeeded(false);

            sessionStore.setOfflineLoaded(true);
            sessionStore.setConfigurationChanged(false);
            sessionStore.setUpdatePending(false);

            presenter.reloadConfigurations();

            return true;
        }
        // the stored configuration changed, switch to it
        else if (sessionStore.isConfigurationChanged()) {
            // Another configuration was chosen elsewhere, so the fragment switches to the stored
            // id and loads it.
            configurationId = sessionStore.getConfigurationId();
            presenter.loadConfiguration(configurationId);
            sessionStore.setConfigurationChanged(false);
            presenter.setRefreshNeeded(false);

            return true;
        }

        return false;
    }

    @Override
    public void setSessionToken(String token) {
        // May be called before onActivityCreated has created the store; the token is then dropped.
        if (sessionStore == null) {
            return;
        }

        sessionStore.setToken(token);
        // Makes the next checkConfigurationChange reload configurations, whether the device is
        // online or offline.
        sessionStore.setOfflineLoaded(false);
        sessionStore.setUpdatePending(true);
    }

    @Override
    public String getScreenName() {
        return "Home Screen";
    }
}
