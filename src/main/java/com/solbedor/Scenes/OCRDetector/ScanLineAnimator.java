/*
 * Runs the endless scan-line sweep on the OCR screen. startScanAnimation measures the travel
 * distance from the current layout and builds a repeating 3-second animator whose updates move the
 * line vertically. It keeps the animator in the scan line's view tag, and stopScanAnimation reads
 * the tag back to cancel it. A listener hides the line whenever the animator ends or is cancelled.
 * The view tag is the only state shared between start and stop.
 */
package com.solbedor.Scenes.OCRDetector;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.solbedor.Scenes.OCRDetector.ocr.PulseAnimatorListener;
import com.solbedor.Utils.ScreenUtils;

public class ScanLineAnimator {

	private PulseAnimatorListener createTranslationUpdater(OcrDetectorViewHolder viewHolder, int pulsePart) {
		return new PulseAnimatorListener(pulsePart) {
			@Override
			public void onPulseValue(int value) {
				viewHolder.getScanLine().setTranslationY(value);
			}
		};
	}

	private Animator.AnimatorListener createAnimationListener(final OcrDetectorViewHolder viewHolder) {
		return new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// With INFINITE repeats the animator does not end by itself, so in practice the
				// line is hidden by the cancel path.
				viewHolder.getScanLine().setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				viewHolder.getScanLine().setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		};
	}

	public void startScanAnimation(OcrDetectorViewHolder viewHolder) {
		// Any running animator is cancelled and the line hidden first, so it reappears from a
		// known state before the new animator takes over.
		stopScanAnimation(viewHolder);
		viewHolder.getScanLine().setVisibility(View.VISIBLE);
		// Travel distance is the gap between the result container's bottom and the hint's top,
		// minus 16dp. Example: top 900 px, bottom 300 px and 16dp = 48 px at 3x density give 552
		// px. Before layout both edges are 0, which gives -48.
		int pulsePart = viewHolder.getHintText().getTop() - viewHolder.getResultContainer().getBottom() - ScreenUtils.dpToPx(16);
		ValueAnimator animator = PulseAnimatorListener.createAnimator();
		animator.setDuration(3000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(createTranslationUpdater(viewHolder, pulsePart));
		animator.addListener(createAnimationListener(viewHolder));
		animator.start();
		// The animator is kept in the tag so a later stop call can find it without a field in this
		// class.
		viewHolder.getScanLine().setTag(animator);
	}

	public void stopScanAnimation(OcrDetectorViewHolder viewHolder) {
		Object animatorObj = viewHolder.getScanLine().getTag();
		// The instanceof check also skips a null tag or a tag that holds something else, and the
		// line is hidden in every case.
		if (animatorObj instanceof Animator) {
			Animator animator = (Animator) animatorObj;
			animator.cancel();
			viewHolder.getScanLine().setTag(null);
		}
		hideScanLine(viewHolder);
	}

	public void hideScanLine(OcrDetectorViewHolder viewHolder) {
		viewHolder.getScanLine().setVisibility(View.GONE);
	}

}
