/*
 * Supplies the minimum and maximum bounds used for scaling.
 */
package com.solbedor.Scenes.ImageInterceptor.preview.adapter;

public interface ScalingBounds
{
    int getMinimum();
    int getMaximum();
}
