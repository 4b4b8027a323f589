/*
 * Shows one module's photos as a grid of thumbnails, with selection-based sharing, a PDF button
 * and a switchable column count. The fragment is the view of a small presenter: onViewCreated
 * hands the module from its arguments to GridGalleryPresenterImpl, which calls back displayPhotos
 * or showEmptyGallery and toggles the PDF button, while PhotoThumbnailsGridAdapter reports long
 * presses, taps and selections through GridGalleryView. Share menu taps open a ShareDialogFragment
 * for the selected photos or the module's zip URL, and the dialog asks this fragment for a
 * short-link generator. Column choices persist per orientation in GridTypePreferences, and the
 * selection survives recreation through the saved state bundle.
 */
package com.solbedor.Scenes.GridGallery;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.solbedor.Scenes.Gallery.GalleryActivity;
import com.solbedor.Scenes.MainScreen.MainScreenView;
import com.solbedor.Scenes.PDFViewer.PdfViewerActivity;
import com.solbedor.Utils.Base.AnalyticsFragment;
import com.solbedor.Utils.Design.animation.ScaleAnimationHelper;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.AppInfo;
import com.solbedor.Utils.ScreenUtils;
import com.solbedor.Utils.ShareDialogFragment;
import com.solbedor.Utils.ShortLinkGenerator;

import java.util.ArrayList;

import pl.zalnozo.sharedialog.ShareDialog.IShortLinkGenerator;
import pl.zalnozo.sharedialog.ShareDialog.ShareDialog;

public class GridGalleryFragment extends AnalyticsFragment implements GridGalleryView,
        SwipeRefreshLayout.OnRefreshListener, ShareDialog.GeneratorProvider {

    /**
     * Protected rather than private so GridGalleryFragment_ViewBinding in the same package can
     * assign these views when ButterKnife.bind runs in onCreateView; they are null before that.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerGridView;

    protected FloatingActionButton pdfFab;
    protected View pdfButton;
    protected View emptyElem;

    private GridTypePreferences gridPrefs;
    private PhotoThumbnailsGridAdapter thumbnailsAdapter;
    /**
     * URLs the user has checked, in the order picked; the adapter fills it through addSelectedUrl
     * and removeSelectedUrl, shareImages reads it, and it is saved with the instance state.
     */
    private ArrayList<UrlModel> selectedUrls;
    /**
     * Module from the arguments; when it is null the presenter shows the empty gallery and
     * findZipUrl returns null.
     */
    private ModuleDetailModel moduleDetail;

    private int gridType = -1;  // 0, 1 or 2; -1 until read from the preferences
    /**
     * From the arguments; passed on to the gallery, to the PDF viewer (also as part of the file
     * name) and to the short-link generator.
     */
    private int bundleId;
    /**
     * Column count last computed by computeSpanCount; it is updated together with the adapter's
     * cell size so that the cells fill one row.
     */
    private int spanCount;

    /**
     * Whichever PDF control setPdfButtonVisible picked for this API level; null until that method
     * first runs, which animatePdfButton checks.
     */
    private View pdfContainer;
    /**
     * Set by updateModule from the first Zip-typed URL; while it is null, shareZip does nothing.
     */
    private String zipUrl;

    private GridGalleryPresenter presenter;

    /**
     * Keeps a second share dialog from opening: true after onResume, false once a dialog is being
     * shown, and true again when that dialog reports it is shown.
     */
    private boolean shareReady;
    /**
     * Argument flag; when true the share menu item is hidden, and the flag is forwarded to the
     * gallery and the PDF viewer.
     */
    private boolean bundleSharing;

    private ShareDialogFragment shareDialog;

    @Override public String getScreenName() {
        return "Bundle Photo";
    }

    private void setActivityTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * Stores the current type under the key for the orientation the device is in now, so the other
     * orientation keeps its own choice.
     */
    private void saveGridType() {
        if (getContext() != null) {
            int orientation = ScreenUtils.getOrientation(getContext());
            // 0 and 8 are the landscape orientations
            if (orientation != 0 && orientation != 8) {
                gridPrefs.setPortraitGridType(gridType);
            } else {
                gridPrefs.setLandscapeGridType(gridType);
            }
        }
    }

    private MainScreenView getMainScreen() {
        return (MainScreenView) getActivity();
    }

    /**
     * Maps the grid type to a column count, loading the type from preferences only while it is
     * still -1; landscape gets the wider options. Example: type 1 gives 3 columns in portrait and
     * 5 in landscape, and any value other than 0 or 1 falls into the last branch. Once a type is
     * held, later calls keep it whichever orientation it was loaded for.
     */
    private int computeSpanCount() {
        int orientation = ScreenUtils.getOrientation(getContext());
        int count;

        if (orientation != 0 && orientation != 8) {
            if (gridType == -1)
                gridType = gridPrefs.getPortraitGridType();

            if (gridType == 0) {
                count = 2;
            } else if (gridType == 1) {
                count = 3;
            } else {
                count = 4;
            }
        } else {
            if (gridType == -1)
                gridType = gridPrefs.getLandscapeGridType();

            if (gridType == 0) {
                count = 4;
            } else if (gridType == 1) {
                count = 5;
            } else {
                count = 6;
            }
        }
        return count;
    }

    /**
     * dismissAllowingStateLoss lets this run after the state has been saved, where a plain dismiss
     * would throw.
     */
    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isAdded() && isActive()) {
            shareDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Feeds the stored module to the presenter again, which redraws the grid or the empty view,
     * and recomputes zipUrl; it does not refresh the PDF button.
     */
    private void updateModule() {
        presenter.onModuleLoaded(moduleDetail);
        zipUrl = findZipUrl(moduleDetail);
    }

    private void createGridPrefs() {
        gridPrefs = new GridTypePreferences(getContext());
    }

    /**
     * The preferences must exist before updateSpanCount reads the grid type, and the adapter must
     * already be created because updateSpanCount sizes its cells.
     */
    private void setupRecyclerView() {
        createGridPrefs();
        updateSpanCount();

        recyclerGridView.setAdapter(thumbnailsAdapter);
        recyclerGridView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    // MVP
    private void createPresenter() {
        presenter = new GridGalleryPresenterImpl(this);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
    }

    @SuppressWarnings("ErrorProneRedundantMethodOverride") @Override
    public void onDestroyView() {
        // Closes the share dialog before the view goes away, so it does not outlive it, and ends
        // the main screen's loading state that a selection started.
        dismissShareDialog();
        getMainScreen().hideProgress();
        super.onDestroyView();
    }

    /**
     * Copies the URL strings of the selected photos into an image share dialog. Nothing happens if
     * a dialog is pending, if the fragment is not active and resumed, or if there is no
     * FragmentManager; onCreateOptionsMenu disables the item when nothing is selected.
     */
    private void shareImages() {
        if (shareReady && isActive() && wasResumed() && getFragmentManager() != null) {
            shareReady = false;
            ArrayList<String> urlList = new ArrayList<>();
            for (UrlModel model : selectedUrls) {
                urlList.add(model.url);
            }

            // Show the ShareDialog
            ShareDialogFragment.ShareDialogBuilder shareDialogBuilder =
                    new ShareDialogFragment.ShareDialogBuilder();
            shareDialogBuilder.setTitle("Share via...");
            shareDialogBuilder.setUrls(urlList);
            shareDialogBuilder.setShareType("image/*");
            shareDialogBuilder.useGeneratorListener(true);
            // With the generator listener on, the dialog asks this fragment's provideGenerator for
            // a short-link generator.
            shareDialogBuilder.setGeneratorFragment(GridGalleryFragment.this);

            shareDialog = shareDialogBuilder.build();
            // Readiness returns only once this dialog is actually shown, so a second tap in
            // between is ignored.
            shareDialog.setVisibilityChangeListener(new ShareDialog.OnVisibilityChangeListener() {
                @Override
                public void onShow() {
                    shareReady = true;
                }
            });
            shareDialog.show(getFragmentManager(), "ShareDialog");
        }
    }

    /**
     * Follows the same flow as shareImages for the module's single zip URL, and is skipped
     * entirely when the module has no Zip-typed URL.
     */
    private void shareZip() {
        if (zipUrl != null && shareReady && isActive() && wasResumed() && getFragmentManager() != null) {
            shareReady = false;

            ArrayList<String> urls = new ArrayList<>();
            urls.add(zipUrl);

            // Show the ShareDialog
            ShareDialogFragment.ShareDialogBuilder shareDialogBuilder =
                    new ShareDialogFragment.ShareDialogBuilder();
            shareDialogBuilder.setTitle("Share zip via...");
            shareDialogBuilder.setUrls(urls);
            shareDialogBuilder.setShareType("application/zip");
            shareDialogBuilder.useGeneratorListener(true);
            shareDialogBuilder.setGeneratorFragment(GridGalleryFragment.this);

            shareDialog = shareDialogBuilder.build();
            shareDialog.setVisibilityChangeListener(new ShareDialog.OnVisibilityChangeListener() {
                @Override
                public void onShow() {
                    shareReady = true;
                }
            });
            shareDialog.show(getFragmentManager(), "ShareDialog");
        }
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0, saves the new type for the current orientation, resizes
     * the adapter's cells, then installs a new layout manager with the new column count. A value
     * outside 0..2 is left unchanged.
     */
    private void toggleGridType() {
        if (gridType == 0) {
            gridType = 0 + 1;
        } else if (gridType == 1) {
            gridType = 1 + 1;
        } else if (gridType == 2) {
            gridType = 0;
        }
        saveGridType();
        updateSpanCount();
        recyclerGridView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    /**
     * The column count and the cell size change together; otherwise cells would be sized for the
     * old count.
     */
    private void updateSpanCount() {
        spanCount = computeSpanCount();
        thumbnailsAdapter.updateCellSize(spanCount);
    }

    /**
     * Returns the first URL whose type is exactly "Zip" (case-sensitive), or null for a null
     * module or when no URL matches.
     */
    private String findZipUrl(ModuleDetailModel moduleDetail) {
        if (moduleDetail == null) {
            return null;
        }
        for (UrlModel url : moduleDetail.urls) {
            if (url.type.equals("Zip")) {
                return url.url;
            }
        }
        return null;
    }

    /**
     * The keys match those written by newInstance; without arguments every field keeps its default
     * (bundleId 0, a null module, sharing off).
     */
    private void parseExtras() {
        Bundle extras = getArguments();
        if (extras != null) {
            bundleId = extras.getInt("bundleId");
            moduleDetail = extras.getParcelable("module");
            bundleSharing = extras.getBoolean("bundleSharing");
        }
    }

    private void setEmptyVisible(boolean isVisible) {
        emptyElem.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the plain button below Lollipop and the floating button from Lollipop on. Showing
     * attaches the openPdf click handler and scales the control in, but while the adapter is in
     * selection mode the control stays hidden.
     */
    private void setPdfButtonVisible(boolean isVisible) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pdfContainer = pdfButton;
        } else {
            pdfContainer = pdfFab;
        }
        if (isVisible) {
            pdfContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openPdf();
                }
            });

            if (thumbnailsAdapter.isSelectionMode()) {
                pdfContainer.setVisibility(View.GONE);
            } else {
                ScaleAnimationHelper.scaleIn(pdfContainer, 250);
            }
        } else {
            pdfContainer.setVisibility(View.GONE);
        }
    }

    private void setupAdapter() {
        thumbnailsAdapter = new PhotoThumbnailsGridAdapter(getContext(), GridGalleryFragment.this);
    }

    public static GridGalleryFragment newInstance(int bundleId, ModuleDetailModel moduleDetail,
                                                  boolean bundleSharing) {
        Bundle extras = new Bundle();
        extras.putInt("bundleId", bundleId);
        extras.putParcelable("module", moduleDetail);
        extras.putBoolean("bundleSharing", bundleSharing);

        GridGalleryFragment fragment = new GridGalleryFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override public void onRefresh() {
        // Leaves selection mode first, so the PDF button is shown again.
        if (thumbnailsAdapter.isSelectionMode()) {
            clearSelection();
        }
        setEmptyVisible(false);
        // Also runs outside selection mode, clearing every item's selected flag before the list is
        // emptied.
        thumbnailsAdapter.setSelectionMode(false);
        thumbnailsAdapter.clearItems();
        // Reloads from the module held in the arguments; displayPhotos or showEmptyGallery then
        // stops the refresh spinner.
        updateModule();
    }

    /* GridGalleryView implementation. */
    @Override public void displayPhotos(String title, ArrayList<UrlModel> urls) {
        swipeRefreshLayout.setRefreshing(false);
        setActivityTitle(title);
        thumbnailsAdapter.setItems(urls);
    }

    @Override public void showEmptyGallery(int resId) {
        swipeRefreshLayout.setRefreshing(false);
        setActivityTitle(getResources().getString(resId));
        setEmptyVisible(true);
    }

    /**
     * Invalidates the menu when the last selection is about to go, so the share item can turn
     * disabled; an empty list is left untouched.
     */
    @Override public void removeSelectedUrl(UrlModel urlModel) {
        if (selectedUrls.size() > 0) {
            if (selectedUrls.size() == 1) {
                getActivity().invalidateOptionsMenu();
            }
            selectedUrls.remove(urlModel);
        }
    }

    @Override public void addSelectedUrl(UrlModel urlModel) {
        selectedUrls.add(urlModel);
    }

    @Override public void hidePdfButton() {
        setPdfButtonVisible(false);
    }

    @Override public void showPdfButton() {
        setPdfButtonVisible(true);
    }

    /**
     * Opens the full-screen gallery at the tapped position over the adapter's current items, with
     * a fade-in entrance and no exit animation.
     */
    @Override public void openGallery(int position, ArrayList<UrlModel> urlModels) {
        GalleryActivity.GalleryIntentBuilder galleryBuilder =
                new GalleryActivity.GalleryIntentBuilder(getContext(), position);
        galleryBuilder.setUrls(urlModels, bundleId);
        galleryBuilder.setSharing(bundleSharing);

        startActivity(galleryBuilder.build());
        getActivity().overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * The file name joins the bundle and module ids; for example, bundle 12 and module "7" give
     * "12_7".
     */
    @Override public void openPdfViewer(String moduleId, String url) {
        PdfViewerActivity.IntentBuilder builder = new PdfViewerActivity.IntentBuilder(getContext());
        builder.setPdfUrl(url);
        builder.setFileName(bundleId + "_" + moduleId);
        builder.setBundleId(bundleId);
        builder.setBundleSharing(bundleSharing);

        startActivity(builder.build());
        getActivity().overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Called by the adapter's long press and by restoreState, both after selection mode is already
     * on; it shows the main screen's loading state, and animatePdfButton therefore scales the PDF
     * control out.
     */
    @Override public void onSelectionStarted() {
        getMainScreen().showLoading();
        animatePdfButton();
    }

    /**
     * Ends selection mode: it empties the selection, unflags every item, redraws all cells without
     * checkboxes, rebuilds the menu so the grid switch and share state update, and runs
     * animatePdfButton.
     */
    public void clearSelection() {
        getMainScreen().hideProgress();
        selectedUrls.clear();
        thumbnailsAdapter.setSelectionMode(false);
        thumbnailsAdapter.notifyDataSetChanged();

        getActivity().supportInvalidateOptionsMenu();
        animatePdfButton();
    }

    /* GeneratorProvider implementation. */
    @Override public IShortLinkGenerator provideGenerator() {
        return new ShortLinkGenerator(getContext(),
                fetchShortLinkKey(), AppInfo.userAgentOverride, bundleId);
    }

    /**
     * The arguments are parsed, and the presenter and an empty selection list are created, before
     * any view exists, so later callbacks can rely on them; onCreateView may replace the list from
     * the saved state.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        parseExtras();
        setTrackingEnabled(true);

        createPresenter();
        selectedUrls = new ArrayList<>();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_thumbnails_grid, container, false);
        // Binds the layout's views into the protected fields; every step below uses them.
        ButterKnife.bind(this, rootView);
        // The adapter must exist before setupRecyclerView sizes its cells and before restoreState
        // sets its selection mode.
        setupAdapter();
        getMainScreen().setButtonsEnabled(true, true);
        setupRecyclerView();
        setupSwipeRefresh();
        // Restores the selection once the adapter exists; the items themselves arrive later, in
        // onViewCreated.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        return rootView;
    }

    /**
     * The module must reach the presenter before updatePdfButton, which returns early while the
     * presenter holds no module.
     */
    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        updateModule();
        presenter.updatePdfButton();
        getMainScreen().setCurrentFragmentTag("GalleryFragment");
    }

    /**
     * Hides the grid switch during selection, hides sharing entirely when bundleSharing is on, and
     * shows a disabled share icon while selection mode has nothing checked.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.grid_gallery_menu, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.menu_change_grid) {
                if (!thumbnailsAdapter.isSelectionMode()) {
                    //noinspection ConstantConditions
                    menu.getItem(i).setVisible(true);
                } else {
                    menu.getItem(i).setVisible(false);
                }
            }
            if (menu.getItem(i).getItemId() == R.id.menu_share_photos) {
                menu.getItem(i).setVisible(!bundleSharing);
                if (selectedUrls.size() == 0 && thumbnailsAdapter.isSelectionMode()) {
                    menu.getItem(i).setEnabled(false);
                    menu.getItem(i).setIcon(R.drawable.ic_share_24dp_disabled_menu);
                } else {
                    menu.getItem(i).setEnabled(true);
                    menu.getItem(i).setIcon(R.drawable.ic_share_24dp_menu);
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The share item sends the selected photos in selection mode and the module zip otherwise; the
     * grid item cycles the column count. The superclass result is returned in every case.
     */
    @SuppressWarnings("ErrorProneRedundantMethodOverride") @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share_photos:
                if (thumbnailsAdapter != null && thumbnailsAdapter.isSelectionMode()) {
                    shareImages();
                } else {
                    shareZip();
                }
                break;
            case R.id.menu_change_grid:
                toggleGridType();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-arms sharing each time the fragment resumes, including when it comes back from a share
     * target.
     */
    @Override public void onResume() {
        super.onResume();
        shareReady = true;
    }

    /**
     * The keys match those read in restoreState; the UrlModel list is stored as parcelables.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("shareMode", thumbnailsAdapter.isSelectionMode());
        outState.putParcelableArrayList("selectedPhotos", selectedUrls);
    }

    public void animatePdfButton() {
        if (pdfContainer != null) {
            if (thumbnailsAdapter.isSelectionMode()) {
                ScaleAnimationHelper.scaleOut(pdfContainer, 250, null);
            } else {
                ScaleAnimationHelper.scaleIn(pdfContainer, 250);
            }
        }
    }

    @Override public void refreshOptionsMenu() {
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Replaces selectedUrls with the saved list and re-enters selection mode if it was on before.
     */
    private void restoreState(@NonNull Bundle savedInstanceState) {
        boolean shareMode = savedInstanceState.getBoolean("shareMode");
        selectedUrls = savedInstanceState.getParcelableArrayList("selectedPhotos");
        thumbnailsAdapter.setSelectionMode(shareMode);
        if (shareMode) {
            onSelectionStarted();
        }
    }

    /**
     * Returns the device id used as the short-link key; any failure is logged to Crashlytics and
     * null is returned.
     */
    private String fetchShortLinkKey() {
        try {
            DeviceIdProvider idProvider = new DeviceIdProvider(getContext());
            return idProvider.getDeviceId();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }
}
