/*
 * Adds size selection by list position to the StateCallback hooks.
 */
package com.solbedor.Scenes.ImageInterceptor.preview.holder;

import com.solbedor.Utils.Base.StateCallback;

public interface ScalingItemListener extends StateCallback
{
	 void onSizeSelected(int position);
}
