/*
 * Shows one module of a bundle: its page images in a collapsing app-bar pager, its OCR results in
 * a list, a PDF action button and a share menu. onCreateView reads the arguments set by
 * newInstance and builds the toolbar, presenter, app-bar listener and list adapter; onViewCreated
 * then asks the presenter to load data. The presenter answers through the OCRDetailsView methods,
 * which fill the pager or lock the bar collapsed, fill the list or show the empty state, and
 * toggle the PDF button. Page position is shown as dots or as an "n/total" label, depending on the
 * width available.
 */
package com.solbedor.Scenes.BundleViewer.OCRDetails;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Network.Model.OCRModel;
import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.OCRDetails.Adapters.OCRImagePagerAdapter;
import com.solbedor.Scenes.BundleViewer.OCRDetails.Adapters.OCRListViewAdapter;
import com.solbedor.Scenes.Gallery.GalleryActivity;
import com.solbedor.Scenes.MainScreen.MainScreenView;
import com.solbedor.Scenes.PDFViewer.PdfViewerActivity;
import com.solbedor.Utils.AppInfo;
import com.solbedor.Utils.Base.AnalyticsFragment;
import com.solbedor.Utils.Design.AppBarStateChangeListener;
import com.solbedor.Utils.Design.animation.ScaleAnimationHelper;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.ShortLinkGenerator;

import java.util.ArrayList;

import pl.zalnozo.sharedialog.ShareDialog.IShortLinkGenerator;
import pl.zalnozo.sharedialog.ShareDialog.ShareDialog;

public class OCRDetailsFragment
        extends AnalyticsFragment
        implements OCRDetailsView,
        OCRImagePagerAdapter.OnImageClickListener,
        Toolbar.OnMenuItemClickListener, ShareDialog.GeneratorProvider {

    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    protected CollapsingToolbarLayout collapsingToolbarLayout;
    protected ViewPager pager;
    protected NestedScrollView nestedScrollView;
    protected RecyclerView dataRecyclerView;
    protected FloatingActionButton pdfFab;
    protected View pdfButton;
    protected View emptyInfo;
    protected LinearLayout pagerIndicatorDotsLayout;
    protected TextView pagerIndicatorTextView;
    protected View pagerIndicatorContainer;

    /**
     * Chosen once in setupPagerIndicator; it stays false when there is one page or none, where no
     * indicator is built.
     */
    private boolean useDotIndicators;
    /**
     * Kept so the app-bar listener knows whether to bring the button back when the bar expands.
     */
    private boolean pdfActionVisible;
    private boolean bundleSharing;
    /**
     * One dot per page, created only when dots fit; highlightDot expects it to have
     * pagerAdapter.getCount() entries.
     */
    private ImageView[] dotViews;
    private OCRListViewAdapter listAdapter;
    private OCRImagePagerAdapter pagerAdapter;
    private OCRDetailsPresenter presenter;
    /**
     * Either pdfButton or pdfFab, chosen by API level in toggleActionButton; it stays null until
     * setPdfActionVisible runs.
     */
    private View actionButton;

    /**
     * Read from the arguments; prefixes PDF file names and is passed to the gallery and the
     * short-link generator.
     */
    private int bundleId;
    private ModuleDetailModel moduleDetail;

    private ShareDialog shareDialog;
    /**
     * True when a new share dialog may be opened; cleared while one is being built, and set again
     * when it shows or the fragment resumes.
     */
    private boolean shareDialogReady;

    /**
     * Only page selection matters here; scroll progress is ignored.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            onPageChanged(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void onPageChanged(int position) {
        if (useDotIndicators) {
            highlightDot(position);
        } else {
            showPageNumber(position);
        }
    }

    /**
     * Positions start at 0, so with 5 pages selecting position 2 shows "3/5".
     */
    private void showPageNumber(int position) {
        String pageNumberText = Integer.toString(position + 1) + "/" + pagerAdapter.getCount();
        pagerIndicatorTextView.setText(pageNumberText);
    }

    /**
     * Resets every dot rather than only the old and the new one, so no previous selection has to
     * be tracked.
     */
    private void highlightDot(int position) {
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
            if (i == position) {
                dotViews[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.intro_indicator_selected));
            } else {
                dotViews[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.intro_indicator_unselected));
            }
        }
    }

    @Override
    public void showEmptyState() {
        emptyInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPdf(String filename, String pdfUrl) {
        // An empty URL means there is no PDF; the message is shown only while the fragment is
        // attached to an activity.
        if (!pdfUrl.equals("")) {
            openPdf(filename, pdfUrl);
        } else if (getActivity() != null) {
            showMessageResource(R.string.ocr_pdf_not_exist);
        }
    }

    @Override
    public void addOcrItems(ArrayList<OCRModel> ocrArray) {
        listAdapter.addItems(ocrArray);
    }

    @Override
    public void showPages(ArrayList<UrlModel> pages) {
        // With no pages the expanded bar would only hold an empty pager, so it is collapsed for
        // good instead.
        if (pages.size() > 0) {
            setupPager(pages);
        } else {
            collapseAppBar();
        }
    }

    /**
     * Locks the app bar collapsed: collapses it without animation, turns off the collapsing title
     * and clears the scroll flags so scrolling can no longer expand it, then shrinks it to toolbar
     * height.
     */
    private void collapseAppBar() {
        appBarLayout.setExpanded(false, false);
        appBarLayout.setActivated(false);

        collapsingToolbarLayout.setTitleEnabled(false);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        params.setScrollFlags(0);
        collapsingToolbarLayout.setLayoutParams(params);

        collapsingToolbarLayout.setActivated(false);

        CoordinatorLayout.LayoutParams appBarLayoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

        // The height comes from the theme's actionBarSize when a context is available; otherwise a
        // fixed dimension is chosen by orientation.
        if (getContext() != null) {
            TypedValue tv = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            appBarLayoutParams.height = actionBarHeight;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            appBarLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.action_bar_horizontal_height);
        } else {
            appBarLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.action_bar_vertical_height);
        }

        // Needed so the new height takes effect.
        appBarLayout.requestLayout();

        // With the collapsing title disabled, the label has to be set on the toolbar itself.
        toolbar.setTitle(moduleDetail.label);
    }

    @Override
    public void setOcrItems(ArrayList<OCRModel> ocrArray) {
        // Hides the empty view that showEmptyState may have shown earlier.
        emptyInfo.setVisibility(View.GONE);
        listAdapter.setItems(ocrArray);
    }

    @Override
    public void setPdfActionVisible(boolean visible) {
        pdfActionVisible = visible;

        if (visible) {
            toggleActionButton(true);
        } else {
            toggleActionButton(false);
        }
    }

    @Override
    public String getScreenName() {
        return "Bundle KeyValueName";
    }

    private MainScreenView getMainActivity() {
        return ((MainScreenView) getActivity());
    }

    /**
     * Width the dots need: each dot plus two margins per gap between neighbours. For example, 4
     * pages with 10px dots and 3px margins give 4*10 + 2*3*3 = 58px.
     */
    private int getDotsWidth() {
        int dimen = (int) getResources().getDimension(R.dimen.dots_indicator_size);
        int margin = (int) getResources().getDimension(R.dimen.dots_indicator_margin);
        return pagerAdapter.getCount() * dimen + 2 * margin * (pagerAdapter.getCount() - 1);
    }

    private void applyTitleFont() {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
        collapsingToolbarLayout.setExpandedTitleTypeface(tf);
    }

    /**
     * Reads moduleDetail, so parseExtras must run first.
     */
    private void setupToolbar() {
        collapsingToolbarLayout.setTitle(moduleDetail.label);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The share menu appears only when the module has at least one URL and the screen was not
        // opened in bundle-sharing mode.
        if (moduleDetail.urls.size() > 0 && !bundleSharing) {
            toolbar.inflateMenu(R.menu.ocr_details_menu);
        }
        toolbar.setOnMenuItemClickListener(this);

        applyTitleFont();
    }

    private void createPresenter() {
        // The presenter keeps this view and the module; it must exist before onViewCreated calls
        // loadData.
        presenter = new OCRDetailsPresenterImpl(this, moduleDetail);
    }

    private void createDotIndicators() {
        // The first dot starts selected because the pager opens on page 0.
        dotViews = new ImageView[pagerAdapter.getCount()];
        int margin = (int) getResources().getDimension(R.dimen.dots_indicator_margin);
        pagerIndicatorDotsLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
            dotViews[i] = new ImageView(getContext());

            if (i == 0) {
                dotViews[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.intro_indicator_selected));
            } else {
                dotViews[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.intro_indicator_unselected));
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);

            pagerIndicatorDotsLayout.addView(dotViews[i], params);
        }
    }

    private void showPageCount() {
        String numberOfPagesText = "1/" + pagerAdapter.getCount();
        pagerIndicatorTextView.setText(numberOfPagesText);
        pagerIndicatorTextView.setVisibility(View.VISIBLE);
    }

    private void setupPagerIndicator() {
        int indicatorsContainerWidth = (int) getResources().getDimension(R.dimen.collapsing_toolbar_layout_pager_indicator_width);

        // Dots are used only when they fit the container; otherwise a text counter starting at
        // "1/total" is shown.
        if (indicatorsContainerWidth < getDotsWidth()) {
            useDotIndicators = false;
            showPageCount();
        } else {
            useDotIndicators = true;
            createDotIndicators();
        }
    }

    private void setupPager(final ArrayList<UrlModel> images) {
        OCRImagePagerAdapter pagerAdapter = new OCRImagePagerAdapter(getContext());
        pagerAdapter.setOnImageClickListener(this);
        this.pagerAdapter = pagerAdapter;
        pager.setAdapter(this.pagerAdapter);
        // The page listener is registered before the items are set.
        pager.addOnPageChangeListener(pageChangeListener);

        this.pagerAdapter.setItems(images);

        // A single page gets no indicator.
        if (images.size() > 1) {
            setupPagerIndicator();
        }
    }

    private void setupAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                switch (state) {
                    case EXPANDED:
                    case IDLE:
                        // Below API 21 the flat pdfButton scales in and out with the bar, and on
                        // expand it returns only if it is hidden and the PDF action is on. From
                        // API 21 the FAB is left alone here.
                        if (Build.VERSION.SDK_INT < 21) {
                            if (pdfButton.getVisibility() != View.VISIBLE && pdfActionVisible) {
                                ScaleAnimationHelper.scaleIn(actionButton, 250);
                            }
                        }
                        // The page indicator fades in over 200 ms when the bar is expanded or
                        // idle, and fades out when it is collapsed.
                        animatePagerIndicator(true);
                        break;
                    case COLLAPSED:
                        if (Build.VERSION.SDK_INT < 21) {
                            ScaleAnimationHelper.scaleOut(actionButton, 250, null);
                        }
                        animatePagerIndicator(false);
                        break;
                }
            }
        });
    }

    private void openPdf(String filename, String pdfUrl) {
        PdfViewerActivity.IntentBuilder builder = new PdfViewerActivity.IntentBuilder(getContext());
        // The file name is prefixed with the bundle id, e.g. bundle 42 and "scan" give "42_scan".
        builder.setFileName(bundleId + "_" + filename);
        builder.setPdfUrl(pdfUrl);
        builder.setBundleId(bundleId);
        builder.setBundleSharing(bundleSharing);


        startActivity(builder.build());
        // Fades in the new activity with no exit animation for this one.
        getActivity().overridePendingTransition(R.anim.fade_in, 0);
    }

    private void openGallery(ArrayList<UrlModel> images, int clickedImageId) {
        GalleryActivity.GalleryIntentBuilder builder = new GalleryActivity.GalleryIntentBuilder(getContext(), clickedImageId);
        builder.setUrls(images, bundleId);
        builder.setSharing(bundleSharing);
        startActivity(builder.build());
        getActivity().overridePendingTransition(R.anim.fade_in, 0);
    }

    private void initializeRecyclerView() {
        dataRecyclerView.setHasFixedSize(true);
        dataRecyclerView.setNestedScrollingEnabled(false); // scrolling for NestedScrollView
        RecyclerView.LayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        dataRecyclerView.setLayoutManager(llm);
        dataRecyclerView.setAdapter(listAdapter);
    }

    private void createListAdapter() {
        listAdapter = new OCRListViewAdapter(getContext());
    }

    private void parseExtras() {
        // Keys match those written by newInstance; without arguments the fields keep null, 0 and
        // false.
        Bundle extras = getArguments();

        if (extras != null) {
            moduleDetail = extras.getParcelable("moduleID");
            bundleId = extras.getInt("bundleID");
            bundleSharing = extras.getBoolean("bundleSharing");
        }
    }

    private void animatePagerIndicator(boolean visible) {
        if (visible) {
            pagerIndicatorContainer.animate().alpha(1.0f).setDuration(200);
        } else {
            pagerIndicatorContainer.animate().alpha(0.0f).setDuration(200);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ocr_details, container, false);
        ButterKnife.bind(this, view);

        // Leaves fullscreen while this screen is shown; onDestroyView turns it back on.
        getMainActivity().setFullscreen(false);

        // Order matters: the arguments are read before the toolbar and presenter, which use
        // moduleDetail. The list adapter is created here, before loadData, whose results go to
        // setOcrItems or addOcrItems.
        parseExtras();

        setTrackingEnabled(true);

        setupToolbar();
        createPresenter();
        setupAppBarListener();

        createListAdapter();
        initializeRecyclerView();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Any open share dialog is dismissed before the view goes.
        getMainActivity().setFullscreen(true);
        dismissShareDialog();
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every item counts as handled, including ones other than share.
        if (item.getItemId() == R.id.menu_share_ocr) {
            presenter.share();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reopens the share guard in case a dialog was started but never shown before the fragment
        // paused.
        shareDialogReady = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getMainActivity().setCurrentFragmentTag("OCRDetails");
        // Loading starts only once the views and the presenter exist; results arrive through the
        // OCRDetailsView methods.
        presenter.loadData();
    }

    @Override
    public IShortLinkGenerator provideGenerator() {
        // Called by the share dialog, which was given this fragment as its generator source; the
        // token is the device id, or null when reading it failed.
        return new ShortLinkGenerator(getContext(), getShareToken(), AppInfo.userAgentOverride, bundleId);
    }

    @Override
    public void onImageClick(ArrayList<UrlModel> images, int position) {
        // The gallery opens at the tapped page and receives the whole page list.
        openGallery(images, position);
    }

    /**
     * Use this rather than the constructor so the arguments read by parseExtras are present.
     */
    public static OCRDetailsFragment newInstance(ModuleDetailModel moduleDetailModel, int bundleId, boolean bundleSharing) {
        Bundle args = new Bundle();
        args.putParcelable("moduleID", moduleDetailModel);
        args.putInt("bundleID", bundleId);
        args.putBoolean("bundleSharing", bundleSharing);

        OCRDetailsFragment fragment = new OCRDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void toggleActionButton(boolean show) {
        // Below API 21 the plain pdfButton is used in place of the floating action button.
        if (Build.VERSION.SDK_INT < 21) {
            actionButton = pdfButton;
        } else {
            actionButton = pdfFab;
        }

        // Showing scales the button in over 250 ms and sends its taps to the presenter; hiding
        // sets it GONE at once, with no animation.
        if (show) {
            ScaleAnimationHelper.scaleIn(actionButton, 250);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OCRDetailsFragment.this.presenter.openPdfAction();
                }
            });
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    private void dismissShareDialog() {
        // Dismisses only when the dialog is attached and the fragment is active and was resumed.
        if (shareDialog != null && shareDialog.isAdded()
                && isActive() && wasResumed()) {
            shareDialog.dismiss();
        }
    }

    @Override
    public void showShareDialog(String sharingTitle, ArrayList<String> data) {
        // If any of the four conditions fails, the request is dropped with no message; the title
        // comes from resources, not from sharingTitle.
        if (shareDialogReady && isActive() && wasResumed() && getFragmentManager() != null) {
            // Cleared at once so a second call before the dialog shows opens nothing.
            shareDialogReady = false;
            ShareDialog.Builder builder = new ShareDialog.Builder()
                    .setTitle(getResources().getString(R.string.ocr_details_chooser_title))
                    .setUrls(data)
                    .setShareType("text/plain")
                    .useGeneratorListener(true)
                    .setGeneratorFragment(this)
                    .setSubject(getString(R.string.share_default_subject));

            shareDialog = builder.build();
            // Once the dialog is visible, another one may be opened.
            shareDialog.setVisibilityChangeListener(new ShareDialog.OnVisibilityChangeListener() {
                @Override
                public void onShow() {
                    shareDialogReady = true;
                }
            });
            shareDialog.show(getFragmentManager(), "ShareDialog");
        }
    }

    private String getShareToken() {
        String deviceId;
        // Any failure reading the device id is logged to Crashlytics and yields null instead of
        // throwing.
        try {
            deviceId = new DeviceIdProvider(getContext()).getDeviceId();
        } catch (Exception e) {
            Crashlytics.logException(e);
            deviceId = null;
        }
        return deviceId;
    }
}
