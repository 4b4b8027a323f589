/*
 * Shows the user's bundles as an endless, pull-to-refresh list and opens a bundle's details after
 * a panel opening animation. A presenter loads pages and reports back through the view methods;
 * showFirstPage and appendPage move their UI work onto the UI thread. The endless scroll listener
 * asks for further pages. The fragment keeps the page counts and the bundle list so a recreated
 * view can show them without a reload. Bundles whose status is not 200 can be swapped for
 * processed versions, either live through a notifier registered between onResume and onPause or
 * from stored entries read back when the view returns. onViewCreated chooses between a fresh load,
 * restoring saved state and reusing the list kept in onDestroyView.
 */
package com.solbedor.Scenes.BundleViewer.BundleList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.solbedor.Messaging.BundleProcessedNotifier;
import com.solbedor.Network.Model.BundleInfoModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleDetails.BundleDetailsFragment;
import com.solbedor.Scenes.BundleViewer.BundleList.Utils.BundleListAdapter;
import com.solbedor.Scenes.MainScreen.MainScreenView;
import com.solbedor.Utils.Base.EndlessScrollListener;
import com.solbedor.Utils.Base.SpiceFragment;
import com.solbedor.Utils.Design.EndlessListView;
import com.solbedor.Utils.Design.animation.ListPanelAnimator;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.PicassoHolder;
import com.solbedor.Utils.ScreenUtils;
import com.solbedor.storage.MappedValuesDatabase;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class BundleListFragment extends SpiceFragment implements
        BundleListView,
        SwipeRefreshLayout.OnRefreshListener,
        ListPanelAnimator.ListPanelCallback {

    @BindView(R.id.swipe_layout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.bundle_list_view)
    protected EndlessListView bundleListView;
    @BindView(R.id.empty_elem)
    protected View emptyElem;
    @BindView(R.id.progress_bar)
    protected ProgressBar progressBar;
    @BindView(R.id.opening_view_top)
    protected View topOpeningView;
    @BindView(R.id.opening_view_bottom)
    protected View bottomOpeningView;
    @BindView(R.id.top_darkening_view)
    protected View topDarkeningView;
    @BindView(R.id.bottom_darkening_view)
    protected View bottomDarkeningView;
    @BindView(R.id.scroll_bar_hide_view)
    protected View scrollBarHideView;
    @BindView(R.id.error_layout)
    protected TextView errorTextView;

    private BundleListPresenter presenter;
    private EndlessScrollListener scrollListener;
    private BundleListAdapter adapter;
    private AlphaInAnimationAdapter wrapperAdapter;
    /**
     * True once a list has been shown or restored. While it is false, onResume requests the first
     * page.
     */
    private boolean dataLoaded;
    /**
     * Set in every onViewCreated and cleared by the onResume that follows. The failed-bundle check
     * in onResume therefore runs only on resumes that do not come with a new view.
     */
    private boolean firstResume;
    /**
     * Set when details are opened and reset only in onCreate. While set, a recreated view uses the
     * plain adapter without fade-in, and updateOpeningAnimation puts the panel views into their
     * settled state.
     */
    private boolean detailsOpen;
    /**
     * Set by scheduleListReset. The next onViewCreated then ignores any kept or saved list and
     * leaves loading to onResume.
     */
    private boolean resetPending;
    /**
     * While true, the list's touch listener consumes every touch, so no scroll or item click
     * reaches the list during the opening animation.
     */
    private boolean overlayActive;
    private int currentPage;
    private int totalPages;
    /**
     * Adapter position of the tapped bundle. onPanelHidden reads it back to open that bundle's
     * details.
     */
    private int selectedIndex;
    /**
     * The list kept across view instances. It is replaced by each first page, copied from the
     * adapter in onDestroyView, read from saved state, and patched in place by processed bundles.
     */
    private ArrayList<BundleInfoModel> bundles;

    private ListPanelAnimator openingAnimator;
    private BundleProcessedNotifier processedNotifier;

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        Fragment fragment = new BundleListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupListeners() {
        bundleListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (overlayActive) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        bundleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only bundles with status 200 start the opening animation; taps on any other row
                // do nothing.
                if (adapter.getItem(position).status == 200) {
                    selectedIndex = position;
                    startOpeningAnimation(view);
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        return "Clipboard";
    }

    private void createPresenter() {
        presenter = new BundleListPresenterImpl(this,
                                                MappedValuesDatabase.getInstance(getContext()),
                                                getDeviceId());
    }

    /**
     * Before asking the presenter, the listener shows the footer and resets its own loading and
     * idle flags. appendPage or onNoMorePages reset the flags again and hide the footer when the
     * request ends.
     */
    private void createScrollListener() {
        scrollListener = new EndlessScrollListener() {
            @Override
            public void loadNextPage() {
                bundleListView.showFooter();
                scrollListener.resetLoading();
                scrollListener.resetScrolledIdle();
                presenter.loadNextPage();
            }
        };
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
    }

    /**
     * The text is reset to the no-result message each time, replacing any load error text left
     * there. Alpha goes back to 1 because onRefresh and showLoadError's fade may have changed it.
     */
    private void setErrorVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        errorTextView.setText(getString(R.string.bundle_list_no_result));
        errorTextView.setVisibility(visibility);
        errorTextView.setAlpha(1.0f);
    }

    /**
     * A first view wraps the adapter in the alpha-in wrapper so rows fade in. Once details have
     * been opened, the recreated list gets the plain adapter, and the kept rows appear without the
     * fade.
     */
    private void setupAdapter() {
        adapter = new BundleListAdapter(getContext(), this);
        if (!detailsOpen) {
            wrapperAdapter = new AlphaInAnimationAdapter(adapter);
            wrapperAdapter.setAbsListView(bundleListView);
            bundleListView.setAdapter(wrapperAdapter);
        } else {
            bundleListView.setAdapter(adapter);
        }
        bundleListView.setOnScrollListener(scrollListener);
    }

    private void setupTitle() {
        if (getActivity() != null) {
            getHostActivity().setToolbarTitle(
                    getResources().getString(R.string.bundle_viewer_list_title));
        }
    }

    /**
     * Any exception from the provider is printed and the ID stays an empty string, so building the
     * presenter goes on without one.
     */
    private String getDeviceId() {
        String deviceId = "";

        try {
            DeviceIdProvider provider = new DeviceIdProvider(getContext());
            deviceId = provider.getDeviceId();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return deviceId;
    }

    /**
     * A new alpha-in wrapper is set so the reloaded rows fade in. Then the first page is requested
     * and the stored processed entries are cleared.
     */
    @Override
    public void onRefresh() {
        if (errorTextView.getVisibility() == View.VISIBLE) {
            errorTextView.setAlpha(0.0f);
            errorTextView.setVisibility(View.GONE);
        }

        wrapperAdapter = new AlphaInAnimationAdapter(adapter);
        wrapperAdapter.setAbsListView(bundleListView);
        bundleListView.setAdapter(wrapperAdapter);
        presenter.loadFirstPage();
        clearLocalStore();
    }

    @Override
    public void showLoadError(String error) {
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);

        // With no rows yet, the error text replaces the list and fades in over 200 ms. With rows
        // already shown, they stay, and the error appears only as a toast.
        if (adapter.getCount() == 0) {
            errorTextView.setText(error);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.animate().alpha(1.0f).setDuration(200);
        } else {
            showToast(error);
        }
    }

    @Override
    public void showNextPageError(String error) {
        swipeRefreshLayout.setRefreshing(false);
        bundleListView.hideFooter();
        showToast(error);
    }

    public void scheduleListReset() {
        resetPending = true;
    }

    /**
     * Runs once the opening animation has hidden the panel. The adapter must still hold the tapped
     * bundle at selectedIndex.
     */
    @Override
    public void onPanelHidden() {
        openBundleDetails(adapter.getItem(selectedIndex).formName,
                            adapter.getItem(selectedIndex).url);
    }

    @Override
    public void showEmptyState() {
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        setErrorVisible(true);
    }

    /**
     * Replaces the host's current page container with the details fragment and puts the
     * transaction on the back stack. Pressing Back brings this fragment back with a new view, and
     * onViewCreated reuses the kept list.
     */
    public void openBundleDetails(String formName, String url) {
        FragmentManager fragmentManager =
                getHostActivity().getSupportFragmentManager();
        int containerId = getHostActivity().getCurrentPage();

        detailsOpen = true;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId,
                                BundleDetailsFragment.newInstance(
                                        formName, url), "BundleDetails");

        transaction.addToBackStack("BundleDetails");
        transaction.commit();
    }

    @Override
    public void onNoMorePages() {
        scrollListener.resetLoading();
        scrollListener.resetScrolledIdle();
        bundleListView.hideFooter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTrackingEnabled(true);
        createPresenter();

        detailsOpen = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bundle_list,
                                         container, false);
        ButterKnife.bind(this, rootView);

        setupTitle();
        setupSwipeRefresh();
        createScrollListener();
        setupAdapter();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The adapter's list is copied before the view goes away, so the next onViewCreated can
        // show it again without a network request.
        bundles = adapter.getBundles();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!dataLoaded) {
            presenter.loadFirstPage();
            clearLocalStore();
        } else {
            // On a resume without a new view, a kept list that still holds any bundle with a
            // status other than 200 is patched for its first such bundle, shown again, reloaded
            // from the first page, and the processed store is cleared.
            if (!firstResume && updateFirstFailedBundle()) {
                adapter.setBundles(bundles);
                presenter.loadFirstPage();
                clearLocalStore();
            }
        }

        firstResume = false;

        updateOpeningAnimation();

        // A new notifier is registered on each resume and unregistered in onPause, so
        // processed-bundle callbacks reach onBundleChanged only while the fragment is resumed.
        processedNotifier = new BundleProcessedNotifier(getContext());
        processedNotifier.registerListener(new BundleProcessedNotifier.BundleProcessedCallback() {
            @Override
            public void onBundleProcessed(BundleInfoModel bundle) {
                onBundleChanged(bundle);
            }
        });
    }

    @Override
    public void onPause() {
        processedNotifier.unregister();
        super.onPause();
    }

    private void updateOpeningAnimation() {
        // Coming back from details with an animator still present, the list is hidden and the
        // panel views are placed in their settled state. Otherwise touches are allowed again and
        // the animator is dropped.
        if (detailsOpen && openingAnimator != null) {
            overlayActive = true;
            bundleListView.setVisibility(View.INVISIBLE);
            openingAnimator.onScrollSettled(topOpeningView,
                    bottomOpeningView, topDarkeningView,
                    bottomDarkeningView, bundleListView, scrollBarHideView);
        } else {
            overlayActive = false;
            openingAnimator = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
        outState.putInt("currentPage", currentPage);
        outState.putInt("totalPages", totalPages);

        // The adapter's current list, including appended pages, is preferred. The kept list is
        // saved only when no adapter was ever created.
        if (adapter != null) {
            outState.putParcelableArrayList("BundleList", adapter.getBundles());
        } else if (bundles != null) {
            outState.putParcelableArrayList("BundleList", bundles);
        }
    }


    /**
     * Takes only the first bundle whose status is not 200. If a processed version is stored under
     * its ID, that version is parsed with Gson, put at the same position and its stored entry
     * deleted. For example, statuses [200, 500, 404] list positions 1 and 2, and only position 1
     * is examined. The method returns true whenever any such bundle exists, whether or not a
     * stored version was found, and false otherwise.
     */
    private boolean updateFirstFailedBundle() {
        ArrayList<String>[] failedBundles = collectFailedBundles();

        if (failedBundles[0].size() != 0) {
             if (failedBundles[0].size() > 0) {
                 String bundleId = failedBundles[0].get(0);

                 String json = BundleProcessedNotifier.getProcessedBundle(getContext(),
                                                                          bundleId);
                 if (json != null) {
                     BundleInfoModel bundle = new Gson().fromJson(json, BundleInfoModel.class);
                     Integer index = Integer.valueOf(failedBundles[1].get(0));
                     bundles.set(index, bundle);

                     removeProcessedEntry(bundle.ID);
                 }

                 return true;
             }
        }
        return false;
    }

    // Returns the IDs of bundles whose status is not 200 and their positions in the list.
    private ArrayList<String>[] collectFailedBundles() {
        ArrayList<String> bundleIds = new ArrayList<>();
        ArrayList<String> indexes = new ArrayList<>();

        if (bundles != null) {
            for (int i = 0; i < bundles.size(); i++) {
                if (bundles.get(i).status != 200) {
                    bundleIds.add(bundles.get(i).ID);
                    indexes.add(Integer.toString(i));
                }
            }
        }

        // Element 0 holds the IDs and element 1 the matching positions as decimal strings, which
        // updateFirstFailedBundle parses back with Integer.valueOf.
        return (ArrayList<String>[]) new ArrayList[]{bundleIds, indexes};
    }

    private void removeProcessedEntry(String bundleId) {
        BundleProcessedNotifier.removeProcessed(getContext(), bundleId);
    }


    /**
     * Every first-page request in this class is paired with this call, so processed entries stored
     * before the reload are dropped.
     */
    private void clearLocalStore() {
        BundleProcessedNotifier.clearProcessed(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A fragment with no kept list and no saved state, or one with a reset pending, is left
        // for onResume to load. Saved state comes before a kept list. Otherwise the list kept from
        // onDestroyView is shown at once with its stored page values.
        if ((bundles == null && savedInstanceState == null) || resetPending) {
            dataLoaded = false;
            resetPending = false;
        } else if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            dataLoaded = true;

            progressBar.setVisibility(View.GONE);

            scrollListener.setVisibleThreshold(totalPages);
            scrollListener.setStartPage(currentPage);

            updateFirstFailedBundle();

            adapter.setBundles(bundles);

            setErrorVisible(bundles.size() == 0);
        }

        getHostActivity().setToolbarLogo(null);
        getHostActivity().setButtonsEnabled(false, true);
        getHostActivity().setCurrentFragmentTag("BundleList");

        firstResume = true;

        setupListeners();
    }

    private MainScreenView getHostActivity() {
        return (MainScreenView)getActivity();
    }

    /**
     * Finds the kept bundle with the same ID, replaces it, refreshes the adapter through
     * runOnUiThread and deletes the stored processed entry. A bundle whose ID is not in the list
     * changes nothing, and its stored entry stays.
     */
    private void replaceBundle(BundleInfoModel bundle) {
        String bundleId = bundle.ID;
        int indexToReplace = -1;

        if (bundles != null) {
            for (int i = 0; i < bundles.size(); i++) {
                if (bundles.get(i).ID.equals(bundleId)) {
                    indexToReplace = i;
                    break;
                }
            }
        }

        if (indexToReplace != -1) {
            bundles.set(indexToReplace, bundle);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setBundles(bundles);
                }
            });

            removeProcessedEntry(bundleId);
        }
    }

    /**
     * The tapped row's top, and its bottom raised by one dp in pixels, give the band the animator
     * opens from. Touches on the list are blocked from here until onPanelReset. An existing
     * animator is reused.
     */
    private void startOpeningAnimation(View view) {
        overlayActive = true;

        if (openingAnimator == null) {
            openingAnimator = new ListPanelAnimator(getContext(), this);
        }

        int top = view.getTop();
        int bottom = view.getBottom();

        bottom -= ScreenUtils.dpToPx(1);

        openingAnimator.onScrolled(topOpeningView,
                                   bottomOpeningView,
                                   topDarkeningView,
                                   bottomDarkeningView,
                                   bundleListView,
                                   scrollBarHideView,
                                   top, bottom);
    }

    public void onBundleChanged(BundleInfoModel bundle) {
        replaceBundle(bundle);
    }

    @Override
    public void onPanelHiding() {

    }

    @Override
    public void onPanelRevealed() {

    }

    /**
     * Resetting the panel drops the animator and lets touches through to the list again.
     */
    @Override
    public void onPanelReset() {
        openingAnimator = null;
        overlayActive = false;
    }

    /**
     * Reads the page values and saved list back. With a list, the first failed bundle is patched,
     * the presenter gets its next-page URL back and the rows are shown. Without a list, onResume
     * performs a fresh load.
     */
    private void restoreState(Bundle savedInstanceState) {
        currentPage = savedInstanceState.getInt("currentPage");
        totalPages = savedInstanceState.getInt("totalPages");
        bundles = savedInstanceState.getParcelableArrayList("BundleList");

        if (bundles != null) {
            dataLoaded = true;

            updateFirstFailedBundle();
            presenter.restoreState(savedInstanceState);
            progressBar.setVisibility(View.GONE);

            scrollListener.setStartPage(currentPage);
            scrollListener.setVisibleThreshold(totalPages);

            adapter.setBundles(bundles);

            setErrorVisible(bundles.size() == 0);
        } else {
            dataLoaded = false;
        }
    }

    @Override
    public void showFirstPage(final ArrayList<BundleInfoModel> bundles,
                              final int totalPages, final int currentPage) {
        // The fields are set on the calling thread before the UI work is posted, so the kept list
        // already holds the new page when the Runnable runs.
        this.totalPages = totalPages;
        this.currentPage = currentPage;
        this.bundles = bundles;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The old rows are cleared before the new ones are set, and the no-result message
                // is hidden because this path only runs with a non-empty list.
                adapter.clearBundles();
                dataLoaded = true;
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                scrollListener.setVisibleThreshold(totalPages);
                scrollListener.setStartPage(currentPage);
                adapter.setBundles(bundles);

                setErrorVisible(false);
            }
        });
    }

    @Override
    public void appendPage(final ArrayList<BundleInfoModel> bundles, final int currentPage) {
        // Only the page number is stored here. The appended bundles are held by the adapter, and
        // onDestroyView copies them into the kept list.
        this.currentPage = currentPage;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.addBundles(bundles);
                scrollListener.setStartPage(currentPage);
                scrollListener.resetLoading();
                scrollListener.resetScrolledIdle();
                // After appending, the list gets the plain adapter, replacing any wrapper, and
                // keeps its scroll position.
                int firstVisible = bundleListView.getFirstVisiblePosition();
                View firstChild = bundleListView.getChildAt(0);
                int firstTop = firstChild == null ? 0 : firstChild.getTop();
                bundleListView.setAdapter(adapter);
                bundleListView.setSelectionFromTop(firstVisible, firstTop);
                bundleListView.hideFooter();
            }
        });
    }

    /**
     * Picasso fits the image to the view and hides the placeholder only when loading succeeds. On
     * error, the placeholder is left as it is.
     */
    @Override
    public void loadImage(ImageView imageView, final ImageView placeholder, String imageUrl) {
        PicassoHolder.getPicasso(getContext())
            .load(imageUrl)
            .fit()
            .into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    placeholder.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {

                }
            });
    }
}
