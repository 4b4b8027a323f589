package com.solbedor.Scenes.Form;

import android.view.View;
import android.widget.ScrollView;

/**
 * Keeps the first visible control in place while the controls above it change height: each
 * layout pass scrolls by the given share of the container's height change.
 */
class ScrollAnchorListener implements View.OnLayoutChangeListener {
	private final float ratio;
	private final ScrollView scrollView;
	private int lastHeight;
	private float pending;

	ScrollAnchorListener(int containerHeight, float ratio, ScrollView scrollView) {
		this.lastHeight = containerHeight;
		this.ratio = ratio;
		this.scrollView = scrollView;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		int height = bottom - top;
		// A NaN ratio (nothing animated) scrolls nothing.
		if (!Float.isNaN(ratio)) {
			pending += (height - lastHeight) * ratio;
			int step = (int) pending;
			pending -= step;
			scrollView.scrollBy(0, step);
		}
		lastHeight = height;
	}
}
