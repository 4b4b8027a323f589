/*
 * Hosts the splash screen. It picks a layout by orientation, shows status text in a sliding text
 * switcher, and lets SplashPresenterImpl choose between pairing a new configuration and checking a
 * cached one. Each path ends in delayedNavigate. Its runnable sets isConnected and calls
 * completeLoading, or sets pendingLoad while the activity is paused so that the next onResume
 * finishes the job. completeLoading then either fades in a loading label and opens the main
 * screen, or shows a start card whose expand animation opens the intro. A connectivity receiver is
 * registered after a configuration loads and unregistered in onPause; while navigation has not
 * run, it restarts loading on a CONNECTED broadcast.
 */
package com.solbedor.Scenes.Splash;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.solbedor.Messaging.ForceUpdateNotifier;
import com.solbedor.Messaging.UpdateInstanceIdIntentService;
import com.solbedor.Network.NetworkSpeedManager;
import com.solbedor.R;
import com.solbedor.Scenes.Intro.IntroActivity;
import com.solbedor.Scenes.Intro.NextLaunchPrefs;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Utils.Base.BaseSpiceActivity;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.Utils.Design.RobotoMediumFontTextView;
import com.solbedor.Utils.Design.animation.LayoutAnimator;
import com.solbedor.Utils.Design.animation.ScaleAnimationFactory;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.storage.MappedValuesDatabase;

import pl.zalnozo.fonticons.Icons.IconsMap;

public class SplashScreenActivity extends BaseSpiceActivity implements SplashView, LayoutAnimator.AnimationCallback {

    protected TextSwitcher progressMessage;
    protected ProgressBar progressBar;
    protected CardView startCardView;
    protected RelativeLayout loadingInfoLayout;
    protected LinearLayout progressLayout;
    protected TextView loadingMainActivityTextView;
    protected RelativeLayout infoContainer;
    protected ImageView logo;
    protected LinearLayout forceUpdateLayout;
    protected TextView forceUpdateTextView;
    protected CardView updateButton;
    protected View textFadingView;
    protected View introLoadingTextView;
    protected View leftExpandingView;
    protected View rightExpandingView;
    protected View topExpandingView;
    protected View bottomExpandingView;
    protected View leftFadingView;
    protected View rightFadingView;
    protected View topFadingView;
    protected View bottomFadingView;
    /**
     * Set only by delayedNavigate's runnable; once true, neither onResume nor a connectivity
     * broadcast starts loading again, unless pendingLoad is set.
     */
    private boolean isConnected;
    /**
     * Records a navigation that fired while paused; startLoading consumes it and resets it.
     */
    private boolean pendingLoad = false;
    private boolean isPaused;
    private SplashPresenter presenter;
    private ConfigurationPrefs preferences;
    private BroadcastReceiver connectivityReceiver;
    /**
     * Created lazily by completeLoading or showForceUpdate, whichever runs first.
     */
    private ForceUpdateNotifier instanceIdManager;

    /**
     * Posting with a 0 ms delay runs loadOrPairConfiguration on the main looper after the current
     * callback (such as onResume) returns. pendingLoad is set when delayedNavigate fired while
     * paused, so the skipped navigation finishes here.
     */
    private void startLoading() {
        if (pendingLoad) {
            pendingLoad = false;
            completeLoading();
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadOrPairConfiguration();
            }
        }, 0);
        // Runs right away, before the posted runnable.
        NetworkSpeedManager.updateNetworkType(this);
    }

    private void proceedWithConfiguration() {
        // With the refresh flag clear, the cached configuration is checked with the server. With
        // it set, both branches only wait and navigate; the new-configuration flag is cleared on
        // the way, and completeLoading sets it again.
        if (!preferences.isRefreshConfiguration()) {
            presenter.loadCachedConfiguration();
        } else {
            if (preferences.isNewConfiguration()) {
                preferences.setNewConfiguration(false);
                presenter.retryLater();
            } else {
                presenter.retryLater();
            }
        }
    }

    public void loadOrPairConfiguration() {
        if (presenter.hasCachedConfigurations()) {
            proceedWithConfiguration();
        } else {
            // Setting the refresh flag first means the next launch with a cached configuration
            // skips the server check, unless setBlocked(false) or the back button clears the flag.
            preferences.setRefreshConfiguration(true);
            presenter.fetchConfiguration();
        }
    }

    public void completeLoading() {
        // Leaves a marker that proceedWithConfiguration clears on a later launch in refresh mode.
        preferences.setNewConfiguration(true);

        // A new NextLaunchPrefs is asked each time; true goes straight to the main screen, while
        // false offers the start card that leads to the intro.
        if (createIntroPresenter().isNextLaunch()) {
            animateLoadingText();
        } else {
            showStartButton();
        }

        if (instanceIdManager == null) {
            instanceIdManager = new ForceUpdateNotifier(this);
        }
        ForceUpdateNotifier.clearSavedVersion(this);
    }

    private void createPreferences() {
        preferences = new ConfigurationPrefs(this);
    }

    private void animateLoadingText() {
        progressLayout.setVisibility(View.INVISIBLE);
        loadingMainActivityTextView.setVisibility(View.VISIBLE);
        // The main screen opens when the 200 ms fade to full opacity ends.
        loadingMainActivityTextView.animate().alpha(1).setDuration(200).setListener(new ScaleAnimationFactory.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                openMainScreen();
            }
        });
    }

    private void createPresenter() {
        // The database instances come from getInstance. The presenter is built before the
        // preferences exist; its constructor only reads the stored user id, which needs no
        // preferences.
        presenter = new SplashPresenterImpl(this, MappedValuesDatabase.getInstance(this), ConfigurationDatabase.getInstance(this));
    }

    private void setupProgressSwitcher() {
        progressMessage.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Both views the switcher creates carry this tag. The message and error methods
                // recolour the switcher's next view before setting its text.
                TextView textView = new RobotoMediumFontTextView(SplashScreenActivity.this);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(ContextCompat.getColor(SplashScreenActivity.this, R.color.materialGray));
                textView.setTag("progressLabel");
                return textView;
            }
        });

        // New text slides in from the right while the old text slides out to the left.
        Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

        progressMessage.setInAnimation(in);
        progressMessage.setOutAnimation(out);

        // Initial status label, in gray.
        showLoadingMessage(R.string.loading_settings);
    }

    private void showForceUpdateLayout() {
        forceUpdateLayout.setVisibility(View.VISIBLE);
        loadingInfoLayout.setVisibility(View.GONE);
    }

    private void showStartButton() {

        progressBar.setVisibility(View.GONE);
        progressMessage.setVisibility(View.GONE);
        startCardView.setVisibility(View.VISIBLE);

        startCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExpandAnimation();
            }
        });
    }

    private void openIntroActivity() {
        final Intent intent = new Intent(this, IntroActivity.class);
        intent.putExtra("introTypeTag", 0);
        // CLEAR_TOP with NEW_TASK and a zero transition, followed by finish, switches to the intro
        // so that back does not return to the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void openMainScreen() {
        final Intent intent = new Intent(this, MainScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // The custom fade is applied only below Lollipop; newer versions keep the default
        // transition.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.fade_in, R.anim.hold);
        }
        finish();
    }

    private void startExpandAnimation() {
        // onCreate requested either portrait or landscape. Only a requested value equal to
        // ORIENTATION_PORTRAIT counts as portrait; anything else counts as landscape.
        int orientation = getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        // The animator reports back through onScaleStart and onScaleEnd on this activity; the
        // card's corner radius is passed in pixels, truncated to an int.
        new LayoutAnimator(this, this, orientation, startCardView, (int) getResources().getDimension(R.dimen.card_view_corner_radius), leftExpandingView, rightExpandingView,
                topExpandingView, bottomExpandingView, leftFadingView, rightFadingView, topFadingView, bottomFadingView, textFadingView, introLoadingTextView);
    }

    private void registerConnectivityReceiver() {

        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts after navigation are ignored; only the CONNECTED state restarts
                // loading, and other states fall through.
                if (!isConnected) {
                    // The network info is read from the broadcast's networkInfo extra.
                    NetworkInfo info = intent.getExtras().getParcelable("networkInfo");
                    switch (info.getState()) {
                        case CONNECTED:
                            startLoading();
                            break;
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    public void onScaleStart() {
        // Disabling clicks stops a second tap from starting another animation.
        startCardView.setClickable(false);
    }

    @Override
    public void showLoadingMessage(int resource) {
        ((RobotoMediumFontTextView) progressMessage.getNextView()).setTextColor(ContextCompat.getColor(this, R.color.materialGray));
        // setText fills the switcher's next view and then shows it, which is why the colour is set
        // on getNextView first; the cast relies on the factory's view type.
        progressMessage.setText(getResources().getString(resource));
    }

    @Override
    public void showErrorMessage(String message) {
        // Hides the spinner without freeing its space; the red colour marks the text as an error.
        progressBar.setVisibility(View.INVISIBLE);
        ((RobotoMediumFontTextView) progressMessage.getNextView()).setTextColor(ContextCompat.getColor(this, R.color.materialRed));
        progressMessage.setText(message);
    }

    @Override
    public void showErrorMessageResource(int resource) {
        progressBar.setVisibility(View.INVISIBLE);
        ((RobotoMediumFontTextView) progressMessage.getNextView()).setTextColor(ContextCompat.getColor(this, R.color.materialRed));
        progressMessage.setText(getResources().getString(resource));
    }

    @Override
    public void setRetryEnabled(boolean value) {
        // Returns when the preferences are not created yet, as between createPresenter and
        // createPreferences in onCreate.
        if (preferences == null) {
            return;
        }
        preferences.setRefreshConfiguration(value);
    }

    @Override
    public String getConfigurationKey() {
        // Requires createPreferences to have run.
        return preferences.getNewConfigurationId();
    }

    @Override
    public String getRequestId() {
        // A new DeviceIdProvider is created on each call.
        return new DeviceIdProvider(this).getDeviceId();
    }

    @Override
    public void delayedNavigate(int ms) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Marks navigation as done before deciding whether to complete now or after the
                // next resume.
                isConnected = true;

                if (!isPaused) {
                    completeLoading();
                } else {
                    pendingLoad = true;
                }
            }
        }, ms);
    }

    @Override
    public void registerConnectivityListener() {
        // A receiver kept from before is registered again; otherwise a new one is built and
        // registered. onPause nulls the field, so after a pause a new one is always built.
        if (connectivityReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
        } else {
            registerConnectivityReceiver();
        }
    }

    @Override
    public void onScaleEnd() {
        // The intro opens once the expand animation finishes.
        openIntroActivity();
    }

    @Override
    public String reportSceneTag() {
        return "Splash Screen";
    }

    @Override
    public NextLaunchPrefs createIntroPresenter() {
        return new NextLaunchPrefs(this);
    }

    @Override
    public void onBackPressed() {

        // Clearing the refresh flag makes the next launch check the cached configuration with the
        // server.
        if (preferences != null)
            preferences.setRefreshConfiguration(false);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout follows the orientation at creation, and the activity is then locked to that
        // orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_splash_screen_landscape);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_splash_screen);
        }

        // Views must be bound before setupProgressSwitcher uses progressMessage.
        ButterKnife.bind(this);
        setupProgressSwitcher();
        createPresenter();
        createPreferences();
        UpdateInstanceIdIntentService.enqueueSync(this, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;

        if (connectivityReceiver != null) {
            // Nulling the field sends the next onResume to the loading branch instead of
            // re-registering.
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;

        // If a receiver exists and navigation has not happened yet, it is re-registered to wait
        // for connectivity. Otherwise loading starts unless navigation has already run, which
        // covers the first resume and a navigation deferred while paused.
        if (connectivityReceiver != null && !isConnected) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
        } else if (!isConnected || pendingLoad) {
            IconsMap.initializeSingletons(this);
            startLoading();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void updateButtonAction() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.solbedor")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.solbedor")));
        }
    }

    @Override
    public void showForceUpdate() {
        if (instanceIdManager == null) {
            instanceIdManager = new ForceUpdateNotifier(this);
        }
        // Records the forced update before the update layout replaces the loading views.
        instanceIdManager.markForceUpdate();

        showForceUpdateLayout();
    }
}
