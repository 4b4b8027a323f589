/*
 * Shows the home menu for the current configuration: a list of modules or forms, a header with the
 * client logo, and an alert panel for blocked or reauthentication states. A MenuPresenterImpl
 * built in onActivityCreated loads the data and calls back into the view methods here, which
 * mostly switch views between visible and gone. ConfigurationPrefs flags (refresh, new
 * configuration, just switched) are written by setCurrentConfigurationId and read on each resume
 * by refreshConfiguration. Events that arrive while the fragment is not resumed are parked in
 * pendingMessage and pendingUpdate, then replayed on the next resume. Module taps start capture
 * activities through the main screen's animated runner, and form taps replace the current page
 * with a FormFragment.
 */
package com.solbedor.Scenes.home.tabitem.Menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.solbedor.Messaging.ConfigurationChangedIntentService;
import com.solbedor.Messaging.ConfigurationChangedPublisher;
import com.solbedor.Messaging.UserBlockedNotifier;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Model.FormModel;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.R;
import com.solbedor.Scenes.AztecDecoder.AztecDecoderActivity;
import com.solbedor.Scenes.DocumentDetector.DocumentDetectorActivity;
import com.solbedor.Scenes.Form.FormFragment;
import com.solbedor.Scenes.ImageInterceptor.ImageInterceptorActivity;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Scenes.MainScreen.MainScreenView;
import com.solbedor.Scenes.OCRDetector.OcrDetectorActivity;
import com.solbedor.Scenes.SignatureViewer.SignatureViewerActivity;
import com.solbedor.Scenes.VideoRecorder.VideoRecorderActivity;
import com.solbedor.Scenes.VoiceRecorder.VoiceRecorderActivity;
import com.solbedor.Utils.Base.SpiceFragment;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.NotificationPermissionChecker;
import com.solbedor.Utils.PicassoHolder;
import com.solbedor.Utils.ScreenUtils;
import com.solbedor.Utils.WaitingForAuthorization;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.storage.MappedValuesDatabase;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends SpiceFragment implements MenuView{

    @Nullable @BindView(R.id.empty) protected View noItemsLayout;
    @Nullable @BindView(R.id.alertConfigurationMessage) protected TextView alertConfigurationMessageTextView;
    @Nullable @BindView(R.id.alertConfigurationName) protected TextView alertConfigurationNameTextView;
    @Nullable @BindView(R.id.alertConfigurationButtonText) protected TextView alertConfigurationButtonText;
    @Nullable @BindView(R.id.alertConfigurationBlockedReason) protected TextView alertConfigurationBlockedReason;
    @Nullable @BindView(R.id.alertConfigurationBlockedReasonLayout) protected LinearLayout alertConfigurationBlockedReasonLayout;
    @Nullable @BindView(R.id.alertConfigurationLayout) protected View alertConfigurationLayout;
    @Nullable @BindView(R.id.listView) protected ListView formListView;
    @Nullable @BindView(R.id.menuTitle) protected TextView titleTextView;

    /**
     * Header row added to formListView. Its visibility selects the empty-state style: when it is
     * shown, the header's own noItemsTextView is used; when it is gone, the full-page
     * noItemsLayout is used.
     */
    View headerView;
    ImageView clientIconView;
    ProgressBar logoProgress;
    ViewGroup svgFailurePlaceholder;
    TextView noItemsTextView;

    /**
     * Host activity cast in onActivityCreated, so this fragment only works inside a
     * MainScreenActivity.
     */
    private MainScreenActivity mainScreen;
    /**
     * Entry in the main screen's authorization list whose token is the current configurationId; it
     * is found or created in showMenuContent.
     */
    private WaitingForAuthorization authorization;

    private MenuItemAdapter adapter;
    private String configurationId;
    /**
     * Message saved while not resumed. Only one is kept, so a later event overwrites an earlier
     * one before it is shown.
     */
    private String pendingMessage;
    /**
     * Set by change or result events that arrive while paused, so the next refreshConfiguration
     * reloads even after modules have loaded.
     */
    private boolean pendingUpdate;
    /**
     * 1 while the reauthentication panel is shown, which makes the alert button request
     * reauthentication. 0 otherwise, which makes it open the configuration screen.
     */
    private int configurationState;
    private MenuPresenter presenter;
    /**
     * Becomes true after showModules or showForms. Resumes after that skip the reload unless
     * pendingUpdate is set.
     */
    private boolean hasLoadedModules;
    private ConfigurationPrefs prefs;
    private View rootView;
    /**
     * Set by markReloadPending, cleared at the end of refreshConfiguration, and reported by
     * hasActiveConfiguration.
     */
    private boolean refreshing;
    /**
     * Set through setFormId and passed to every launched capture activity as its default form id.
     */
    private String customerId;
    private ViewGroup aboutSnpView;

    public MenuFragment() {
        hasLoadedModules = false;
    }

    /**
     * Checks the configuration whose id is stored in prefs, not confId. The authorization entry,
     * however, is looked up by confId. If the user info asks for reauthentication, that entry is
     * marked waiting and deep-link handling is turned off.
     */
    private void reauthenticateIfNeeded(String confId) {
        WaitingForAuthorization auth = mainScreen.findAuthorization(confId);
        ConfigurationModel model = presenter.getConfiguration(prefs.getNewConfigurationId());
        ConfigurationModel.UserInfo userInfo = model.userInfo;
        if (userInfo != null && userInfo.reauthenticate) {
            auth.setWaiting(true);
            mainScreen.setDeepLinkHandling(false);
        }
    }

    /**
     * Marks every other authorization as waiting, so only the entry carrying this token keeps its
     * current state. TextUtils.equals treats two null tokens as equal.
     */
    private void cancelOtherAuthorizations(String token) {
        List<WaitingForAuthorization> authorizationList = mainScreen.getAuthorizationList();
        for (WaitingForAuthorization i : authorizationList) {
            if (!TextUtils.equals(i.getToken(), token)) {
                i.setWaiting(true);
            }
        }
    }

    /**
     * Clears pendingUpdate and shows the saved message at most once, then drops it.
     */
    private void showPendingMessage() {
        if (pendingUpdate) {
            pendingUpdate = false;
        }
        if(pendingMessage != null){
            showToast(pendingMessage);
            pendingMessage = null;
        }
    }

    //return true if configuration data has come
    private boolean applyPendingConfiguration() {
        // True in two cases. Without notification permission, it is true while the refresh flag is
        // still false. With permission, it is true right after a switch. After
        // setCurrentConfigurationId (refresh=false, justSwitched=true), one of the two cases holds
        // whether or not permission is granted.
        if((!isPostNotificationAllowed() && !prefs.isRefreshConfiguration()) || (isPostNotificationAllowed() && prefs.isJustSwitched())) {
            presenter.loadConfiguration(false);
            // Setting the refresh flag and clearing both switch flags makes later resumes skip
            // this branch until another switch writes them again.
            prefs.setRefreshConfiguration(true);
            prefs.setNewConfiguration(false);
            prefs.setJustSwitched(false);
            presenter.refreshConfiguration();
            return true;
        } else if (prefs.isNewConfiguration()) {
            configurationId = prefs.getNewConfigurationId();
            presenter.setCurrentId(configurationId);
            prefs.setNewConfiguration(false);
            presenter.loadConfiguration(false);
            return true;
        }
        return false;
    }

    private MainScreenView getMainScreen() {
        return ((MainScreenView) getActivity());
    }

    /**
     * Needs formListView, so it runs after onCreateView has bound the views. Inflating with the
     * list as parent and attachToRoot false gives the header correct list layout params. The false
     * passed to addHeaderView makes the header not selectable.
     */
    private void inflateHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_menu_svg_image, formListView, false);
        logoProgress = headerView.findViewById(R.id.logoProgress);
        clientIconView = headerView.findViewById(R.id.clientIcon);
        svgFailurePlaceholder = headerView.findViewById(R.id.svgFailurePlaceholder);
        aboutSnpView = headerView.findViewById(R.id.about_snp);
        noItemsTextView = headerView.findViewById(R.id.no_items_text);
        formListView.addHeaderView(headerView, null, false);
    }

    /**
     * Runs on every resume. With no configurations, it pairs the default one. Otherwise a pending
     * switch is applied first. Failing that, it reloads only if nothing was loaded yet or an
     * update is pending. The saved message is shown only on that last path.
     */
    private void refreshConfiguration(){
        if(presenter.hasConfigurations()) {
            if(!applyPendingConfiguration() && (!hasLoadedModules || pendingUpdate)){
                showPendingMessage();
                presenter.loadConfiguration(false);
            }
        }
        else{
            presenter.pairDefaultConfiguration();
        }
        refreshing = false;
    }

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    //Open default web browser with the menu_snp_url address
    private void openSnpWebsite() {
        // The string resource holds only the host part, so the scheme is added here before the
        // view intent is built.
        String url = "https://" + getResources().getString(R.string.menu_snp_url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Sets the header's empty text's top margin so the text sits about midway in the screen height
     * left after the status bar, action bars and logo. The cast requires the text's parent to be a
     * LinearLayout.
     */
    private void positionNoItemsText() {
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        int[] screenSize = ScreenUtils.getScreenSize(getContext());
        int screenHeight = screenSize[1];
        int svgHeight = (int) getResources().getDimension(R.dimen.menu_svg_image_height);
        int svgMargin = (int) getResources().getDimension(R.dimen.small_margin);

        int margin;
        // Landscape counts one horizontal action bar. Portrait counts the vertical action bar
        // height twice; the int cast applies before the doubling.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            margin = statusBarHeight +
                    (int) getResources().getDimension(R.dimen.action_bar_horizontal_height) +
                    svgHeight + 2*svgMargin;
            // Example in portrait: screen 1920, status bar 72, bar 112×2=224, logo 300, small
            // margin 16 gives 72+224+300+32=628, then (1920−628)/2=646, then 646−32=614 after the
            // next subtraction.
            margin = (screenHeight-margin)/2;
        }
        else{
            margin = statusBarHeight +
                    (int) getResources().getDimension(R.dimen.action_bar_vertical_height)*2 +
                    svgHeight + 2*svgMargin;
            margin = (screenHeight-margin)/2;
        }

        margin -= 2*svgMargin;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) noItemsTextView.getLayoutParams();
        lp.topMargin = margin;
        noItemsTextView.setLayoutParams(lp);
    }

    private void setAboutClickListener() {
        aboutSnpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRedirectDialog();
            }
        });
    }

    private void createConfigurationPrefs() {
        prefs = new ConfigurationPrefs(getContext());
    }

    /**
     * The dialog is only built while the fragment is active and has been resumed. Each button
     * checks the same state again, so a tap after the fragment has gone does nothing here.
     */
    private void showRedirectDialog() {
        if (isActive() && wasResumed()) {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.redirect_dialog_title)
                    .customView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_redirect, null), true)
                    .positiveText(R.string.dialog_redirect)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (isActive() && wasResumed()) {
                                dialog.dismiss();
                                openSnpWebsite();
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
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Shows the about entry only for a non-null configurationId of at most three characters. For
     * example, "12" shows it and "abcd" hides it.
     */
    private void updateAboutVisibility() {
        if (configurationId == null) {
            aboutSnpView.setVisibility(View.GONE);
        }
        else if (configurationId.length() > 3) {
            aboutSnpView.setVisibility(View.GONE);
        } else {
            aboutSnpView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object getInflater() {
        return LayoutInflater.from(getContext());
    }

    /**
     * Replaces the adapter with a FormAdapter. The adapter must be set before showModules,
     * showForms or hideAlertPanel use it.
     */
    @Override
    public void showFormList() {
        adapter = new FormAdapter(this);
        formListView.setAdapter(adapter);
    }

    /**
     * Hides the root at once, hides the title, list and empty layout, and fills the panel, then
     * fades the root back in over 500 ms. A null blockedReason leaves the reason row as it was; an
     * empty one hides it.
     */
    private void showAlertPanel(String message, String blockedReason) {

        setProgressVisibility(1);

        titleTextView.setVisibility(View.GONE);
        formListView.setVisibility(View.GONE);
        noItemsLayout.setVisibility(View.GONE);
        alertConfigurationLayout.setVisibility(View.VISIBLE);

        String name = presenter.getCurrentName();

        if (name!=null) {
            alertConfigurationNameTextView.setVisibility(View.VISIBLE);
            alertConfigurationNameTextView.setText(name);
        }else{
            alertConfigurationNameTextView.setVisibility(View.GONE);
        }

        if (blockedReason != null){
            if(!blockedReason.equals("")){
                alertConfigurationBlockedReasonLayout.setVisibility(View.VISIBLE);
                alertConfigurationBlockedReason.setText(blockedReason);
            }
            else{
                alertConfigurationBlockedReasonLayout.setVisibility(View.GONE);
            }
        }

        alertConfigurationMessageTextView.setText(message);

        setProgressVisibility(0);
    }

    /**
     * Clears any empty-state view before the panel appears; no blocked reason is passed.
     */
    public void showAlertMessage(String message) {
        updateListVisibility(false);
        showAlertPanel(message, null);
    }

    @Override
    public void setConfigurationId(String configId) {
        this.configurationId = configId;
    }

    @Override
    public void setFormId(String formId){
        this.customerId = formId;
    }

    /**
     * True only when the app may post notifications.
     */
    public boolean isPostNotificationAllowed() {
        return NotificationPermissionChecker.isPostNotificationAllowed(getContext());
    }

    /**
     * Resets configurationState to 0, so the alert button opens the configuration screen again.
     * Expects the presenter to have a current configuration. The title stays hidden for the
     * configuration named "Default".
     */
    public void hideAlertPanel(){
        configurationState = 0;
        alertConfigurationLayout.setVisibility(View.GONE);
        titleTextView.setVisibility(
                presenter.getCurrentConfiguration().name.equals("Default") ? View.GONE : View.VISIBLE);
        formListView.setVisibility(View.VISIBLE);
        alertConfigurationBlockedReasonLayout.setVisibility(View.GONE);
        // When the header is shown, its own text handles the empty case, so the full-page layout
        // stays hidden. Otherwise the full-page layout is shown only if the adapter has no items.
        if(headerView.getVisibility() != View.GONE){
            noItemsLayout.setVisibility(View.GONE);
        }
        else if (adapter.getCount() == 0) {
            noItemsLayout.setVisibility(View.VISIBLE);
        } else{
            noItemsLayout.setVisibility(View.GONE);
        }

    }

    public void dismissAuthorization() {
        if (authorization != null) {
            authorization.setWaiting(false);
        }
    }

    /**
     * Reports the refreshing flag, which is true between markReloadPending and the end of the next
     * refreshConfiguration.
     */
    @Override
    public boolean hasActiveConfiguration(){
        return refreshing;
    }

    public void markReloadPending() {
        refreshing  = true;
    }

    /**
     * Chosen by configurationState: 1 (set by showReauthentication or a type 2 change) requests
     * reauthentication; any other value opens the configuration screen with request code 21.
     */
    protected void changeConfigurationButtonAction() {
        if (configurationState == 1) {
            requestReauthentication(presenter.getCurrentConfiguration());
        } else {
            mainScreen.openConfigurationScreen(21);
        }
    }

    /**
     * The panel is filled from the presenter's current configuration, while authorize receives the
     * passed configuration and its user info. Nothing happens when either is null.
     */
    public void requestReauthentication(ConfigurationModel configuration) {
        if (configuration != null && configuration.userInfo != null) {
            showReauthentication(presenter.getCurrentConfiguration());
            mainScreen.authorize(configuration, configuration.userInfo);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Prefs must exist before the id is read from them. The FileSaver is bound to the
        // configurationId known at this moment. Resetting hasLoadedModules makes the first resume
        // load.
        super.onActivityCreated(savedInstanceState);

        mainScreen = ((MainScreenActivity) getActivity());
        setTrackingEnabled(true);
        inflateHeader();
        createConfigurationPrefs();
        hasLoadedModules = false;
        this.configurationId = prefs.getNewConfigurationId();
        setAboutClickListener();

        presenter = new MenuPresenterImpl(this, ConfigurationDatabase.getInstance(getContext()), MappedValuesDatabase.getInstance(getContext()), new FileSaver(getContext(), configurationId, null, null));
        presenter.setCurrentId(this.configurationId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        // Must run before onActivityCreated, which adds the header into the bound formListView.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pending switches and reloads are applied before the authorization state and alert panel
        // are decided.
        refreshConfiguration();
        showMenuContent();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Resets the shared toolbar and buttons each time the view is created, so whatever a
        // previous page set does not remain.
        getMainScreen().setToolbarTitle(getString(R.string.app_name));
        getMainScreen().setToolbarLogo(null);

        getMainScreen().setButtonsEnabled(false, true);
        getMainScreen().setCurrentFragmentTag("MenuFragment");
    }

    @Override
    public String getScreenName(){
        return "Home Screen";
    }

    @Override
    public String getAuthToken() {
        // Any failure while reading the device id is reported to Crashlytics, and null is returned
        // instead.
        try {
            return new DeviceIdProvider(getContext()).getDeviceId();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    // 1 hides the content, any other value fades it back in
    @Override
    public void setProgressVisibility(int visibility) {

        // Setting alpha to 0 here makes the next non-1 call fade in from fully transparent over
        // 500 ms.
        if(visibility == 1){
            rootView.setAlpha(0.0f);
            rootView.setVisibility(View.INVISIBLE);
        }
        else {
            rootView.setVisibility(View.VISIBLE);
            rootView.animate().alpha(1.0f).setDuration(500);
        }
    }

    @Override
    public void hideLoadingIndicator() {
        // Only the logo spinner is hidden; the header and other views keep their state.
        logoProgress.setVisibility(View.GONE);
    }

    /**
     * false shows the list and hides both empty texts. true shows the header's centred text when
     * the header is visible; otherwise it hides the list and shows the full-page empty layout.
     */
    public void updateListVisibility(boolean showNoItemsText) {
        if (showNoItemsText) {

            if(headerView.getVisibility() != View.GONE){
                formListView.setVisibility(View.VISIBLE);
                positionNoItemsText();
                noItemsTextView.setVisibility(View.VISIBLE);
                noItemsLayout.setVisibility(View.GONE);
            }
            else {
                formListView.setVisibility(View.GONE);
                noItemsTextView.setVisibility(View.GONE);
                noItemsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            formListView.setVisibility(View.VISIBLE);
            noItemsTextView.setVisibility(View.GONE);
            noItemsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMenuContent() {

        // Ensures the main screen holds an entry for this configuration and that no other entry is
        // left non-waiting. While deep-link handling is active, this entry is released from
        // waiting.
        authorization = mainScreen.findAuthorization(configurationId);

        if (authorization == null) {
            authorization = new WaitingForAuthorization();
            mainScreen.addAuthorization(authorization);
        }

        if (mainScreen.isDeepLinkHandling()) {
            authorization.setWaiting(false);
        }

        authorization.setToken(configurationId);
        cancelOtherAuthorizations(configurationId);

        // The panel decision runs on a later main-thread pass, after checkConfigurationStatus has
        // been called, and checks isActive again. Blocked takes precedence over reauthentication.
        // Reauthentication is only shown once the main screen has accepted authorization for this
        // id.
        new Handler().post(() -> {
            if (isActive() && presenter.getCurrentConfiguration() != null) {
                if (presenter.getCurrentConfiguration().isBlocked) {
                    showBlocked(presenter.getCurrentConfiguration());
                } else if (mainScreen.isAuthorizationAccepted(configurationId) &&
                        presenter.getCurrentConfiguration().userInfo != null &&
                        presenter.getCurrentConfiguration().userInfo.reauthenticate) {
                    showReauthentication(presenter.getCurrentConfiguration());
                } else {
                    hideAlertPanel();
                }
            }
        });
        presenter.checkConfigurationStatus();
    }

    @Override
    public void removeBlockedReason(String configurationId){
        UserBlockedNotifier.removeBlockedReason(getContext(), configurationId);
    }

    /**
     * Ignored before onActivityCreated creates prefs. Otherwise the three flags written here make
     * the next applyPendingConfiguration reload and refresh the switched configuration.
     */
    @Override
    public void setCurrentConfigurationId(String configurationId) {
        if(prefs == null) return;
        prefs.setNewConfigurationId(configurationId);
        prefs.setRefreshConfiguration(false);
        prefs.setJustSwitched(true);
    }

    @Override
    public void setConfigurationName(String name) {
        // A null name hides the title instead of showing an empty one.
        if(name != null){
            titleTextView.setText(name);
            titleTextView.setVisibility(View.VISIBLE);
        }
        else{
            titleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void openVideo(final ModuleModel module) {
        // Each open method builds its intent inside runOnMainScreen and shows the bottom bar
        // first. The flag passed is true for video, barcode, tvr, document and photo, and false
        // for signature and audio.
        runOnMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().showBottomBar();
                VideoRecorderActivity.Builder builder = new VideoRecorderActivity.Builder(getContext(), "videoMenuElem");
                builder.setModule(module);
                // The video builder gets the module id; the current configuration and the default
                // form id come from this fragment's fields.
                builder.setId(module.id);
                builder.setConfigId(configurationId);
                builder.setDefaultId(customerId);
                Intent intent = builder.build();
                startActivity(intent);
            }
        }, true);
    }

    @Override
    public void openBarcode(final ModuleModel module) {
        runOnMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().showBottomBar();
                AztecDecoderActivity.IntentBuilder builder = new AztecDecoderActivity.IntentBuilder(getContext(), 7);
                builder.setModule(module);
                builder.setConfId(configurationId);
                builder.setDefaultFormId(customerId);
                Intent intent = builder.build();
                startActivity(intent);
            }
        }, true);
    }

    @Override
    public void openTvr(final ModuleModel module) {
        runOnMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().showBottomBar();
                OcrDetectorActivity.IntentBuilder builder = new OcrDetectorActivity.IntentBuilder(getContext());
                builder.setModuleModel(module);
                builder.setConfigurationId(configurationId);
                builder.setDefaultFormId(customerId);
                // The module's minLength and maxLength are passed as the input's allowed length
                // bounds.
                builder.setMinValue(module.minLength);
                builder.setMaxValue(module.maxLength);
                builder.setFirstOpen(true);
                Intent intent = builder.build();
                startActivity(intent);
            }
        }, true);
    }

    @Override
    public void openSignature(final ModuleModel module) {
        runOnMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().showBottomBar();
                SignatureViewerActivity.IntentBuilder builder = new SignatureViewerActivity.IntentBuilder(getContext(), "menuElemType");
                builder.setModule(module);
                builder.setConfId(configurationId);
                builder.setFormId(customerId);
                Intent intent = builder.build();
                startActivity(intent);
            }
        }, false);
    }

    @Override
    public void openDocument(final ModuleModel module) {
        runOnMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().showBottomBar();
                DocumentDetectorActivity.DocumentDetectorIntentBuilder builder =
                        new DocumentDetectorActivity.DocumentDetectorIntentBuilder(getContext(), 2);
                Intent intent = builder.setModule(module)
                        .setConfigId(configurationId)
                        .setDefaultFormId(customerId)
                        .setMinPictures(module.minLength)
                        .setMaxPictures(module.maxLength)
                        .setEnabledFlag(true)
                        .buildIntent();
                startActivity(intent);
            }
        }, true);
    }

    @Override
    public void openPhoto(final ModuleModel module) {
        runOnMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().showBottomBar();
                ImageInterceptorActivity.IntentBuilder builder =
                        new ImageInterceptorActivity.IntentBuilder(getContext(), 2);
                Intent intent = builder.setModule(module)
                        .setConfigId(configurationId)
                        .setDefaultFormId(customerId)
                        .setMinPictures(module.minLength)
                        .setMaxPictures(module.maxLength)
                        .buildIntent();
                startActivity(intent);
            }
        }, true);
    }

    @Override
    public void openAudio(final ModuleModel module) {
        runOnMainScreen(new Runnable() {
            @Override
            public void run() {
                getMainScreen().showBottomBar();
                VoiceRecorderActivity.IntentBuilder builder = new VoiceRecorderActivity.IntentBuilder(getContext(), "menuElem");
                builder.setModule(module);
                // The audio builder gets the module's id and label in addition to the shared
                // configuration and form ids.
                builder.setConId(module.id);
                builder.setControlLabel(module.label);
                builder.setDefaultFormId(customerId);
                builder.setConfId(configurationId);
                Intent intent = builder.build();
                startActivity(intent);
            }
        }, false);
    }

    /**
     * The fragment is retained across configuration changes. Its arguments carry the form's name
     * and id together with the current configurationId.
     */
    private FormFragment createFormFragment(FormModel model) {
        FormFragment f = new FormFragment();
        f.setRetainInstance(true);
        f.setArguments(FormFragment.buildArguments(model.name, model.id, configurationId));
        return f;
    }

    @Override
    public void openForm(FormModel model, int position) {
        showForm(model);
    }

    /**
     * Replaces whatever is in the main screen's current page container. Adding to the back stack
     * makes back return to this menu. 4097 is the value of
     * FragmentTransaction.TRANSIT_FRAGMENT_OPEN.
     */
    private void showForm(FormModel model) {
        FragmentManager fragmentManager = getMainScreen().getSupportFragmentManager();
        FormFragment fragment = createFormFragment(model);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(getMainScreen().getCurrentPage(), fragment, "FormFragemnt");
        transaction.addToBackStack("FormFragemnt");
        transaction.setTransition(4097);
        transaction.commit();
    }

    public void setMainScreenLoading(boolean visible) {
        // Passes the flag straight to the toolbar's visibility.
        getMainScreen().setToolbarVisible(visible);
    }

    @Override
    public void setTitle(String m){
        // Evicts the image cached under key m from Picasso's memory cache, so the next load of it
        // fetches again. It is skipped when the fragment has no context.
        if(getContext() != null) {
            PicassoHolder.getMemoryCache(getContext()).invalidate(m);
        }
    }

    @Override
    public void showBlocked(ConfigurationModel configuration) {
        if (configuration != null) {
            configurationState = 0;
            alertConfigurationLayout.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            formListView.setVisibility(View.GONE);
            noItemsLayout.setVisibility(View.GONE);

            if (getBlockedReason() != null && !getBlockedReason().equals("")) {
                alertConfigurationBlockedReasonLayout.setVisibility(View.VISIBLE);
                alertConfigurationBlockedReason.setText(getBlockedReason());
            } else {
                alertConfigurationBlockedReasonLayout.setVisibility(View.GONE);
            }

            alertConfigurationNameTextView.setText(configuration.name);
            alertConfigurationMessageTextView.setText(R.string.configuration_blocked);
            alertConfigurationButtonText.setText(R.string.change_configuration_button_text);
        }
    }

    @Override
    public void showModules(ArrayList<ModuleModel> moduleArrayList) {
        // Any alert panel is hidden first. The list is shown even for an empty module list, unlike
        // showForms.
        if(alertConfigurationLayout.getVisibility() == View.VISIBLE){
            alertConfigurationLayout.setVisibility(View.GONE);
        }

        updateListVisibility(false);

        // Marks data as loaded, so later resumes skip the reload unless an update is pending.
        hasLoadedModules = true;
        adapter.setItems(moduleArrayList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showForms(ArrayList<FormModel> modelArrayList) {
        if(alertConfigurationLayout.getVisibility() == View.VISIBLE){
            alertConfigurationLayout.setVisibility(View.GONE);
        }

        // An empty form list switches on the empty state chosen by updateListVisibility.
        boolean showNoItemsText = modelArrayList.size() == 0;
        updateListVisibility(showNoItemsText);

        hasLoadedModules = true;
        adapter.setItems(modelArrayList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getBlockedReason() {
        return UserBlockedNotifier.getBlockedReason(getContext(), presenter.getCurrentId());
    }

    @Override
    public Context getActivityContext() {
        return getContext();
    }

    public void runOnMainScreen(Runnable runnable, boolean isBarcode) {
        // Runs the action through the main screen's animated runner with a black colour, the
        // caller's flag and the value 2.
        getMainScreen().runAnimated(runnable, R.color.permanentBlack, isBarcode, 2);
    }

    /**
     * Events for the current configuration: a type 2 change reloads it (when resumed) or saves a
     * message (when paused), and any other type is treated as deletion and falls back to the
     * default configuration. Events for other configurations only show or save their text. Every
     * paused event sets pendingUpdate.
     */
    public void onConfigurationChanged(final ConfigurationChangedPublisher.Model data) {

        if(data.getKey().equals(configurationId)){
            if(isResumed()){
                if(data.getType() == 2){
                    showToast(getString(R.string.configuration_changed));
                    // State 1 points the alert button at reauthentication. reauthenticateIfNeeded
                    // may also mark the authorization waiting before the forced reload.
                    configurationState = 1;
                    reauthenticateIfNeeded(data.getKey());
                    presenter.loadConfiguration(true);
                }
                else{
                    showAlertMessage(getString(R.string.configuration_deleted));
                    presenter.selectDefaultConfiguration();
                }
            }
            else{
                if(data.getType() == 2) {
                    pendingMessage = getString(R.string.configuration_changed);
                    reauthenticateIfNeeded(data.getKey());
                }
                pendingUpdate = true;
            }
        }
        else{
            if(isResumed()){
                showToast(data.getValue());
            }
            else {
                pendingMessage = data.getValue();
                pendingUpdate = true;
            }
        }
    }

    /**
     * For the current configuration while resumed, it resets the button, reloads, and marks the
     * authorization waiting. With request code 10, it also queues
     * ConfigurationChangedIntentService, and waiting is set only when reauthentication is
     * requested.
     */
    public void onConfigurationResult(final String message, final int requestCode, String confId) {
        if (confId != null && confId.equals(configurationId)) {
            if (isResumed()) {
                WaitingForAuthorization authorization =
                        mainScreen.findAuthorization(confId);
                configurationState = 0;
                alertConfigurationButtonText.setText(getString(R.string.change_configuration_button_text));
                presenter.loadConfiguration(false);
                if(requestCode == 10) {
                    ConfigurationChangedIntentService.enqueueProcessing(getContext(), presenter.getCurrentId());
                    if (presenter.getConfiguration(confId).userInfo != null && presenter
                            .getConfiguration(confId).userInfo.reauthenticate) {
                        authorization.setWaiting(true);
                    }
                }
                else {
                    authorization.setWaiting(true);
                }
            } else {
                pendingUpdate = true;
            }
        }
        else{
            if(isResumed()) {
                showToast(message);
            }
            else {
                pendingMessage = message;
                pendingUpdate = true;
            }
        }
        // Reached on every path, so the toolbar is made visible after any result.
        setMainScreenLoading(true);
    }

    /**
     * Only isWaiting is applied, and only when an authorization entry exists.
     */
    public void setAuthorizationState(boolean isWaiting, boolean loadForms) {
        if (authorization != null) {
            authorization.setWaiting(isWaiting);
        }
    }

    @Override
    public void showReauthentication(ConfigurationModel configuration) {
        // Blocked configurations are left to showBlocked. State 1 points the alert button at
        // reauthentication.
        if (configuration != null && !configuration.isBlocked) {
            configurationState = 1;
            alertConfigurationLayout.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            formListView.setVisibility(View.GONE);
            noItemsLayout.setVisibility(View.GONE);
            if (getBlockedReason() != null && !getBlockedReason().equals("")) {
                alertConfigurationBlockedReason.setText(getBlockedReason());
                alertConfigurationBlockedReasonLayout.setVisibility(View.VISIBLE);
            }
            else{
                alertConfigurationBlockedReasonLayout.setVisibility(View.GONE);
            }
            alertConfigurationNameTextView.setText(configuration.name);
            alertConfigurationMessageTextView.setText(R.string.alert_configuration_information);
            alertConfigurationButtonText.setText(R.string.alert_configuration_button_text);
        }
    }

    @Override
    public void showLoadError(){
        // Shows the header with the failure placeholder in place of the logo and spinner; the
        // about entry follows updateAboutVisibility.
        headerView.setVisibility(View.VISIBLE);
        logoProgress.setVisibility(View.GONE);
        clientIconView.setVisibility(View.GONE);
        updateAboutVisibility();
        svgFailurePlaceholder.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFormsView() {
        // Installs a ModuleAdapter, replacing any previous adapter and its items.
        adapter = new ModuleAdapter(this);
        formListView.setAdapter(adapter);
    }

    @Override
    public void showNoItemsView() {
        // Hiding the header makes later empty states use the full-page noItemsLayout instead of
        // the header text.
        headerView.setVisibility(View.GONE);
        clientIconView.setVisibility(View.GONE);
        svgFailurePlaceholder.setVisibility(View.GONE);
        logoProgress.setVisibility(View.GONE);
    }

    @Override
    public void showThumbnail(String url) {
        // Header views are only touched while the fragment has a view, and the image load needs a
        // context. Either step can run without the other.
        if(getView() != null) {
            headerView.setVisibility(View.VISIBLE);
            logoProgress.setVisibility(View.GONE);
            clientIconView.setVisibility(View.VISIBLE);
            svgFailurePlaceholder.setVisibility(View.GONE);
            updateAboutVisibility();
        }
        if(getContext() != null) {
            PicassoHolder.getPicasso(getContext())
                    .load(url).into(clientIconView);
        }
    }

    @Override
    public void showMessage(int error, String blockedReason){
        // The int is a string resource id resolved here. The blocked reason follows
        // showAlertPanel's null and empty rules.
        showAlertPanel(getString(error), blockedReason);
    }

    @Override
    public void showConfigurationView() {
        headerView.setVisibility(View.VISIBLE);
        logoProgress.setVisibility(View.GONE);
        clientIconView.setVisibility(View.VISIBLE);
        svgFailurePlaceholder.setVisibility(View.GONE);
        // Shows the bundled logo instead of a downloaded thumbnail.
        clientIconView.setImageResource(R.drawable.snp_logo_big);
        updateAboutVisibility();
    }

    @Override
    public void showAlertMessageResource(int messageRes){
        showAlertPanel(getString(messageRes), null);
    }

    @Override
    public void showLogoLoading() {
        headerView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the icon's space, so the header keeps its size while
        // the spinner is shown.
        clientIconView.setVisibility(View.INVISIBLE);
        svgFailurePlaceholder.setVisibility(View.GONE);
        logoProgress.setVisibility(View.VISIBLE);
    }

}
