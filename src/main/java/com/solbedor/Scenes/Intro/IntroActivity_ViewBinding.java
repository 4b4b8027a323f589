/*
 * Fills IntroActivity's five view fields by id from the inflated layout. Each lookup fails with
 * the field name if the view is missing or has the wrong type. ButterKnife.bind in onCreate
 * creates this class, so the fields are ready before setupViews runs, and unbind leaves them set.
 */
package com.solbedor.Scenes.Intro;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbedor.R;

public class IntroActivity_ViewBinding
        implements Unbinder {

    public IntroActivity_ViewBinding(IntroActivity target, View source) {
        target.contentLayout = Utils.findRequiredView(source, R.id.intro_content_layout, "field 'contentLayout'");
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.intro_view_pager, "field 'viewPager'", ViewPager.class);
        target.leftTextView = Utils.findRequiredViewAsType(source, R.id.intro_left_text_view, "field 'leftTextView'", TextView.class);
        target.rightTextView = Utils.findRequiredViewAsType(source, R.id.intro_right_text_view, "field 'rightTextView'", TextView.class);
        target.dotsLayout = Utils.findRequiredViewAsType(source, R.id.pager_indicator_dots, "field 'dotsLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
    }

}
