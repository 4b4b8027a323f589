/*
 * Wraps a drawing pad to track whether anything has been drawn and the bounding box of the touch
 * points, notifying an optional listener when a stroke ends or the pad is cleared.
 */
package com.solbedor.Utils.Design;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import drawing.pad.view.DrawingPadView;

public class CustomSignatureView extends DrawingPadView
{
	private SignedListener listener;
	private boolean empty;
	/**
	 * The max fields start below and the min fields above any expected coordinate, so an untouched
	 * pad reports a max of -1.
	 */
	private int maxX = -1;
	private int minX = 1000000;
	private int maxY = -1;
	private int minY = 1000000;

	public interface SignedListener
	{
		void onSigned();
		void onCleared();
	}

	public CustomSignatureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		empty = true;
	}

	@Override
	public void clear()
	{
		super.clear();
		setIsEmpty(true);
		resetBounds();
	}

	public int getMaxX() {
		return maxX;
	}

	public int getMinX() {
		// Touches that move left of or above the view give negative coordinates, which the getters
		// clamp to 0.
		if (minX < 0)
			return 0;
		else
			return minX;
	}

	public int getMaxY() {
		return maxY;
	}

	public int getMinY() {
		if (minY < 0)
			return 0;
		else
			return minY;
	}

	private void updateBounds(MotionEvent event) {
		int eventX = (int) event.getX();
		if (eventX < minX) {
			minX = eventX;
		} else if (eventX > maxX) {
			maxX = eventX;
		}
		int eventY = (int) event.getY();
		if (eventY < minY) {
			minY = eventY;
		} else if (eventY > maxY) {
			maxY = eventY;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		// Bounds are tracked only for events that the drawing pad consumed.
		if (result) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The first touch on an empty pad seeds all four bounds from that point,
					// replacing the starting values.
					if (empty) {
						setFirstPoint(event);
					} else {
						updateBounds(event);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					updateBounds(event);
					break;
				case MotionEvent.ACTION_UP:
					// Each finished stroke marks the pad non-empty and fires onSigned again, not
					// only the first one.
					setIsEmpty(false);
					updateBounds(event);
					break;
			}
		}
		return result;
	}

	private void setFirstPoint(MotionEvent event) {
		minX = (int) event.getX();
		maxX = minX;
		minY = (int) event.getY();
		maxY = minY;
	}

	private void resetBounds() {
		maxX = -1;
		minX = 1000000;
		maxY = -1;
		minY = 1000000;
	}

	private void setIsEmpty(boolean flag)
	{
		empty = flag;
		// The listener is only notified while one is set.
		if(listener == null) return;
		if(flag)
		{
			empty = true;
			listener.onCleared();
		}
		else
		{
			empty = false;
			listener.onSigned();
		}
	}

	public void setOnSignedListener(SignedListener listener)
	{
		this.listener = listener;
	}

}
