/*
 * Shows one bundle's modules in a pull-to-refresh list and sends actions on them to other screens.
 * A BundleDetailsPresenterImpl built from the "URL" argument loads the data. It answers through
 * showBundle, which stores the bundle id, modules, zip name and sharing flag and fills the list,
 * or through showErrorMessage. Adapter callbacks open video, gallery, audio, map, OCR and link
 * screens, each given bundleId and bundleSharing. The share menu item and the link dialog's share
 * button both open a ShareDialog, and the shareReady flag stops a second one from opening while
 * one is pending.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Network.CoordinateFormatter;
import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.AudioManager.AudioPlayer.AudioPlayerFragment;
import com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.AztecManager.AztecDetailsMaterialDialog;
import com.solbedor.Scenes.BundleViewer.OCRDetails.OCRDetailsFragment;
import com.solbedor.Scenes.BundleViewer.VideoView.VideoViewerActivity;
import com.solbedor.Scenes.Gallery.GalleryActivity;
import com.solbedor.Scenes.GridGallery.GridGalleryFragment;
import com.solbedor.Scenes.MainScreen.MainScreenView;
import com.solbedor.Utils.AppInfo;
import com.solbedor.Utils.Base.SpiceFragment;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.MapFragment;
import com.solbedor.Utils.ShortLinkGenerator;

import java.util.ArrayList;

import pl.zalnozo.sharedialog.ShareDialog.IShortLinkGenerator;
import pl.zalnozo.sharedialog.ShareDialog.ShareDialog;

public class BundleDetailsFragment extends SpiceFragment implements BundleDetailsView,
        ModuleActionListener, SwipeRefreshLayout.OnRefreshListener, AztecDetailsMaterialDialog.ShareListener,
        ShareDialog.GeneratorProvider {

    protected SwipeRefreshLayout swipeRefreshLayout;

    protected RecyclerView detailsRecycler;

    protected ProgressBar progressBar;

    protected TextView errorTextView;

    private BundleDetailsAdapter adapter;

    private BundleDetailsPresenter presenter;

    /**
     * Last list passed to showBundle; because the instance is retained, onCreateView can show it
     * again without reloading.
     */
    private ArrayList<ModuleDetailModel> modules;
    private int bundleId;
    /**
     * Zip name of the loaded bundle; when it is null or empty, shareBundle stops before building a
     * dialog.
     */
    private String bundleZip = "";
    /**
     * When true, the share menu item and the link dialog's share button are hidden; the flag is
     * also passed to every screen opened from here.
     */
    private boolean bundleSharing = true;
    private String formName;
    private String url;
    /**
     * When false, onResume asks the presenter to load; only showBundle sets it to true.
     */
    private boolean dataLoaded;
    private MenuItem shareMenuItem;
    private AztecDetailsMaterialDialog aztecDialog;
    private ShareDialog shareDialog;
    /**
     * Guard against opening two share dialogs: it is cleared when a share starts, and set again
     * when the dialog's onShow fires and on every onResume.
     */
    private boolean shareReady;

    private void setScreenName(String screenName) {
        if (getActivity() != null) {
            getMainActivity().setToolbarTitle(screenName);
        }
    }

    /**
     * Stores the URL and form name under the keys "URL" and "FormName", which parseExtras reads
     * back, so the keys must stay the same in both places.
     */
    public static BundleDetailsFragment newInstance(String formName, String url) {

        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putString("FormName", formName);
        BundleDetailsFragment fragment = new BundleDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Without arguments, url and formName stay null, so the presenter is built with a null URL and
     * setScreenName is given null.
     */
    private void parseExtras() {
        Bundle extras = getArguments();

        if (extras != null) {
            url = extras.getString("URL");
            formName = extras.getString("FormName");
        }
    }

    /**
     * The adapter is given this fragment, which is how its module callbacks reach the methods
     * below.
     */
    private void setupAdapter() {
        adapter = new BundleDetailsAdapter(getContext(), this);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
    }

    private void createPresenter() {
        presenter = new BundleDetailsPresenterImpl(this, url);
    }

    private void setupRecycler() {
        detailsRecycler.setAdapter(adapter);
        detailsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu is needed for onCreateOptionsMenu to run; setRetainInstance keeps this
        // object and its fields across configuration changes, so only the view is rebuilt.
        setHasOptionsMenu(true);
        setRetainInstance(true);

        parseExtras();
        dataLoaded = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bundle_details_menu, menu);
        // The item is looked up each time the menu is built; showBundle's invalidateOptionsMenu
        // leads back here, so its visibility follows the latest bundleSharing.
        shareMenuItem = menu.findItem(R.id.menu_share_bundle);
        updateShareMenuItemVisibility();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_bundle_details, container, false);
        ButterKnife.bind(this, layout);

        // The presenter and adapter are rebuilt with every view, after ButterKnife has filled the
        // view fields that setupRecycler and setupSwipeRefresh use.
        createPresenter();
        setupAdapter();
        setupRecycler();

        getMainActivity().setButtonsEnabled(true, true);

        setupSwipeRefresh();

        // Three cases: a first start with nothing loaded leaves dataLoaded false so onResume
        // loads; saved state is restored from the bundle; otherwise the retained fields are shown
        // again directly.
        if (modules == null && savedInstanceState == null) {
            dataLoaded = false;
        } else if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            showBundle(bundleId, modules, bundleZip, bundleSharing);
        }

        getMainActivity().setCurrentFragmentTag("BundleDetails");

        return layout;
    }

    /**
     * Reads the keys written by onSaveInstanceState; if no module list was saved, dataLoaded goes
     * false and onResume reloads.
     */
    private void restoreState(Bundle savedInstanceState) {
        bundleId = savedInstanceState.getInt("bundleID");
        bundleZip = savedInstanceState.getString("bundleZIP");
        bundleSharing = savedInstanceState.getBoolean("bundleSharing");

        ArrayList<ModuleDetailModel> modules = savedInstanceState.getParcelableArrayList("moduleModel");

        if (modules != null) {
            showBundle(bundleId, modules, bundleZip, bundleSharing);
        } else {
            dataLoaded = false;
        }

        // A link dialog tagged "Aztec" that the fragment manager brought back is given this
        // fragment as its share listener again, along with the current sharing flag.
        restoreAztecDialog(getFragmentManager());
    }

    /**
     * shareMenuItem must already be set, which onCreateOptionsMenu does just before calling this;
     * the item shows only when bundleSharing is false.
     */
    private void updateShareMenuItemVisibility() {
        if (bundleSharing)
            shareMenuItem.setVisible(false);
        else
            shareMenuItem.setVisible(true);
    }

    private void showModules() {
        progressBar.setVisibility(View.GONE);

        adapter.setModules(modules);

        detailsRecycler.setVisibility(View.VISIBLE);

        // Alpha animates to 1 over 200 ms, so the list fades in.
        detailsRecycler.animate().alpha(1).setDuration(200);
    }

    @Override
    public void onDestroyView() {
        // Closes any open share dialog before the view goes away.
        dismissShareDialog();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share_bundle) {
            shareBundle();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        setScreenName(formName);

        // Loads only if nothing is shown yet, so returning from a child screen keeps the current
        // list.
        if (!dataLoaded)
            presenter.loadDetails();

        // Resetting here clears a guard left false by a share that stopped early; for example,
        // with bundleZip "" shareBundle sets shareReady false and returns, and later taps are
        // ignored until this runs.
        shareReady = true;
    }

    @Override
    public void showErrorMessage(String message) {
        // Stops the pull spinner and hides the progress bar before fading the message in over 200
        // ms.
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);

        errorTextView.setText(message);

        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.animate().alpha(1).setDuration(200);
    }

    @Override
    public void onRefresh() {
        // Alpha is set to 0 along with GONE, so the next showErrorMessage fades in from
        // transparent.
        errorTextView.setAlpha(0);
        errorTextView.setVisibility(View.GONE);

        // Clears the list before reloading. The result comes back through showBundle or
        // showErrorMessage.
        adapter.clearModules();
        presenter.loadDetails();
    }

    @Override
    public void openVideo(String pathTag) {
        // Passes the path tag, bundle id and sharing flag to the player, which opens with a
        // fade-in and no exit animation.
        Intent playerIntent = new Intent(getActivity(), VideoViewerActivity.class);
        playerIntent.putExtra("pathTag", pathTag);
        playerIntent.putExtra("bundleId", bundleId);
        playerIntent.putExtra("bundleSharing", bundleSharing);
        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(playerIntent);
        getActivity().overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    public void showUrls(ArrayList<UrlModel> urls) {
        GalleryActivity.GalleryIntentBuilder builder = new GalleryActivity.GalleryIntentBuilder(getContext(), 0);

        // Hands the URL list to the gallery together with bundleId and the sharing flag.
        builder.setUrls(urls, bundleId);
        builder.setMode(1);
        builder.setSharing(bundleSharing);

        startActivity(builder.build());
        getActivity().overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the adapter's current list rather than the modules field, so the saved list is
        // whatever the screen shows at that moment.
        if (adapter != null)
            outState.putParcelableArrayList("moduleModel", adapter.getModules());

        outState.putInt("bundleID", bundleId);
        outState.putString("bundleZIP", bundleZip);
        outState.putBoolean("bundleSharing", bundleSharing);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void showBundle(int bundleId, ArrayList<ModuleDetailModel> modules, String zipFile, boolean sharing) {
        // Setting dataLoaded to true stops onResume from loading again.
        dataLoaded = true;
        this.bundleId = bundleId;
        this.modules = modules;
        this.bundleZip = zipFile;
        this.bundleSharing = sharing;
        swipeRefreshLayout.setRefreshing(false);
        showModules();

        // Rebuilds the options menu so onCreateOptionsMenu applies the new sharing flag.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement MainScreenView.
     */
    private MainScreenView getMainActivity() {
        return (MainScreenView) getActivity();
    }

    /**
     * Dismisses only when the dialog is added and isActive and wasResumed both hold.
     */
    private void dismissShareDialog() {
        if (shareDialog != null
                && shareDialog.isAdded()
                && this.isActive()
                && this.wasResumed()
                ) {
            shareDialog.dismiss();
        }
    }

    private void restoreAztecDialog(FragmentManager fragManager) {
        aztecDialog = (AztecDetailsMaterialDialog) fragManager.findFragmentByTag("Aztec");

        if (aztecDialog != null) {
            aztecDialog.setShareListener(this);
            aztecDialog.setShareHidden(bundleSharing);
        }
    }

    private void shareBundle() {
        // The checks run in this order, and shareReady is cleared before the zip and device id
        // checks, so a failed attempt leaves the guard off until onResume or a dialog's onShow.
        if (!shareReady || !this.isActive() || !this.wasResumed() || getFragmentManager() == null) {
            return;
        }

        shareReady = false;

        if (bundleZip == null || bundleZip.equals("")) {
            return;
        }

        String deviceId = getDeviceId();

        // A null device id means getDeviceId caught an exception; the user sees a message instead
        // of a dialog.
        if (deviceId == null) {
            showMessageResource(R.string.null_device_id);
            return;
        }


        ShareDialog.Builder builder = new ShareDialog.Builder();

        // The content is left null and the dialog is told to use a generator, with this fragment
        // as provider; provideGenerator supplies that generator.
        builder.setTitle(getResources().getString(R.string.bundle_details_share_chooser_title))
                .setContent(null)
                .setShareType("text/plain")
                .setSubject(getString(R.string.share_default_subject))
                .useGeneratorListener(true)
                .setGeneratorFragment(this);

        shareDialog = builder.build();

        // onShow turns sharing back on once the dialog is visible.
        shareDialog.setVisibilityChangeListener(new ShareDialog.OnVisibilityChangeListener() {
            @Override
            public void onShow() {
                shareReady = true;
            }
        });

        shareDialog.show(getFragmentManager(), "ShareDialog");
    }

    @Override
    public void onModuleSelected(ModuleDetailModel module) {
        openGridGallery(bundleId, module);
    }

    @Override
    public void onModuleUpdated(ModuleDetailModel module) {
        // Opens the OCR details only while attached, because getMainActivity needs the activity.
        if (getActivity() != null) {
            openOcrDetails(bundleId, module);
        }
    }

    public void openGridGallery(int bundleId, ModuleDetailModel module) {
        // Replaces the current page container with the module's grid gallery and adds the change
        // to the back stack, so back returns here.
        FragmentTransaction transaction = getMainActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, 0);
        transaction.addToBackStack("GalleryFragment");
        transaction.replace(getMainActivity().getCurrentPage(), GridGalleryFragment.newInstance(bundleId, module, bundleSharing), "GalleryFragment");
        transaction.commit();
    }

    public void openOcrDetails(int bundleId, ModuleDetailModel module) {
        FragmentTransaction transaction = getMainActivity().getSupportFragmentManager().beginTransaction();
        // Uses no animations, unlike the gallery and map transitions.
        transaction.setCustomAnimations(0, 0);
        transaction.addToBackStack("OCRDetails");
        transaction.replace(getMainActivity().getCurrentPage(), OCRDetailsFragment.newInstance(module, bundleId, bundleSharing), "OCRDetails");
        transaction.commit();
    }

    @Override
    public void openAudio(String Url, String language) {
        // Shows the dialog only when the fragment is active and resumed and has a fragment manager
        // to show it with.
        if (this.isActive()
                && this.wasResumed()
                && getFragmentManager() != null
                ) {
            AudioPlayerFragment.newInstance(Url, language, bundleId, bundleSharing).show(getFragmentManager(), "AudioPlayer");
        }
    }

    @Override
    public void openMap(String location, String screenName) {
        showLocationOnMap(location, screenName);
    }

    @Override
    public void openLink(String name, String link) {
        if (this.isActive()
                && this.wasResumed()
                && getFragmentManager() != null
                ) {
            // The tag "Aztec" is the one restoreAztecDialog looks up after recreation.
            aztecDialog = AztecDetailsMaterialDialog.newInstance(name, link, true);
            aztecDialog.setShareListener(this);
            aztecDialog.setShareHidden(bundleSharing);
            aztecDialog.show(getFragmentManager(), "Aztec");
        }
    }

    private void showLocationOnMap(String gpsCoordinates, String name) {
        double[] coordinates = CoordinateFormatter.parse(gpsCoordinates);

        // A parse result that is null or has fewer than two values shows an error; otherwise its
        // first two values are cast to float and given to MapFragment.
        if (coordinates == null || coordinates.length < 2) {
            showError((getString(R.string.gps_parsing_error)));
        } else {
            FragmentTransaction transaction = getMainActivity().getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations(R.anim.fade_in, 0, R.anim.fade_in, 0);
            transaction.replace(getMainActivity().getCurrentPage(), MapFragment.newInstance(
                    (float) coordinates[0], (float) coordinates[1]), "MapFragment");
            transaction.addToBackStack("MapFragment");
            transaction.commit();

            // The toolbar shows the location name while the map is up.
            setScreenName(name);
        }
    }

    @Override
    public String getScreenName() {
        return "Bundle View";
    }

    @Override
    public void onShare(String path, String uri) {
        // Uses the same guard as shareBundle, but the content here is the uri from the link dialog
        // and no device id is checked.
        if (!shareReady || !this.isActive() || !this.wasResumed() || getFragmentManager() == null) {
            return;
        }

        shareReady = false;
        ShareDialog.Builder builder = new ShareDialog.Builder();

        builder.setTitle("Share via...")
        .setContent(uri)
        .setSubject(getString(R.string.share_default_subject))
        .setShareType("text/plain");

        shareDialog = builder.build();

        shareDialog.setVisibilityChangeListener(new ShareDialog.OnVisibilityChangeListener() {
            @Override
            public void onShow() {
                shareReady = true;
            }
        });

        shareDialog.show(getFragmentManager(), "ShareDialog");
    }

    /**
     * Any exception from DeviceIdProvider is logged to Crashlytics and turned into null, which
     * shareBundle reports to the user.
     */
    private String getDeviceId() {
        String deviceId;

        try {
            DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getContext());
            deviceId = deviceIdProvider.getDeviceId();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }

        return deviceId;
    }

    @Override
    public IShortLinkGenerator provideGenerator() {
        // Builds a generator for the current bundleId using the device id and the AppInfo user
        // agent override.
        return new ShortLinkGenerator(getContext(), getDeviceId(), AppInfo.userAgentOverride, bundleId);
    }
}
