/*
 * Contract for a queue of background document-processing jobs, fed by captured files or loaded
 * images and addressed by index, with cancellation of one task or of all of them.
 */
package com.solbedor.Scenes.DocumentDetector;

import com.solbedor.Utils.StoredImageModel;

import io.fotoapparat.parameter.Resolution;

import java.io.File;

import org.opencv.core.MatOfPoint2f;

public interface DocumentTaskQueue {
    void removeTask(int taskIndex);

    void cancelTask(Integer pendingTaskId);

    void cancelAll();

    void addFileTask(final File file, MatOfPoint2f stableContour, Resolution frameSize);

    void addTask(StoredImageModel image);
}
