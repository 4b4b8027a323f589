/*
 * View hooks for loading state, scaling completion and progress count.
 */
package com.solbedor.Scenes.ImageInterceptor.preview.adapter;

public interface ScalingView
{
	void setLoading(boolean loading);
	void onScalingDone();
	void setProgressValue(int count);
}
