/*
 * Presenter that shows images locally. Captured files are registered with ImageStorage and added
 * to the view. startScaling runs an ImageScalingTask with this presenter as callback and the
 * FileSaver cache, and the task's progress and results are forwarded to the view. A failure hides
 * progress, shows a dialog and is logged to Crashlytics. showImages hands the list straight to the
 * view.
 */
package com.solbedor.Scenes.ImageInterceptor;

import com.crashlytics.android.Crashlytics;
import com.solbedor.R;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.StoredImageLists;
import com.solbedor.Utils.StoredImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScalingPresenter implements ScalingPresenterApi {

    private final ImageStorage fileHelper;
    private final ScalingView view;
    private final FileSaver cache;

    /**
     * Null until startScaling; cancelScaling needs it set.
     */
    private ImageScalingTask scalingTask;


    public ScalingPresenter(ScalingView view, ImageStorage fileHelper, FileSaver cache) {
        this.view = view;
        this.fileHelper = fileHelper;
        this.cache = cache;
        new StoredImageLists();
    }

    @Override
    public void onImageCaptured(File image) {
        StoredImageModel model = fileHelper.registerFile(image);
        view.addImage(model);
    }

    @Override
    public void reportProgress(int current) {
        view.showProgress(current);
    }

    @Override
    public void cancelScaling() {
        scalingTask.cancel();
    }

    @Override
    public void showImages(ArrayList<StoredImageModel> images) {
        view.showImages(images);
    }

    @Override
    public void startScaling(List<StoredImageModel> models, boolean shouldSave) {
        // A new task per call replaces the reference, so cancelScaling reaches only the latest
        // task.
        scalingTask = new ImageScalingTask(this, cache, shouldSave);
        scalingTask.execute(models);
    }

    @Override
    public void showSizes(int targetView, List<StoredImageModel> items) {
        // Sums the byte lengths of the files at the items' paths after stripping the file scheme,
        // e.g. 1000 and 2500 give 3500.
        int size = 0;
        for (int index = 0; index < items.size(); index++) {
            File toInspect;
            if (targetView == R.id.actualFilesSize || items.get(index).getSize() == ImageSize.ORIGINAL) {
                toInspect = new File(ImageStorage.stripFileScheme(items.get(index).getPath()));
            } else {
                toInspect = new File(ImageStorage.stripFileScheme(items.get(index).getPath()));
            }
            size += toInspect.length();
        }
        view.showFileSize(targetView, size);
    }

    @Override
    public void onScalingFailed(Throwable e) {
        view.hideProgress();
        view.showDialogRes(R.string.dialog_quality_scaling_failure);
        // Logged after the user has been shown the failure dialog, then the stack trace is
        // printed.
        Crashlytics.logException(e);
        e.printStackTrace();
    }

    @Override
    public void onImagesChanged(ArrayList<StoredImageModel> files) {
        view.onImagesUpdated();
    }

    @Override
    public void showScalingResult(StoredImageLists result, boolean shouldSave) {
        view.showScalingResult(result, shouldSave);
    }

    @Override
    public File getCachedFile(String path) {
        return cache.getFile(path);
    }
}
