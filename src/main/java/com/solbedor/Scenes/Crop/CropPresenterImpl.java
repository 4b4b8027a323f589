/*
 * Runs a DocumentProcessTask over the image, contour, rotation, binarize flag and parent path, and
 * forwards its outcome to the CropView. startDetection shows progress before executing the task.
 * The result and error callbacks report to the view and clear the stored task, and cancelDetection
 * needs that task to be non-null.
 */
package com.solbedor.Scenes.Crop;

import com.solbedor.Scenes.DocumentDetector.Utils.DocumentProcessTask;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.StoredImageModel;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

public class CropPresenterImpl implements CropPresenter {
    private final CropView view;

    private final ImageStorage storage;
    private final FileSaver imageStore;

    private boolean binarize;
    private DocumentProcessTask detectionTask;

    public CropPresenterImpl(CropView view, ImageStorage storage, FileSaver imageStore, boolean binarize) {
        this.view = view;
        this.storage = storage;
        this.imageStore = imageStore;
        this.binarize = binarize;
    }

    @Override
    public void startDetection(StoredImageModel image, Point[] contour, final int rotation, String parentPath) {
        // Each call replaces the stored task; its callbacks null the field once it finishes, so a
        // later cancel reports failure.
        detectionTask = new DocumentProcessTask(storage) {
            @Override
            public void onResult(StoredImageModel img) {
                // delete the files in the directory named after the result image
                deleteRecursively(imageStore.getFile(ImageStorage.lastPathSegment(FilenameUtils.removeExtension(img.getPath()))));

                view.onDetectionSuccess(img);
                detectionTask = null;
            }

            @Override
            public void onError(Throwable e) {
                view.onDetectionError(e);
                detectionTask = null;
            }
        };

        view.showProgress();
        detectionTask.execute(image, new MatOfPoint2f(contour), rotation, binarize, parentPath);
    }

    @Override
    public void cancelDetection() {
        // With no task, or when tryCancel fails, the view shows the cancel-failed toast instead.
        if (detectionTask != null && detectionTask.tryCancel()) {
            view.onDetectionCancelled();
        } else {
            view.showCancelFailed();
        }
    }

    /**
     * Deletes only the directory's direct children and returns the outcome of the last delete; it
     * returns false when the path is not a directory or the directory is empty.
     */
    private boolean deleteRecursively(File file) {
        boolean result = false;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                result = child.delete();
            }
        }

        return result;
    }
}
