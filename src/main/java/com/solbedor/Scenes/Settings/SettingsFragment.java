/*
 * Settings screen that shows the app version and current storage ID and lets the user request a
 * new ID, reset storage, clear local caches, toggle the scaling preference, and open the license
 * page, the library list, the intro or the system app settings. onCreateView binds the layout's
 * views into the protected fields, then onActivityCreated builds the SettingsPresenter, the
 * preference helpers and the click listeners, in that order. Network-backed actions go to the
 * presenter, which sends requests back through this fragment as its SettingsView and reports
 * results through the view methods near the end. Every confirmation or progress dialog is kept in
 * activeDialog, so only the most recent one can be dismissed through it.
 */
package com.solbedor.Scenes.Settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solbedor.R;
import com.solbedor.Scenes.AztecDecoder.camera.AztecPrefs;
import com.solbedor.Scenes.ConfigurationSwitcher.OAuth.CustomTabsLauncher;
import com.solbedor.Scenes.Intro.IntroActivity;
import com.solbedor.Scenes.MainScreen.MainScreenView;
import com.solbedor.Scenes.Settings.LibrariesInfo.LibrariesFragment;
import com.solbedor.Utils.AppInfo;
import com.solbedor.Utils.Base.SpiceFragment;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.MapFragment;
import com.solbedor.Utils.PicassoHolder;
import com.solbedor.Utils.ServerUrlPrefs;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.storage.MappedValuesDatabase;

public class SettingsFragment extends SpiceFragment implements SettingsView {
    /**
     * Protected so the binding class in this package can assign them; they stay null until
     * onCreateView binds the layout, so nothing may touch them before then.
     */
    protected TextView versionTV;
    protected TextView storageIdTV;
    protected Button resetUidBT;
    protected SwitchCompat scalingSwitcher;
    protected View clearCacheBT;
    protected View endpointContainer;
    protected TextView currentEndpoint;
    protected AutoCompleteTextView newEndpoint;
    protected View saveEndpoint;
    protected View restoreDefault;
    protected View resetStorageDataBtn;
    protected View licenseAgreementBtn;
    protected View textureSwitcherContainer;
    protected SwitchCompat textureSwitcher;
    protected LinearLayout librariesInfo;
    protected LinearLayout showIntro;
    protected View deviceIdWrapper;
    protected TextView deviceIdTextView;
    /**
     * Created in onActivityCreated; resetting storage and requesting a new ID both go through it.
     */
    private SettingsActions presenter;
    private ScalingPreferences preferences;
    private AztecPrefs cacheManager;
    /**
     * Holds only the latest dialog shown here; opening another replaces the reference without
     * closing the previous one.
     */
    private MaterialDialog activeDialog;
    /**
     * Created lazily by openLicenseAgreement, then disconnected and cleared in onStop, so each new
     * start binds a fresh one.
     */
    private CustomTabsLauncher oAuthHelper;
    /**
     * Cached across openings; restoreLibrariesFragment decides whether this instance can be
     * reused.
     */
    private LibrariesFragment librariesFragment;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the system options item is handled here; the call still falls through to super, so
        // the value super returns is what the menu sees.
        if (id == R.id.system_options) {
            openAppSettings(getActivity());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears locally cached images, request data and stored keys
     */
    private void clearLocalCaches() {
        // Without a context, as when the fragment is detached, nothing is cleared. Otherwise each
        // cache is wiped in turn: stored images, Picasso's memory cache, the spice manager's
        // request cache, FileSaver's cache, the AztecPrefs keys and the map tile cache.
        // cacheManager must already have been set by initManagers.
        if (getContext() != null) {
            ImageStorage imageStorage = new ImageStorage(getContext(),null, null);
            imageStorage.clearAll();
            PicassoHolder.getMemoryCache(getContext()).clear();
            getSpiceManager().removeAllDataFromCache();
            FileSaver.cleanUpCache(getContext());
            cacheManager.clearKeys();
            MapFragment.clearTileCache(getContext());
        }
    }

    /**
     * Opens the system details page for this package; NEW_TASK starts it in its own task and
     * EXCLUDE_FROM_RECENTS keeps that task out of the recents list. A null activity is ignored.
     */
    public static void openAppSettings(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    /**
     * Same page as openAppSettings, but started for a result under requestCode and without the
     * task flags, so it runs in the caller's task and the result comes back to the caller's
     * onActivityResult.
     */
    public static void openAppSettingsForResult(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    private MainScreenView getMainScreen() {
        // Casts the host activity; this throws ClassCastException if the host is not a
        // MainScreenView and yields null when the fragment is detached.
        return ((MainScreenView) getActivity());
    }

    private void showLibrariesFragment() {
        // getFragmentManager is null when the fragment is not attached, and then nothing happens.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // Must run before the transaction so that librariesFragment is an instance not already
            // added.
            restoreLibrariesFragment(fragmentManager);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The back stack entry lets Back return to settings; the fade runs on enter and on pop
            // enter only.
            transaction.addToBackStack("BundleDetails");
            transaction.setCustomAnimations(R.anim.fade_in, 0, R.anim.fade_in, 0);
            transaction.replace(R.id.fragment_container, librariesFragment, "LibrariesFragment");
            transaction.commit();
        }
    }

    private void openLicenseAgreement() {
        // Guards against starting the tab after the fragment has gone away.
        if (isActive()) {
            Uri uri = Uri.parse(getResources().getString(R.string.settings_license_agreement_url));

            // Bound once per start; releaseOAuth in onStop clears it, so the next call binds
            // again.
            if (oAuthHelper == null) {
                oAuthHelper = new CustomTabsLauncher();
                oAuthHelper.bind(getActivity());
            }

            int primaryColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
            int whiteColor = ContextCompat.getColor(getContext(), R.color.white);

            // The session from the bound launcher is handed to the tab builder.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(oAuthHelper.getSession());
            builder.setToolbarColor(primaryColor);
            builder.setSecondaryToolbarColor(whiteColor);
            builder.setShowTitle(true);
            builder.enableUrlBarHiding();
            builder.setStartAnimations(getContext(), R.anim.fade_in, 0);
            builder.setExitAnimations(getContext(), R.anim.fade_in, 0);

            CustomTabsIntent customTabsIntent = builder.build();

            // When the launcher falls back, the same uri is opened with a plain ACTION_VIEW intent
            // through the fragment, ignoring the activity passed in.
            CustomTabsLauncher.launch(getActivity(), customTabsIntent, uri, new CustomTabsLauncher.FallbackListener() {
                @Override
                public void onFallback(Activity activity, Uri uri) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            // The bottom bar is hidden right after the launch is requested, whichever path opened
            // the page.
            getMainScreen().hideBottomBar();
        }
    }

    private void initManagers() {
        // Must run before setupListeners, which reads preferences for the scaling switch and whose
        // clear-cache path uses cacheManager.
        preferences = new ScalingPreferences(getContext());
        new ServerUrlPrefs(getContext());
        cacheManager = new AztecPrefs(getContext());
    }

    /**
     * create presenter
     */
    private void initPresenter() {
        // The fragment passes itself as the SettingsView, along with the shared configuration and
        // mapped-values databases and a ConfigurationPrefs that the presenter uses to clear the
        // refresh flag after a reset.
        presenter = new SettingsPresenter(this, ConfigurationDatabase.getInstance(getContext()), MappedValuesDatabase.getInstance(getContext()), new ConfigurationPrefs(getContext()));
    }

    /**
     * scaling feature switcher state
     */
    private void setupScalingSwitcher() {
        // The saved state is applied before the listener is attached, so this initial setChecked
        // does not write back to preferences; after that, every toggle is saved at once.
        scalingSwitcher.setChecked(preferences.getScalingState());
        scalingSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setScalingState(isChecked);
            }
        });
    }

    /**
     * BT listeners
     */
    private void setupListeners() {
        startBackgroundSending();
        // Fixed version text, not read from the package.
        versionTV.setText("1.13.10");
        // Shows the storage ID currently held in AppInfo.userAgentOverride, which the presenter
        // updates after a new ID arrives or a reset completes.
        showStorageId(AppInfo.userAgentOverride);
        resetUidBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new ID arrives asynchronously through the presenter and is displayed by
                // showStorageId.
                presenter.requestNewUid();
            }
        });
        setupScalingSwitcher();
        clearCacheBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCacheConfirm();
            }
        });
        resetStorageDataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetStorageConfirm();
            }
        });

        licenseAgreementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening is deferred through the main screen's runAnimated rather than called
                // directly; the intro row below does the same with a different color and last
                // argument.
                getMainScreen().runAnimated(new Runnable() {
                    @Override
                    public void run() {
                        openLicenseAgreement();
                    }
                }, R.color.permanentBlack, true, 2);
            }
        });

        librariesInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLibrariesFragment();
            }
        });

        showIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainScreen().runAnimated(new Runnable() {
                    @Override
                    public void run() {
                        openIntro();
                    }
                }, R.color.colorPrimary, true, 1);
            }
        });
    }

    private void showClearCacheConfirm() {
        // Dialogs are only built when the fragment is active and resumed; a tap at any other time
        // is dropped.
        if (isActive() && wasResumed()) {
            activeDialog = new MaterialDialog.Builder(getContext())
                    .title(R.string.dialog_warning_title)
                    .content(R.string.settings_clear_cache_dialog)
                    .positiveText(R.string.dialog_delete)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Clearing runs synchronously inside the button callback, with no
                            // progress dialog.
                            clearLocalCaches();
                        }
                    })
                    .build();

            activeDialog.show();
        }
    }

    private void showResetStorageConfirm() {
        if (isActive() && wasResumed()) {
            activeDialog = new MaterialDialog.Builder(getContext())
                    .cancelable(true)
                    .title(R.string.dialog_warning_title)
                    .content(R.string.settings_reset_dialog_content)
                    .positiveText(R.string.dialog_positive)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Order matters. showGeneratingProgress first replaces activeDialog
                            // with the progress dialog, then the request starts, then this
                            // confirmation is closed through its own reference. When the reset
                            // answers, hideLoading reaches dismissDialog and closes the progress
                            // dialog, not this one. If the fragment is no longer active or
                            // resumed, the tap does nothing and the dialog stays open.
                            if (isActive() && wasResumed()) {
                                showGeneratingProgress();
                                presenter.resetStorage();
                                dialog.dismiss();
                            }
                        }
                    })
                    .negativeText(R.string.dialog_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Cancel closes the dialog only while the fragment is active and
                            // resumed.
                            if (isActive() && wasResumed()) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .build();

            activeDialog.show();
        }
    }

    private void showGeneratingProgress() {
        if (isActive() && wasResumed()) {
            // Not cancelable, so it stays until dismissDialog or dismissProgress closes it; the
            // true argument makes the progress indeterminate.
            activeDialog = new MaterialDialog.Builder(getContext())
                    .cancelable(false)
                    .title(getResources().getString(R.string.settings_dialog_generating_title))
                    .content(getResources().getString(R.string.settings_dialog_generating_content))
                    .progress(true, 100)
                    .progressIndeterminateStyle(false)
                    .build();

            activeDialog.show();
        }
    }

    private void openIntro() {
        // The explicit intent needs the activity, so nothing starts when the fragment is detached.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), IntroActivity.class);
            intent.putExtra("introTypeTag", 1);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters. The views were bound earlier in onCreateView, and the presenter and
        // managers must exist before setupListeners, whose handlers and scaling switch use them.
        super.onActivityCreated(savedInstanceState);
        getMainScreen().setToolbarTitle(getResources().getString(R.string.activity_settings_label));
        getMainScreen().setCurrentFragmentTag("SettingsFragment");
        setTrackingEnabled(true);
        initPresenter();
        initManagers();
        setupListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding fills the protected view fields through SettingsFragment_ViewBinding; they must
        // be set before onActivityCreated uses them.
        ButterKnife.bind(this, view);
        // Enables onCreateOptionsMenu, which adds the settings menu and its system options item.
        setHasOptionsMenu(true);
        getMainScreen().setButtonsEnabled(false, true);
        return view;
    }

    @Override
    public void onStop() {
        // Disconnects the custom tabs helper before the base class stops.
        releaseOAuth();
        super.onStop();
    }

    private void releaseOAuth() {
        // Clearing the field after disconnecting makes openLicenseAgreement create and bind a new
        // helper next time.
        if (oAuthHelper != null) {
            oAuthHelper.disconnect(getActivity());
            oAuthHelper = null;
        }
    }

    private void startBackgroundSending() {
    }

    @Override
    public void showMessage(int resource) {
        showMessageResource(resource);
    }

    @Override
    public void showStorageId(String storageID) {
        storageIdTV.setText(storageID);
    }

    @Override
    public void dismissDialog() {
        // Closes the current dialog only if it is showing, whatever the fragment's state; the
        // presenter's hideLoading ends here.
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
    }

    @Override
    public void dismissProgress() {
        // Unlike dismissDialog, this checks that the fragment is active and resumed rather than
        // whether the dialog is showing; the presenter calls it after a new configuration arrives.
        if (activeDialog != null && isActive() && wasResumed()) {
            activeDialog.dismiss();
        }
    }

    @Override
    public void onStorageIdChanged(String newStorage) {
        // The new ID itself is not used here; the presenter has already displayed it through
        // showStorageId, and this only brings the toolbar back.
        getMainScreen().showToolbar();
    }

    private void restoreLibrariesFragment(FragmentManager fragmentManager) {
        // Reuse order: the cached field first, then a fragment the manager still holds under the
        // tag, then a new instance.
        if (librariesFragment == null) {
            librariesFragment = (LibrariesFragment) fragmentManager.findFragmentByTag("LibrariesFragment");
            if (librariesFragment == null) {
                librariesFragment = new LibrariesFragment();
            }
        }
        // An instance that is already added or being removed cannot be placed again by a new
        // replace, so a fresh one is made. After Back pops the list, the cached instance is no
        // longer added and is reused.
        if (librariesFragment.isAdded() || librariesFragment.isRemoving()) {
            librariesFragment = new LibrariesFragment();
        }
    }

    @Override
    public String getDeviceId() {
        // A new provider is built on each call from the current context; the presenter uses the
        // result as the key for both the reset request and the new-ID request.
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getContext());
        return deviceIdProvider.getDeviceId();
    }

    @Override
    public String getScreenName() {
        return "Settings";
    }
}
