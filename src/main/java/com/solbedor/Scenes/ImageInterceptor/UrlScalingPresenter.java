/*
 * Presenter that uploads images at their chosen sizes instead of only showing them. Captures are
 * registered and added to the view, and startScaling runs an ImageScalingTask with this presenter
 * and the cache, forwarding progress, results and failures to the view. showImages turns the list
 * into one form model through buildUploadModels and sends it with FormSender.sendForm. For
 * non-original sizes, buildImageUrl looks for a prefixed scaled file in the image's cache folder.
 * UploadCallback runs the base handling first, then clears the cache item folder on success-type
 * responses and calls view.showError on error responses.
 */
package com.solbedor.Scenes.ImageInterceptor;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.R;
import com.solbedor.Utils.Base.FormSender;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.StoredImageLists;
import com.solbedor.Utils.StoredImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class UrlScalingPresenter extends FormSender implements ScalingPresenterApi {

    private final ImageStorage imageFiles;
    /**
     * Cache passed to the scaling task, searched by buildImageUrl and cleared after a successful
     * upload.
     */
    private FileSaver cacheDir;
    private ScalingView view;
    /**
     * Holds the scaling task; null until startScaling, which cancelScaling relies on.
     */
    private ImageScalingTask uploadTask;

    UrlScalingPresenter(ScalingView view, ImageStorage fileHelper, FileSaver s) {
        // The same view also serves FormSender.
        super(view);
        this.view = view;
        this.imageFiles = fileHelper;
        this.cacheDir = s;
    }

    @Override
    public void onImageCaptured(File image) {
        StoredImageModel model = imageFiles.registerFile(image);
        view.addImage(model);
    }

    @Override
    public void reportProgress(int current) {
        view.showProgress(current);
    }

    @Override
    public void cancelScaling() {
        uploadTask.cancel();
    }

    @Override
    public void showImages(ArrayList<StoredImageModel> fourthImages) {
        sendForm(buildUploadModels(fourthImages));
    }

    @Override
    protected FormSendCallback createCallback() {
        return new UploadCallback();
    }

    /**
     * Builds exactly one upload model with one file per image. Images with a null size are
     * skipped. Non-original sizes resolve to a prefixed file in the image's cache folder, or to
     * the original file when no such cached file is found.
     */
    public List<OutputValueModel> buildUploadModels(ArrayList<StoredImageModel> images) {
        List<OutputValueModel> models = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (int index = 0; index < images.size(); index++) {
            if (images.get(index).getSize() == ImageSize.ORIGINAL) {
                // ORIGINAL uses the image's own path with its file scheme stripped.
                files.add(new File(ImageStorage.stripFileScheme(images.get(index).getPath())));
            } else if (images.get(index).getSize() != null) {
                String imagePath = buildImageUrl(images.get(index).getPath(), images.get(index).getSize());
                // An empty result means no scaled file was found, e.g. SMALL with no small_ entry
                // falls back to the captured file.
                if (imagePath.isEmpty()) {
                    imagePath = images.get(index).getPath();
                }
                files.add(new File(ImageStorage.stripFileScheme(imagePath)));
            }
        }
        // All files go into a single model typed image/jpeg, with title, name and description read
        // from the view now; an empty list still yields one model with no files.
        models.add(new OutputValueModel(view.getUploadTitle(), view.getUploadName(), view.getUploadDescription(), files, "image/jpeg"));
        return models;
    }

    /**
     * buildUploadModels only calls this path with SMALL, MEDIUM or LARGE; the empty default would
     * match any file name.
     */
    private String sizePrefix(ImageSize size) {
        switch (size) {
            case SMALL:
                return "small_";
            case MEDIUM:
                return "medium_";
            case LARGE:
                return "large_";
            default:
                return "";
        }
    }

    private String buildImageUrl(String path, ImageSize size) {
        String name = ImageStorage.lastPathSegment(FilenameUtils.removeExtension(path));
        String imagePath = cacheDir.getFile(name).getAbsolutePath();
        File container = cacheDir.getFile(name);
        // A missing folder, or a path that is not a directory, goes straight to the empty result.
        if (container.exists() && container.isDirectory()) {
            String[] files = container.list();
            String prefix = sizePrefix(size);
            for (String item : files) {
                if (item.startsWith(prefix)) {
                    return "file://" + imagePath + "/" + item;
                }
            }
        }
        return "";
    }

    @Override
    public void onImagesChanged(ArrayList<StoredImageModel> files) {
        view.onImagesUpdated();
    }

    @Override
    public void startScaling(List<StoredImageModel> models, boolean shouldSave) {
        uploadTask = new ImageScalingTask(this, cacheDir, shouldSave);
        uploadTask.execute(models);
    }

    @Override
    public void showSizes(int targetView, List<StoredImageModel> items) {
        // Sums the byte lengths of each item's own file, whatever its size or targetView, e.g.
        // 1000 and 2500 give 3500.
        int size = 0;
        for (int index = 0; index < items.size(); index++) {
            File file;
            file = new File(ImageStorage.stripFileScheme(items.get(index).getPath()));
            size += file.length();
        }
        view.showFileSize(targetView, size);
    }

    @Override
    public void onScalingFailed(Throwable e) {
        // Progress is hidden before the failure dialog; the exception then goes to Crashlytics and
        // the stack trace.
        view.hideProgress();
        view.showDialogRes(R.string.dialog_quality_scaling_failure);
        Crashlytics.logException(e);
        e.printStackTrace();
    }

    @Override
    public void showScalingResult(StoredImageLists result, boolean shouldSave) {
        view.showScalingResult(result, shouldSave);
    }

    @Override
    public File getCachedFile(String path) {
        return cacheDir.getFile(path);
    }

    /**
     * Success outcomes (OK, success, accepted, no content, and success with a warning or notice)
     * delete the cached item folder; error outcomes report through view.showError.
     */
    private class UploadCallback extends FormSendCallback {
        @Override
        public void onError(String data, Exception exception) {
            super.onError(data, exception);
            view.showError();
        }

        @Override
        public void onBadRequest(String data, Exception exception) {
            super.onBadRequest(data, exception);
            view.showError();
        }

        @Override
        public void onSuccessWithWarning(ResponseModel response) {
            super.onSuccessWithWarning(response);
            // A warning still counts as success here, so the cached scaled copies are removed.
            cacheDir.deleteItemFolder();
        }

        @Override
        public void onSuccessWithNotice(ResponseModel response) {
            super.onSuccessWithNotice(response);
            cacheDir.deleteItemFolder();
        }

        @Override
        public void onForbidden(String data, Exception exception) {
            super.onForbidden(data, exception);
            view.showError();
        }

        @Override
        public void onGone(String data, Exception exception) {
            super.onGone(data, exception);
            view.showError();
        }

        @Override
        public void onInsufficientStorage(String data, Exception exception) {
            super.onInsufficientStorage(data, exception);
            view.showError();
        }

        @Override
        public void onStorageFailure(String data, Exception exception) {
            super.onStorageFailure(data, exception);
            view.showError();
        }

        @Override
        public void onSuccess(ResponseModel response) {
            super.onSuccess(response);
            cacheDir.deleteItemFolder();
        }

        @Override
        public void onOk(ResponseModel response) {
            super.onOk(response);
            cacheDir.deleteItemFolder();
        }

        @Override
        public void onUnauthorized(String data, Exception exception) {
            super.onUnauthorized(data, exception);
            view.showError();
        }

        @Override
        public void onPaymentRequired(String data, Exception exception) {
            super.onPaymentRequired(data, exception);
            view.showError();
        }

        @Override
        public void onAccepted() {
            super.onAccepted();
            cacheDir.deleteItemFolder();
        }

        @Override
        public void onNoContent() {
            super.onNoContent();
            cacheDir.deleteItemFolder();
        }
    }
}
