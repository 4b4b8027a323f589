/*
 * A list view with a progress-bar footer that callers add and remove, for example while more rows
 * are loading.
 */
package com.solbedor.Utils.Design;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.solbedor.R;

public class EndlessListView extends ListView {

    /**
     * One footer is inflated per list and reused, so removeFooterView gets the same view that
     * addFooterView added.
     */
    private final ProgressBar footer;
    private Context context;

    public EndlessListView(final Context context) {
        super(context);
        // context is stored before createFooter runs, because the inflation reads it.
        this.context = context;
        this.footer = createFooter();
    }

    public EndlessListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.footer = createFooter();
    }

    public EndlessListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.footer = createFooter();
    }

    @TargetApi(21)
    public EndlessListView(final Context context, final AttributeSet attrs, final int defStyle,
                       final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        this.footer = createFooter();
    }

    private ProgressBar createFooter() {
        // Inflating with a null parent leaves the footer without parent layout params, and the
        // layout's root view must be a ProgressBar or the cast fails.
        return (ProgressBar) LayoutInflater.from(context).inflate(
                R.layout.footer_progress_bar, null);
    }

    public void showFooter(){
        this.addFooterView(footer);
    }

    public void hideFooter(){
        this.removeFooterView(footer);
    }
}
