/*
 * Binds the splash activity's views. ButterKnife.bind in SplashScreenActivity.onCreate constructs
 * this class after setContentView, and each lookup assigns a field on the activity by resource id.
 * Both the portrait and the landscape layout must contain every id. Each required lookup fails
 * with the quoted field description when its view is absent, and the typed lookups also fail when
 * the view has another class. The update button is the only view given a click handler, which
 * calls updateButtonAction.
 */
package com.solbedor.Scenes.Splash;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solbedor.R;

public class SplashScreenActivity_ViewBinding implements Unbinder {

    public SplashScreenActivity_ViewBinding(final SplashScreenActivity target, View view) {
        // Fields are assigned directly on the activity, so they cannot be private there.
        target.progressMessage = Utils.findRequiredViewAsType(view, R.id.progress_message, "field 'progressMessage'", TextSwitcher.class);
        target.progressBar = Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.startCardView = Utils.findRequiredViewAsType(view, R.id.get_started_card_view, "field 'startCardView'", CardView.class);
        target.loadingInfoLayout = Utils.findRequiredViewAsType(view, R.id.loading_info_layout, "field 'loadingInfoLayout'", RelativeLayout.class);
        target.progressLayout = Utils.findRequiredViewAsType(view, R.id.progress_layout, "field 'progressLayout'", LinearLayout.class);
        target.loadingMainActivityTextView = Utils.findRequiredViewAsType(view, R.id.loading_main_activity_text, "field 'loadingMainActivityTextView'", TextView.class);
        target.infoContainer = Utils.findRequiredViewAsType(view, R.id.info_container, "field 'infoContainer'", RelativeLayout.class);
        target.logo = Utils.findRequiredViewAsType(view, R.id.logo, "field 'logo'", ImageView.class);
        target.forceUpdateLayout = Utils.findRequiredViewAsType(view, R.id.force_update_layout, "field 'forceUpdateLayout'", LinearLayout.class);
        target.forceUpdateTextView = Utils.findRequiredViewAsType(view, R.id.force_update_text, "field 'forceUpdateTextView'", TextView.class);
        // The update button is looked up untyped first so the same view serves both the typed
        // field and the click listener.
        View updateButtonView = Utils.findRequiredView(view, R.id.update_button, "field 'updateButton' and method 'updateButtonAction'");
        target.updateButton = Utils.castView(updateButtonView, R.id.update_button, "field 'updateButton'", CardView.class);
        // DebouncingOnClickListener drops clicks that come in close succession, so a rapid double
        // tap does not call updateButtonAction twice.
        updateButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.updateButtonAction();
            }
        });
        // The animation views are bound untyped, so any view class in the layout satisfies them.
        target.textFadingView = Utils.findRequiredView(view, R.id.text_fading_view, "field 'textFadingView'");
        target.introLoadingTextView = Utils.findRequiredView(view, R.id.loading_intro_text, "field 'introLoadingTextView'");
        target.leftExpandingView = Utils.findRequiredView(view, R.id.expanding_left_view, "field 'leftExpandingView'");
        target.rightExpandingView = Utils.findRequiredView(view, R.id.expanding_right_view, "field 'rightExpandingView'");
        target.topExpandingView = Utils.findRequiredView(view, R.id.expanding_top_view, "field 'topExpandingView'");
        target.bottomExpandingView = Utils.findRequiredView(view, R.id.expanding_bottom_view, "field 'bottomExpandingView'");
        target.leftFadingView = Utils.findRequiredView(view, R.id.fading_left_view, "field 'leftFadingView'");
        target.rightFadingView = Utils.findRequiredView(view, R.id.fading_right_view, "field 'rightFadingView'");
        target.topFadingView = Utils.findRequiredView(view, R.id.fading_top_view, "field 'topFadingView'");
        target.bottomFadingView = Utils.findRequiredView(view, R.id.fading_bottom_view, "field 'bottomFadingView'");
    }

    /**
     * Does nothing; every field stays assigned and the click listener stays attached.
     */
    @Override
    public void unbind() {
    }
}
