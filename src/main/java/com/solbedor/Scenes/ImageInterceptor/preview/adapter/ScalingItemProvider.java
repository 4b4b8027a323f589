package com.solbedor.Scenes.ImageInterceptor.preview.adapter;

/**
 * Gives the number of items in the scaling list.
 */
public interface ScalingItemProvider
{
     int getItemCount2();
}
