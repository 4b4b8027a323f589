/*
 * Shows a swipeable full-screen gallery of either stored images or URL images carried in the
 * launching intent, which GalleryIntentBuilder assembles. onCreate reads those extras first, then
 * sets up layout, toolbar and pager. The chosen adapter calls back into this activity: zoom
 * changes lock or unlock swiping through onNext and onPrevious, photo taps toggle the chrome, and
 * page changes refresh the current path and the "n/total" counter. The share button hands the
 * current page's path to a share dialog whose short-link generator comes from provideGenerator.
 */
package com.solbedor.Scenes.Gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;
import com.solbedor.Utils.AppInfo;
import com.solbedor.Utils.Base.BaseErrorShowingActivity;
import com.solbedor.Utils.Base.ListPagerAdapter;
import com.solbedor.Utils.Design.animation.ImmersiveHelper;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.ShareDialogFragment;
import com.solbedor.Utils.ShortLinkGenerator;
import com.solbedor.Utils.StoredImageModel;

import java.util.ArrayList;
import java.util.List;

import pl.zalnozo.sharedialog.ShareDialog.IShortLinkGenerator;
import pl.zalnozo.sharedialog.ShareDialog.ShareDialog;

public class GalleryActivity extends BaseErrorShowingActivity
        implements ListPagerAdapter.PageListener, ViewPager.OnPageChangeListener, ShareDialog.GeneratorProvider, PhotoChromeListener {
    private static final String KEY_IMAGE_LIST = "imgList";
    private static final String KEY_POSITION = "pos";
    private static final String KEY_IMAGE_PATHS_LIST = "imgPathsList";
    private static final String KEY_MODE = "mode";
    private static final String KEY_BUNDLE_ID = "bundleId";
    private static final String KEY_BUNDLE_SHARING = "bundleSharing";


    protected Toolbar toolbar;
    protected TextView positionTV;
    protected ImageView sharePhoto;
    protected View statusBarPadding;
    protected View pagesNumberContainer;
    protected LockableViewPager viewPager;
    /**
     * Stays -1 only when the intent has no extras; readArguments otherwise overwrites it, and an
     * absent mode key reads as 0, so only an explicit 1 changes the layout.
     */
    private int mode = -1;

    /**
     * Set on each resume, cleared when sharing starts and set again once the dialog shows, so
     * repeated taps open at most one dialog.
     */
    private boolean canShare;
    /**
     * Starts false, so the first tap calls exitImmersive and sets it true; later taps alternate
     * the two helper calls.
     */
    private boolean chromeHidden;
    private List<StoredImageModel> storedImages;
    private List<UrlModel> urlImages;
    private ListPagerAdapter adapter;
    /**
     * Item title of the page on screen; null when that item is null, which makes shareAction show
     * the unavailable-image error.
     */
    private String currentImagePath;
    private int position, bundleId;
    private boolean bundleSharing;

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        currentImagePath = adapter.getItemTitle(i);
        updatePositionText(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Called by the adapters when the photo scale is 1.01 or below, letting the pager swipe again.
     */
    @Override
    public void onPrevious() {
        viewPager.setLocked(false);
    }

    /**
     * Called when a photo is zoomed past 1.01, so drags pan the photo instead of changing pages.
     */
    @Override
    public void onNext() {
        viewPager.setLocked(true);
    }

    /**
     * One-based counter, e.g. index 2 of 5 images gives "3/5"; the stored list gives the total
     * whenever it is non-null, otherwise the URL list does.
     */
    private void updatePositionText(int i) {
        String text;
        if (storedImages != null) {
            text = (i + 1) + "/" + storedImages.size();
        } else {
            text = (i + 1) + "/" + urlImages.size();
        }
        positionTV.setText(text);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);

        // Must run first: layout, sharing and pager setup all read the lists, position and flags
        // it sets.
        readArguments(getIntent().getExtras());
        applySingleImageLayout();
        setupStatusBarPadding();
        setupToolbar();
        setupViewPager();
        // Runs after setupViewPager so that, with bundle sharing on, the share button ends up
        // hidden even though the URL branch there made it visible.
        reportSceneTag();
    }

    private void reportSceneTag() {
        sharePhoto.setVisibility(bundleSharing ? View.GONE : View.VISIBLE);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void applySingleImageLayout() {
        if (mode == 1) {
            pagesNumberContainer.setVisibility(View.GONE);
            viewPager.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    private void setupViewPager() {
        // The stored list is used only when it has at least one item; an empty or missing one
        // falls back to the URL adapter, which also shows the share button.
        if (storedImages != null && storedImages.size() > 0) {
            adapter = new StoredImagePagerAdapter(this, storedImages, this, this);
        } else {
            adapter = new UrlImagePagerAdapter(this, urlImages, this, this);
            sharePhoto.setVisibility(View.VISIBLE);
        }
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // Seeds the share path and counter for the starting page, which readArguments has already
        // clamped into range.
        viewPager.setCurrentItem(position);
        currentImagePath = adapter.getItemTitle(position);
        updatePositionText(position);
    }


    private void setupStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarPadding.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        canShare = true;
    }

    @Override
    public IShortLinkGenerator provideGenerator() {
        // The generator gets the device id from getShareUrl, which may be null, plus the user
        // agent override and the bundle id from the extras.
        return new ShortLinkGenerator(this, getShareUrl(), AppInfo.userAgentOverride, bundleId);
    }

    /**
     * Shares the currently displayed image.
     */
    protected void shareAction() {
        if (canShare) {
            // Cleared before any checks, so further taps are ignored until onShow or the next
            // onResume sets it again.
            canShare = false;
            ArrayList<String> urls = new ArrayList<>();
            if (currentImagePath != null) {
                urls.add(currentImagePath);
            }

            if (urls.size() > 0) {
                // Shown only while resumed and not finishing; otherwise no dialog appears and
                // sharing stays off until the next onResume.
                if (!isFinishing() && isActivityResumed()) {
                    ShareDialogFragment.ShareDialogBuilder builder = new ShareDialogFragment.ShareDialogBuilder();
                    builder.setTitle(getResources().getString(R.string.gallery_bundle_share_title));
                    builder.setUrls(urls);
                    builder.setShareType("image/*");
                    builder.useGeneratorListener(true);
                    ShareDialogFragment dialog = builder.build();

                    dialog.setVisibilityChangeListener(new ShareDialog.OnVisibilityChangeListener() {
                        @Override
                        public void onShow() {
                            canShare = true;
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "ShareDialog");
                }
            } else {
                showDialogRes(R.string.image_unavailable_error);
            }
        }
    }

    @Override
    public void toggleChrome() {
        if (chromeHidden) {
            ImmersiveHelper.enterImmersive(this, statusBarPadding, toolbar, pagesNumberContainer);
            chromeHidden = false;
        } else {
            ImmersiveHelper.exitImmersive(this, statusBarPadding, toolbar, pagesNumberContainer);
            chromeHidden = true;
        }
    }

    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            storedImages = arguments.getParcelableArrayList(KEY_IMAGE_LIST);
            urlImages = arguments.getParcelableArrayList(KEY_IMAGE_PATHS_LIST);
            bundleId = arguments.getInt(KEY_BUNDLE_ID);
            position = arguments.getInt(KEY_POSITION);
            mode = arguments.getInt(KEY_MODE);
            bundleSharing = arguments.getBoolean(KEY_BUNDLE_SHARING);
            // Clamps an out-of-range start index to the last item: position 5 with 3 stored images
            // becomes 2, and an empty list gives -1, raised to 0 below. The URL list is checked
            // only when the stored list is null or the position fits inside it.
            if (storedImages != null && (position) >= storedImages.size()) {
                position = storedImages.size() - 1;
            } else if (urlImages != null && (position) >= urlImages.size()) {
                position = urlImages.size() - 1;
            }
            if (position == -1) {
                position = 0;
            }
        }
    }

    private String getShareUrl() {
        try {
            // The device id serves as the URL handed to the short-link generator; any exception is
            // logged to Crashlytics and null is returned.
            return new DeviceIdProvider(this).getDeviceId();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * Builds this activity's launch intent: use the list constructor for stored images, or the
     * position-only one followed by setUrls for URL images.
     */
    public static class GalleryIntentBuilder {

        private final int position;
        private final Context context;
        private List<StoredImageModel> storedImages;
        private ArrayList<UrlModel> urls;
        private int mode = -1, bundleId;
        private boolean sharing;

        public GalleryActivity.GalleryIntentBuilder setUrls(ArrayList<UrlModel> urls, int bundleId) {
            this.urls = urls;
            this.bundleId = bundleId;

            return this;
        }

        public GalleryActivity.GalleryIntentBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public GalleryActivity.GalleryIntentBuilder setSharing(boolean sharing) {
            this.sharing = sharing;
            return this;
        }

        public GalleryIntentBuilder(Context context, int position) {
            this.context = context;
            this.position = position;
        }

        public GalleryIntentBuilder(Context context, List<StoredImageModel> storedImageModels, int position) {
            this.context = context;
            storedImages = storedImageModels;
            this.position = position;
        }

        public Intent build() {
            Intent intent = new Intent(context, GalleryActivity.class);
            Bundle bundle = new Bundle();

            if (storedImages != null) {
                bundle.putParcelableArrayList(KEY_IMAGE_LIST, new ArrayList<>(storedImages));
            }
            if (urls != null) {
                bundle.putParcelableArrayList(KEY_IMAGE_PATHS_LIST, urls);
                // Written only with a URL list, so stored-image galleries read the bundle id as 0;
                // mode below is omitted when left at -1.
                bundle.putInt(KEY_BUNDLE_ID, bundleId);
            }

            if (mode != -1) {
                bundle.putInt(KEY_MODE, mode);
            }
            bundle.putInt(KEY_POSITION, position);
            bundle.putBoolean(KEY_BUNDLE_SHARING, sharing);
            intent.putExtras(bundle);
            return intent;
        }
    }
}
