/*
 * Receives a count each time scaling progress is reported.
 */
package com.solbedor.Scenes.ImageInterceptor.preview.adapter;

public interface ScalingProgressListener
{
    void onProgress(int count);
}
