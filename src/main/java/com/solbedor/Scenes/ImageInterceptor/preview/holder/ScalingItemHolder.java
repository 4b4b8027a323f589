/*
 * List item holder that passes each rotation step's angle to its listener as a state update and,
 * once a rotation ends, reports the holder's stored position as the selected size.
 */
package com.solbedor.Scenes.ImageInterceptor.preview.holder;

import android.view.View;

import com.solbedor.Utils.Base.RotationAnimator;

public class ScalingItemHolder extends RotationAnimator
{
	private ScalingItemListener listener;
	/**
	 * Stays 0 until setPosition is called, so a holder that was never given a position reports the
	 * first one.
	 */
	private int position;


	public ScalingItemHolder(View itemView, ScalingItemListener listener)
	{
		super(itemView);

		this.listener = listener;
	}


	@Override
	public void onRotationFinished(int angle)
	{
		listener.onSizeSelected(position);
	}

	@Override
	public void doRotation(int angle)
	{
		listener.onStateUpdate(angle);
	}

	public void setPosition(int position)
	{
		this.position = position;
	}
}
