/*
 * Runs each document-processing job as a DocumentProcessTask kept in a list, and passes each
 * task's result or error to the listener. For a captured file, the contour is rescaled from the
 * preview frame's size to the saved image's size before the task runs. Loaded images run without a
 * contour or rotation. Cancelling and removing work by list position, so removing one entry moves
 * every later entry down one index.
 */
package com.solbedor.Scenes.DocumentDetector;

import com.solbedor.Scenes.DocumentDetector.Utils.DocumentProcessTask;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.StoredImageModel;

import io.fotoapparat.parameter.Resolution;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.MatOfPoint2f;

public class DocumentTaskQueueImpl implements DocumentTaskQueue {
    private DocumentDetectionListener listener;
    private ImageStorage fileHelper;
    private List<DocumentProcessTask> tasks;

    public DocumentTaskQueueImpl(DocumentDetectionListener listener,
                                 ImageStorage fileHelper) {
        this.listener = listener;
        this.fileHelper = fileHelper;
        tasks = new ArrayList<>();
    }

    @Override
    public void addFileTask(final File file,
                            MatOfPoint2f stableContour,
                            Resolution frameSize) {
        DocumentProcessTask task = new DocumentProcessTask(fileHelper) {

            @Override
            public void onResult(StoredImageModel image) {
                listener.addImage(image);
            }

            @Override
            public void onError(Throwable e) {
                listener.onError(e);
            }
        };

        // A contour is kept only when there is a frame size to scale from; without one the task
        // runs with no contour.
        if (stableContour != null) {
            if (frameSize != null) {
                stableContour = DocumentProcessTask.scaleContour(stableContour,
                        frameSize,
                        ImageStorage.readImageSize(file.getPath()));
            } else {
                stableContour = null;
            }
        }
        tasks.add(task);
        // The EXIF rotation is read from the file and passed along with the contour.
        task.execute(file, stableContour, ImageStorage.readExifRotation(file.getPath()), true);
    }

    @Override
    public void cancelTask(Integer pendingTaskId) {
        // An index at or past the end of the list is ignored.
        if (tasks != null && pendingTaskId < tasks.size()) {
            DocumentProcessTask task = tasks.get(pendingTaskId);
            task.tryCancel();

            removeTask(pendingTaskId);
        }
    }

    @Override
    public void cancelAll() {
        if (tasks != null) {
            // Calls tryCancel on each task, then empties the list.
            for (int i = 0; i < tasks.size(); i++) {
                tasks.get(i).tryCancel();
            }
            tasks.clear();
        }
    }

    @Override
    public void removeTask(int taskIndex) {
        if (tasks != null && taskIndex < tasks.size()) {
            // Removes the entry without cancelling its task.
            tasks.remove(taskIndex);
        }
    }

    @Override
    public void addTask(StoredImageModel image) {
        DocumentProcessTask task = new DocumentProcessTask(fileHelper) {

            @Override
            public void onResult(StoredImageModel image) {
                listener.addImage(image);
            }

            @Override
            public void onError(Throwable e) {
                listener.onError(e);
            }
        };

        tasks.add(task);
        // A loaded image is passed with no contour and no rotation.
        task.execute(image, null, null, true);
    }
}
