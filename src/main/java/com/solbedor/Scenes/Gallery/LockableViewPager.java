/*
 * ViewPager that ignores touch input while locked, so a zoomed photo can take drags without
 * flipping pages. The gallery adapters lock it through GalleryActivity when zoom rises above 1.01
 * and unlock it when zoom returns; unlocked, touches are handled as usual.
 */
package com.solbedor.Scenes.Gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.solbedor.Utils.ImageStorage;

public class LockableViewPager extends ViewPager {
    private boolean locked;

    public LockableViewPager(Context context) {
        super(context);
        this.locked = false;
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.locked = false;
    }

    public static String getDeviceInfo() {
        return ImageStorage.createLabel().toString();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.locked) {
            // Swallow touch errors from the pager instead of crashing
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, returns false without calling super, so the pager never consumes the event.
        return !this.locked && super.onTouchEvent(event);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
