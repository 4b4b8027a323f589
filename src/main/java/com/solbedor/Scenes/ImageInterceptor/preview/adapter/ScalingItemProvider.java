package com.solbedor.Scenes.ImageInterceptor.preview.adapter;

/**
 * Gives the scaling list's height in pixels.
 */
public interface ScalingItemProvider
{
     int getListHeight();
}
