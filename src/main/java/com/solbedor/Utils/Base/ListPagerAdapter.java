package com.solbedor.Utils.Base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Each page's key object is its own view. instantiateItem in subclasses must add the view to the
 * container and return that same view.
 */
public abstract class ListPagerAdapter<T> extends PagerAdapter {

    protected final Context context;
    /**
     * Held as passed in, not copied. Changes to the list need notifyDataSetChanged.
     */
    protected final List<T> items;
    protected final PageListener listener;

    protected ListPagerAdapter(Context context, List<T> items, PageListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return items.size();
    }


    /**
     * Remove a page for the given position by removing its view from the container.
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The position of the page to be removed.
     * @param object    The page view to remove.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Works only because the key object is the page view itself.
        container.removeView((View) object);
    }

    /**
     * Determines whether a page View is associated with a specific key object.
     *
     * @param view   Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison, so a different object that merely wraps the view never matches.
        return view == object;
    }

    public abstract String getItemTitle(int position);

    /**
     * Receives page navigation requests.
     */
    public interface PageListener {

        void onPrevious();

        void onNext();

    }
}
