/*
 * Camera screen that captures document photos, runs live contour detection on preview frames, and
 * queues each captured or loaded image for background processing. Preview frames arrive in
 * onPhotoResult and go to a DetectionController. Its listener moves a progress ring over the
 * detected center, hides the ring when the contour is lost, and starts a capture once a contour is
 * accepted. onPictureSaved then gives the file, with the detector's stable contour and frame size,
 * to a DocumentTaskQueue, whose tasks report back through addImage or onError. The queue is built
 * in onCreate only when missingModel is false, and the detector is created lazily on the first
 * onImagesUpdated.
 */
package com.solbedor.Scenes.DocumentDetector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.R;
import com.solbedor.Scenes.DocumentDetector.Utils.DetectionController;
import com.solbedor.Scenes.ImageInterceptor.ImageInterceptorActivity;
import com.solbedor.Utils.Base.BaseErrorShowingActivity;
import com.solbedor.Utils.Base.camera.CameraPresenter;
import com.solbedor.Utils.MediaUriUtils;
import com.solbedor.Utils.StoredImageModel;

import io.fotoapparat.preview.Frame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

public class DocumentDetectorActivity extends ImageInterceptorActivity<DocumentDetectorLayout, DocumentDetectorController> implements DocumentDetectionListener, CameraPresenter.PhotoResultCallback {

    /**
     * Built in onCreate only when missingModel is false; revealCounter, computeRotationIndex,
     * cancelTask and onPictureSaved use it without a null check.
     */
    private DocumentTaskQueue taskQueue;
    /**
     * Created by animateEmptyClipboardText, so it stays null until the first onImagesUpdated;
     * several callers check for null before using it.
     */
    private DetectionController contourDetector;

    /**
     * Builds the detector's callback object; most view changes inside it are posted with
     * runOnUiThread rather than applied on the calling thread.
     */
    private DetectionController.DetectionListener updateEmptyClipboardText() {
        return new DetectionController.DetectionListener() {
            @Override
            public void onCenterReported(int progress, Point center) {
                // A null center sends no update, so the ring keeps its last position and progress.
                if (center != null) {
                    runOnUiThread(() -> {
                        viewHolder.getProgressBar().setVisibility(View.VISIBLE);
                        viewHolder.getProgressBar().setProgress(progress);
                        RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) viewHolder.getProgressBar().getLayoutParams();
                        // Subtracts half the ring's size from the center so the ring sits centered
                        // on the point; e.g. center (400, 300) with a 60x60 ring gives a left
                        // margin of 370 and a top margin of 270.
                        parameters.setMargins((int) (center.x - viewHolder.getProgressBar().getWidth() / 2d), (int) (center.y - viewHolder.getProgressBar().getHeight() / 2d), 0, 0);
                        viewHolder.getProgressBar().setLayoutParams(parameters);
                    });
                }
            }

            @Override
            public void onContourLost() {
                runOnUiThread(() -> viewHolder.getProgressBar().setVisibility(View.INVISIBLE));
            }

            @Override
            public void onError(Throwable e) {
                runOnUiThread(() -> {
                    // Only an out-of-memory error shows a dialog, but every error is logged to
                    // Crashlytics.
                    if (e instanceof OutOfMemoryError) {
                        runOnUiThread(() -> showDialogRes(R.string.document_detection_contour_view_out_of_memory));
                    }

                    Crashlytics.logException(e);
                });
            }

            @Override
            public void onContourAccepted() {
                // An accepted contour takes the same capture path as pressing the shutter button.
                runOnUiThread(() -> onCapturePressed());
            }

            @Override
            public void onMessage(String message) {
                showInfo(message);
            }
        };
    }

    /**
     * Runs on every image update: it creates the detector only once, but calls loadOpenCv each
     * time and then restores detection if it is enabled.
     */
    private void animateEmptyClipboardText() {
        if (contourDetector == null) {
            contourDetector = new DetectionController(this, viewHolder, updateEmptyClipboardText());
        }

        contourDetector.loadOpenCv(this);
        getInitialImages();
    }

    private void loadStoredImages() {
        // Each tap on the detect button toggles detection on the detector held at that moment.
        viewHolder.getDetectButton().setOnClickListener(view -> contourDetector.toggleDetection(this, viewHolder));
    }

    /**
     * Stops detection when the activity pauses, but only if the detector has been created.
     */
    private void createPreviewSizeProvider() {
        if (contourDetector != null) {
            contourDetector.disableDetection(viewHolder);
        }
    }

    private void createOrientationListener() {
        // The queue reports results back to this activity as its DocumentDetectionListener and
        // uses the inherited imageStorage for its tasks.
        taskQueue = new DocumentTaskQueueImpl(this, imageStorage);
    }

    private void getInitialImages() {
        // Restores detection only when the detector exists and reports itself enabled; otherwise
        // nothing happens.
        if (contourDetector != null && contourDetector.isEnabled()) {
            runOnUiThread(() -> contourDetector.enableDetection(this.viewHolder));
        }
    }

    /**
     * Warns that some items are still unprocessed and is shown only while the activity is resumed
     * and not finishing; the dialog is kept in progressDialog.
     */
    public void requestStoragePermission() {
        if (!isFinishing() && isActivityResumed()) {
            progressDialog = new MaterialDialog.Builder(this)
                    .title(R.string.dialog_warning_title)
                    .content(R.string.send_with_unprocessed_items_dialog_content)
                    .cancelable(true)
                    .positiveText(R.string.dialog_continue)
                    .onPositive((dialog, which) -> {
                        // Continuing cancels every queued task, clears the adapter's pending
                        // widths and redraws the list before submitting.
                        revealCounter();
                        imagesAdapter.clearPendingWidths();
                        imagesAdapter.notifyDataSetChanged();
                        // Calls the base implementation directly, so this class's minimum-count
                        // and pending-item checks do not run again.
                        DocumentDetectorActivity.super.submitImages(false);
                    })
                    .negativeText(R.string.dialog_cancel)
                    .onNegative((dialog, which) -> {
                        // The dismiss is skipped if the activity is finishing or no longer
                        // resumed.
                        if (!isFinishing() && isActivityResumed()) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            progressDialog.show();
        }
    }

    @Override
    protected void submitImages(boolean forceKeepImage) {
        if (contourDetector != null) {
            contourDetector.disableDetection(viewHolder);
        }

        ArrayList<StoredImageModel> images = imagesAdapter.getImages();

        if (images == null || images.isEmpty()) {
            showImages(images);
        } else if (images.size() < minPictures) {
            showSnackbar(getResources().getString(R.string.min_pictures_count_not_reached, String.valueOf((minPictures))));
        } else if (imagesAdapter.getFooterCount() > 0) {
            requestStoragePermission();
        } else {
            super.submitImages(forceKeepImage);
        }
    }

    @Override
    public void onTakePictureRequested() {
        // Commits the stable contour before detection is disabled, because onPictureSaved later
        // reads it with fetchStableContour; both steps are posted to the UI thread, while the base
        // capture is called right away.
        runOnUiThread(() -> {
            contourDetector.commitStableContour(viewHolder);
            contourDetector.disableDetection(viewHolder);
        });
        super.onTakePictureRequested();
    }

    @Override
    protected void onOrientationSettled(int i) {
        super.onOrientationSettled(i);

        if (contourDetector != null) {
            contourDetector.resetDetection(viewHolder);
        }
    }

    /**
     * Drops the queue entry at that index without cancelling its task.
     */
    public void computeRotationIndex(final int index) {
        taskQueue.removeTask(index);
    }

    @Override
    public void onImagesUpdated() {
        super.onImagesUpdated();
        animateEmptyClipboardText();
        viewHolder.getDetectButton().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initPresenter() {
        presenter = new DocumentDetectorController(this, this, this);
        presenter.start(this, viewHolder);
    }

    @Override
    protected void setupClickListeners() {
        super.setupClickListeners();
        loadStoredImages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a model no queue is built, and onPause and onDestroy skip their detector and
        // queue work under the same flag.
        if (!missingModel) {
            createOrientationListener();
        }
    }

    @Override
    protected void onPause() {
        if (!missingModel) {
            createPreviewSizeProvider();
        }
        super.onPause();
    }

    @Override
    protected MediaUriUtils.LoadCallback<List<StoredImageModel>> createImageLoadCallback() {
        return new MediaUriUtils.LoadCallback<List<StoredImageModel>>() {
            @Override
            public void onLoadStart() {
                if (!isFinishing() && isActivityResumed()) {
                    progressDialog = MediaUriUtils.createProgressDialog(DocumentDetectorActivity.this);
                    progressDialog.show();
                }
            }

            @Override
            public void onLoadResult(List<StoredImageModel> results) {
                // Dismissed only if it is still showing and the activity is resumed.
                if (progressDialog != null && progressDialog.isShowing() && isActivityResumed()) {
                    progressDialog.dismiss();
                }

                // A null entry shows the invalid-URI error and is skipped, while the remaining
                // entries are still queued.
                for (StoredImageModel image : results) {
                    if (image == null) {
                        showErrorRes(R.string.content_uri_invalid);
                    } else {
                        taskQueue.addTask(image);
                        applyToggleState();
                    }
                }

                // loadingImages is cleared before startCameraIfAllowed is called.
                loadingImages = false;
                startCameraIfAllowed();
            }
        };
    }

    @Override
    protected View[] getControlViews() {
        return new View[]{
                viewHolder.getAcceptButton(),
                viewHolder.getBackButton(),
                viewHolder.getSwapCameraButton(),
                viewHolder.getFlashIcon(),
                viewHolder.getGalleryButton(),
                viewHolder.getDetectButton(),
                viewHolder.getEmptyClipboardText(),
                viewHolder.getImageCountText()
        };
    }

    @Override
    public void onDestroy() {
        // Cancels and clears every queued task before teardown, but only when a model was present.
        if (!missingModel) {
            revealCounter();
        }

        super.onDestroy();
    }

    /**
     * Cancels and clears every task in the queue; it runs on destroy and when the user continues
     * past the unprocessed-items dialog.
     */
    public void revealCounter() {
        taskQueue.cancelAll();
    }

    @Override
    public void onPictureSaved(File file) {
        taskQueue.addFileTask(file,
                contourDetector.fetchStableContour(viewHolder),
                contourDetector.fetchFrameSize(viewHolder));
        capturing = false;

        getInitialImages();
    }

    @Override
    public void onPhotoResult(Frame frame) {
        applyContourSettings(frame);
    }

    private void applyContourSettings(Frame frame) {
        if (contourDetector != null) {
            contourDetector.passFrame(frame);
        }
    }

    @Override
    protected void bindViewHolder(DocumentDetectorLayout container) {
        DocumentDetectorLayout.DocumentDetectorLayoutBuilder builder = new DocumentDetectorLayout.DocumentDetectorLayoutBuilder();

        builder.withPrimaryViews(
                findViewById(R.id.capture_button),
                findViewById(R.id.capture_image),
                findViewById(R.id.swap_camera_button),
                findViewById(R.id.toggle_flash_button),
                findViewById(R.id.gallery_button),
                findViewById(R.id.accept_button)
        );

        builder.withListViews(findViewById(R.id.image_interceptor_bottom_bar),
                findViewById(R.id.image_interceptor_images_recycler_view_container),
                findViewById(R.id.image_interceptor_images_recycler_view),
                findViewById(R.id.images_interceptor_empty_clipboard_text),
                findViewById(R.id.image_interceptor_toggle_container),
                findViewById(R.id.image_interceptor_toggle_background),
                findViewById(R.id.image_interceptor_toggle_icon),
                findViewById(R.id.image_interceptor_toggle_add_indicator_image),
                findViewById(R.id.image_interceptor_images_number_text),
                findViewById(R.id.image_interceptor_bottom_bar_helper_layout)
        );

        builder.withSnackbarContainers(
                findViewById(R.id.snackbar_container_orientation_portrait_normal),
                findViewById(R.id.snackbar_container_orientation_portrait_inverted),
                findViewById(R.id.snackbar_container_orientation_landscape_normal),
                findViewById(R.id.snackbar_container_orientation_landscape_inverted));

        builder.setCameraView(findViewById(R.id.image_interceptor_camera_view));
        builder.setFocusView(findViewById(R.id.image_interceptor_focus_view));
        builder.setSecondaryView(findViewById(R.id.image_interceptor_navigation_bar_padding));
        builder.setPermissionDeniedViews(findViewById(R.id.image_interceptor_center_permissions_denied_container),
                findViewById(R.id.image_interceptor_center_permissions_denied_button));
        builder.setBackButton(findViewById(R.id.image_interceptor_back_button));
        builder.setHidingViewsAndLoadingText(findViewById(R.id.image_interceptor_hiding_view),
                findViewById(R.id.image_interceptor_camera_initializing_hiding_view),
                findViewById(R.id.loading_intro_text));
        builder.setSnackbarHolder(findViewById(R.id.snackbar_holder));
        builder.setPreviewContainer(findViewById(R.id.image_interceptor_bottom_bar));

        builder.setContourViews(findViewById(R.id.image_interceptor_contour_drawing_view),
                findViewById(R.id.image_interceptor_contour_progress_bar),
                findViewById(R.id.modeSwitch));

        viewHolder = builder.build();
    }

    @Override
    public void addImage(StoredImageModel image) {
        super.addImage(image);
    }

    /**
     * Cancels the queued task at that index and removes its entry from the queue.
     */
    public void cancelTask(Integer pendingTaskId) {
        taskQueue.cancelTask(pendingTaskId);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof OutOfMemoryError) {
            showErrorRes(R.string.document_detection_processing_out_of_memory);
        } else {
            showErrorText(BaseErrorShowingActivity.formatError(e.getMessage()));
        }

        addImage(null);
    }

    @Override
    public String reportSceneTag() {
        return "Document Camera View";
    }

    /**
     * Builds the launch Intent for this screen; each override narrows the setter's return type so
     * chained calls stay on this builder.
     */
    public static class DocumentDetectorIntentBuilder extends ImageInterceptorActivity.IntentBuilder {

        public DocumentDetectorIntentBuilder(Context context, int mode) {
            super(context, mode);
        }

        @Override
        public Intent buildIntent() {
            // Targets this activity class and carries every option collected in the base builder's
            // bundle.
            Intent intent = new Intent(context, DocumentDetectorActivity.class);
            intent.putExtras(buildBundle());
            return intent;
        }

        @Override
        public DocumentDetectorIntentBuilder setMinPictures(int number) {
            super.setMinPictures(number);
            return this;
        }

        @Override
        public DocumentDetectorIntentBuilder setBundleSharing(boolean bundle) {
            super.setBundleSharing(bundle);
            return this;
        }

        @Override
        public DocumentDetectorIntentBuilder setModule(ModuleModel module) {
            super.setModule(module);
            return this;
        }

        @Override
        public DocumentDetectorIntentBuilder setConfigId(String configId) {
            super.setConfigId(configId);
            return this;
        }

        @Override
        public DocumentDetectorIntentBuilder setMaxPictures(int number) {
            super.setMaxPictures(number);
            return this;
        }

        @Override
        public DocumentDetectorIntentBuilder setImages(ArrayList<StoredImageModel> images) {
            super.setImages(images);
            return this;
        }

        @Override
        public DocumentDetectorIntentBuilder setDefaultFormId(String formId) {
            super.setDefaultFormId(formId);
            return this;
        }

        /**
         * Stores the flag through the base setFromDocument.
         */
        public DocumentDetectorIntentBuilder setEnabledFlag(boolean enabled) {
            super.setFromDocument(enabled);
            return this;
        }
    }
}
