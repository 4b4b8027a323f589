/*
 * Hosts the bundle viewer screens in one fragment container under the tag "currentFragment", with
 * a toolbar whose title is drawn in a separate TextView. onCreate binds the views and sets up the
 * toolbar. It then keeps the fragment the manager already holds, or shows the bundle list if there
 * is none. The back key and the home arrow share one path: while inGallery is set they call
 * exitGalleryMode, which clears a GridGalleryFragment's selection; otherwise the default back
 * handling runs.
 */
package com.solbedor.Scenes.BundleViewer;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.solbedor.R;
import com.solbedor.Scenes.BundleViewer.BundleList.BundleListFragment;
import com.solbedor.Scenes.GridGallery.GridGalleryFragment;
import com.solbedor.Utils.Base.BaseSpiceActivity;

public class BundleViewerActivity extends BaseSpiceActivity implements BundleViewerView {

    protected Toolbar toolbar;

    protected TextView titleView;

    private FragmentManager fragmentManager;

    /**
     * When true, both the back key and the home arrow go to exitGalleryMode instead of the
     * default back handling.
     */
    private boolean inGallery;

    @Override
    public String reportSceneTag() {
        return null;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The action bar's own title is switched off in setupToolbar, so titles go to this
        // TextView.
        titleView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bundle_viewer);
        ButterKnife.bind(this);
        setTrackingEnabled(false);

        initPresenter();

        setupToolbar();

        // fragmentManager must be set before restoreCurrentFragment and showBundleList use it.
        initFragmentManager();
        if (!restoreCurrentFragment()) {
            showBundleList();
        }

    }

    /**
     * Only a GridGalleryFragment under "currentFragment" has a selection to clear; the up icon is
     * set back to the plain back arrow.
     */
    private void exitGalleryMode() {
        Fragment fragment = fragmentManager.findFragmentByTag("currentFragment");
        if (fragment instanceof GridGalleryFragment) {
            ((GridGalleryFragment) fragment).clearSelection();
        }

        inGallery = false;

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp_menu);
    }

    private void showBundleList() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, BundleListFragment.newInstance(), "currentFragment");
        transaction.commit();
    }

    /**
     * After recreation the manager already holds the fragment tagged "currentFragment"; it is put
     * back into the container and true stops onCreate from showing a fresh list. On a first start
     * there is no such fragment and false is returned.
     */
    private boolean restoreCurrentFragment() {
        // get current fragment
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("currentFragment");
        boolean result = false;

        // null if no fragment set
        if (fragment != null) {
            result = true;

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment, "currentFragment");
            transaction.commit();
        }

        return result;
    }

    private void initFragmentManager() {
        fragmentManager = getSupportFragmentManager();
    }

    private void initPresenter() {
        new BundleViewerPresenter();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, so it follows the inGallery rule too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (inGallery) {
            exitGalleryMode();
        } else {
            super.onBackPressed();
        }
    }
}
