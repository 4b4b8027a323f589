/*
 * Lets the user turn an image in 90-degree steps and adjust a document contour, then passes the
 * image, contour, rotation and parent path to a CropPresenter and returns the processed image as
 * the activity result. onCreate reads the intent extras, builds the presenter from them, wires the
 * buttons and loads the image. When the image was itself produced by a crop or binarization,
 * loadImage reopens the parent image with its stored rotation and contour. OpenCV is initialised
 * on every resume, and the accept action runs only once that has set opencvLoaded. The presenter
 * reports back through the CropView methods, which close the progress dialog, unlock the screen
 * and either finish with a result or show an error.
 */
package com.solbedor.Scenes.Crop;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.solbedor.R;
import com.solbedor.Scenes.DocumentDetector.Utils.DocumentUtils;
import com.solbedor.Utils.Base.BaseErrorShowingActivity;
import com.solbedor.Utils.Base.BaseGoogleAnalyticsActivity;
import com.solbedor.Utils.Design.ConfirmDialog;
import com.solbedor.Utils.Design.StrictCropView;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.PicassoHolder;
import com.solbedor.Utils.ScreenUtils;
import com.solbedor.Utils.StoredImageModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Point;

public class CropActivity extends BaseGoogleAnalyticsActivity implements CropView {
    protected Toolbar toolbar;
    protected StrictCropView cropView;
    protected View rotateRightBtn;
    protected View rotateLeftBtn;
    protected View contourModeBtn;
    protected ImageView contourModeImageView;

    /**
     * Current rotation in degrees; rotate keeps it within 0 to 359, it is saved under "rot" across
     * recreation, and it is passed to the presenter on accept.
     */
    private int rotation;
    /**
     * Set only when a cropped or binarized image is reopened, to its stored parent path; otherwise
     * it stays null when handed to the presenter.
     */
    private String parentPath;
    /**
     * Null when the launcher gave no position, and then the result carries no resImgPos.
     */
    private Integer imagePosition;
    private StoredImageModel image;
    private String controlId;
    private boolean binarize;
    private String configId;
    private String formId;
    private MaterialDialog progressDialog;
    private MaterialDialog errorDialog;
    /**
     * Holds the ConfirmDialog opened by the back key during processing; cancelDetectionTask
     * dismisses it and clears it.
     */
    private ConfirmDialog detectionTask;

    private CropPresenter presenter;

    /**
     * Contour restored from a derived image's properties; it is null for a fresh image, so
     * toggleContourMode can then only clear the custom contour.
     */
    private Point[] contour;
    private boolean opencvLoaded;
    /**
     * Two tag values for contourMode, only ever compared with each other for equality.
     */
    private static final int MODE_DETECTION = 45;
    private static final int MODE_FULL = 54;
    private int contourMode = MODE_DETECTION;

    /**
     * Runs either at once from onResume when the bundled OpenCV loads, or later from the async
     * loader; opencvLoaded becomes true only after the extra native library also loads.
     */
    private BaseLoaderCallback openCvCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    try {
                        System.loadLibrary("psp-native");
                        opencvLoaded = true;
                    } catch (UnsatisfiedLinkError e) {
                        // A missing native library is passed to the base callback as an init
                        // failure, and opencvLoaded stays false.
                        super.onManagerConnected(LoaderCallbackInterface.INIT_FAILED);
                    }
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

    /**
     * Turned off for the length of each rotation animation, so a second tap cannot start an
     * overlapping rotationBy.
     */
    private void setRotateButtonsEnabled(boolean enabled) {
        rotateRightBtn.setEnabled(enabled);
        rotateRightBtn.setClickable(enabled);
        rotateLeftBtn.setEnabled(enabled);
        rotateLeftBtn.setClickable(enabled);
    }

    /**
     * Keeps rotation within 0..359 while the view animates by the raw step. From 0, rotate(-90)
     * gives -90 and then 270; from 270, rotate(90) gives 360 and then 0.
     */
    private void rotate(int degree) {
        rotation += degree;
        if (rotation < 0)
            rotation += 360;
        else if (rotation >= 360)
            rotation = rotation % 360;

        cropView.animate().rotationBy(degree).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                setRotateButtonsEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setRotateButtonsEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).setInterpolator(new LinearInterpolator()).start();
    }

    /**
     * Does nothing while the activity is finishing or not resumed, and onDestroy then closes the
     * dialog. It also closes any open cancel confirmation so that it cannot outlive the progress
     * dialog.
     */
    private void dismissProgress() {
        if (isFinishing() || !isActivityResumed())
            return;

        cancelDetectionTask();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void setupListeners() {
        contourModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleContourMode();
            }
        });
        rotateLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate(-90);
            }
        });
        rotateRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate(90);
            }
        });
    }

    /**
     * For a derived image (type cropped-image or binarized-document) it loads the parent file with
     * the stored rotation, size and contour. Any other image, or one without properties, is loaded
     * from its own path with its EXIF rotation.
     */
    private void loadImage() {
        int width;
        int height;
        String path;
        int exifRotation = 0;

        if (image.getProperties() != null) {
            switch (image.getProperties().get("type").toString()) {
                case "cropped-image":
                case "binarized-document":
                    // reopen the parent image with the saved rotation and contour
                    rotation = (int) ((double) image.getProperties().get("rotation"));
                    parentPath = image.getProperties().get("parent").toString();
                    path = parentPath;
                    // Numeric properties come back as Double, so they are unboxed as double before
                    // being narrowed to int.
                    width = (int) ((double) image.getProperties().get("parentWidth"));
                    height = (int) ((double) image.getProperties().get("parentHeight"));
                    contour = DocumentUtils.toPoints((List) image.getProperties().get("contour"));
                    break;
                default:
                    path = image.getPath();
                    width = image.getWidth();
                    height = image.getHeight();
                    // An EXIF value of -1 keeps the current rotation. Only the non-derived
                    // branches record exifRotation, so Picasso never rotates a reopened parent
                    // image.
                    rotation = image.getExifRotation() == -1 ? rotation : image.getExifRotation();
                    exifRotation = rotation;
                    break;
            }
        } else {
            path = image.getPath();
            width = image.getWidth();
            height = image.getHeight();
            rotation = image.getExifRotation() == -1 ? rotation : image.getExifRotation();
            exifRotation = rotation;
        }

        try {
            // The view itself is rotated, which turns the crop overlay with the image; a rotation
            // of 0 skips the call.
            if (rotation != 0) {
                cropView.setRotation(rotation);
            }

            cropView.setImageSize(width, height);
            cropView.setICropViewListener(this);

            // A null size means the longer image edge is already below the shorter screen edge,
            // and the image loads without resizing.
            int[] size = calculateSize(width, height);
            RequestCreator load = PicassoHolder.getPicasso(this).load(path);

            if (size != null) {
                cropView.setPreviewSize(size[0], size[1]);
                load.resize(size[0], size[1]);
            }

            // The bitmap is turned back by 360 - exifRotation while the view carries exifRotation:
            // for EXIF 90, Picasso rotates by 270 and the view by 90.
            if (exifRotation != 0) {
                load.rotate(360 - exifRotation);
            }

            // Only a successful load makes the view visible and fades it to full alpha; a failure
            // shows an error instead.
            load.into(cropView, new Callback() {
                @Override
                public void onSuccess() {
                    cropView.setVisibility(View.VISIBLE);
                    cropView.animate().alpha(1f).setDuration(350).start();
                }

                @Override
                public void onError(Exception e) {
                    showErrorRes(R.string.image_load_error);
                }
            });

            // A stored contour switches the mode to MODE_FULL and is applied at once, so a
            // reopened crop shows its earlier selection.
            if (contour != null) {
                contourMode = MODE_FULL;
                cropView.setCustomContour(contour);
            }
        } catch (OutOfMemoryError e) {
            showOutOfMemoryDialog();

            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Extras that are missing fall back to null, false or -1.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            image = extras.getParcelable("img");

            controlId = extras.getString("controlId", null);
            binarize = extras.getBoolean("binarize", false);

            configId = extras.getString("configId", null);
            formId = extras.getString("formId", null);

            // -1 is the default for "not supplied", because IntentBuilder leaves imgPos out when
            // no position was set; it becomes null so that returnResult skips resImgPos.
            imagePosition = extras.getInt("imgPos", -1);
            if (imagePosition == -1) {
                imagePosition = null;
            }
        }
    }

    /**
     * The dialog can't be cancelled, so its only way out is the positive button, which finishes
     * the activity.
     */
    private void showOutOfMemoryDialog() {
        if (!isFinishing() && isActivityResumed()) {
            errorDialog = new MaterialDialog.Builder(this)
                    .title(R.string.error_title)
                    .content(getResources().getString(R.string.crop_out_of_memory_content))
                    .cancelable(false)
                    .positiveText(R.string.dialog_positive)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (!isFinishing() && isActivityResumed()) {
                                dialog.dismiss();

                                finish();
                            }
                        }
                    }).build();
            errorDialog.show();
        }
    }

    /**
     * Sets RESULT_OK with the processed image under resImg and, when known, the original position
     * under resImgPos. It then finishes without a transition animation.
     */
    private void returnResult(StoredImageModel img) {
        Intent data = new Intent();
        Bundle extras = new Bundle();

        extras.putParcelable("resImg", img);

        if (imagePosition != null) {
            extras.putInt("resImgPos", imagePosition);
        }

        data.putExtras(extras);

        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Shows an indeterminate dialog that can't be cancelled; the back key is intercepted instead
     * of closing it.
     */
    private void showProgressDialog() {
        if (isFinishing() || !isActivityResumed())
            return;

        progressDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .content(R.string.in_progress)
                .progress(true, 0)
                .cancelable(false)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent ev) {
                        // Back is consumed on both key down and key up, so the dialog never closes
                        // on its own. Only the up event opens the confirmation, whose confirm asks
                        // the presenter to cancel.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (ev.getAction() == KeyEvent.ACTION_UP) {
                                if (!isFinishing() && isActivityResumed()) {
                                    detectionTask = new ConfirmDialog(CropActivity.this, new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            presenter.cancelDetection();
                                        }
                                    });
                                    detectionTask.show();
                                }
                            }

                            return true;
                        }

                        return false;
                    }
                }).build();
        progressDialog.show();
    }

    /**
     * Three cases. Detection mode with a stored contour applies it and switches to full mode.
     * Detection mode without one only clears the custom contour and keeps the mode. Full mode
     * clears the contour and returns to detection mode.
     */
    private void toggleContourMode() {
        if (contourMode == MODE_DETECTION && contour != null) {
            cropView.setCustomContour(contour);
            contourMode = MODE_FULL;
            contourModeImageView.setImageResource(R.drawable.fullscreen);
        } else if (contourMode == MODE_DETECTION) {
            cropView.clearCustomContour();
        } else {
            cropView.clearCustomContour();
            contourMode = MODE_DETECTION;
            contourModeImageView.setImageResource(R.drawable.fullscreen_exit);
        }
    }

    @Override
    public void showCancelFailed() {
        Toast.makeText(this, R.string.request_cancelled_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        showProgressDialog();
        setScreenLocked(false);
    }

    protected void cancelDetectionTask() {
        if (detectionTask != null && detectionTask.isShowing()) {
            detectionTask.dismiss();
            detectionTask = null;
        }
    }

    /**
     * true calls unlockScreen and false calls lockScreen; every detection outcome passes true,
     * which undoes the lock set by showProgress.
     */
    public void setScreenLocked(boolean disable) {
        if (disable)
            ScreenUtils.unlockScreen(this);
        else
            ScreenUtils.lockScreen(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // bind views
        ButterKnife.bind(this);
        // setup toolbar
        setupToolbar();
        // parse extras
        readIntentExtras();
        // setup presenter
        presenter = new CropPresenterImpl(this, new ImageStorage(this, null, controlId), new FileSaver(this, configId, formId, controlId), binarize);
        // setup views click listeners, etc
        setupListeners();
        // load image
        loadImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crop_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        cancelDetectionTask();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Accept needs the bound crop view and a loaded OpenCV; it sends the view's current
            // contour and the rotation to the presenter. Every case then returns the superclass
            // result.
            case R.id.accept:
                if (cropView != null) {
                    if (opencvLoaded) {
                        presenter.startDetection(image, cropView.getContour(), rotation, parentPath);
                    } else {
                        showErrorRes(R.string.something_went_wrong_try_again);
                    }
                } else {
                    showErrorRes(R.string.something_went_wrong);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, where loadImage already set rotation, so the view is re-rotated
        // only when the saved value differs, for example after the user turned the image before
        // recreation.
        int savedRot = savedInstanceState.getInt("rot", rotation);
        if (rotation != savedRot) {
            rotation = savedRot;
            cropView.setRotation(rotation);
        }

        // Shows the progress dialog again if it was showing when state was saved.
        if (savedInstanceState.getBoolean("task_in_progress", false)) {
            showProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // init OpenCV
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync("4.0.1", this, openCvCallback);
        } else {
            openCvCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("rot", rotation);

        // Records whether processing was under way, so onRestoreInstanceState can show the
        // progress dialog again.
        outState.putBoolean("task_in_progress", progressDialog != null && progressDialog.isShowing());
    }

    @Override
    public void onDetectionCancelled() {
        setScreenLocked(true);
        dismissProgress();
        showDialogRes(R.string.request_cancelled);
    }

    @Override
    public void onOutOfMemory() {
        // Hides the crop view and shows the out-of-memory dialog only if none is already up, so
        // repeated reports give a single dialog.
        cropView.setAlpha(0f);
        if (errorDialog == null || !errorDialog.isShowing()) {
            showOutOfMemoryDialog();
        }
    }

    @Override
    public void onDetectionSuccess(StoredImageModel result) {
        setScreenLocked(true);
        dismissProgress();

        // Removes the source image's entry, keyed by its last path segment, from Picasso's memory
        // cache, so the next load of that key reads it afresh.
        PicassoHolder.getMemoryCache(this).remove(ImageStorage.lastPathSegment(image.getPath()));

        returnResult(result);
    }

    @Override
    public void onDetectionError(Throwable e) {
        setScreenLocked(true);
        dismissProgress();

        // OutOfMemoryError arrives as a Throwable and gets its own message; any other error shows
        // its formatted message.
        if (e instanceof OutOfMemoryError) {
            showErrorRes(R.string.document_detection_processing_out_of_memory);
        } else {
            showErrorText(BaseErrorShowingActivity.formatError(e.getMessage()));
        }
    }

    // scales the longer edge down to the shorter screen edge, keeping the aspect ratio
    private int[] calculateSize(int width, int height) {
        // On a 1080x1920 screen, 4000x3000 gives ratio 0.75 and [1080, 810], 3000x4000 gives [810,
        // 1080], and 800x600 returns null. A square image takes the height branch.
        int[] screenSize = ScreenUtils.getScreenSize((Context) this);
        int screenMinEdge = screenSize[0] < screenSize[1] ? screenSize[0] : screenSize[1];

        if (width > height) {
            if (width < screenMinEdge) {
                return null;
            }

            double ratio = (double) height / width;
            return new int[] {
                    screenMinEdge,
                    (int) (screenMinEdge * ratio)
            };
        } else {
            if (height < screenMinEdge) {
                return null;
            }

            double ratio = (double) width / height;
            return new int[] {
                    (int) (screenMinEdge * ratio),
                    screenMinEdge
            };
        }
    }

    @Override
    public String reportSceneTag() {
        return "Crop View";
    }

    /**
     * Builds the launch intent for this activity from a context and a required image.
     */
    public static class IntentBuilder {
        private final StoredImageModel image;
        private final Context context;
        private String controlId;
        private String formId;
        private Integer imagePosition;
        private Boolean binarize;
        private String configId;

        public IntentBuilder(Context context, StoredImageModel image) {
            this.context = context;
            this.image = image;
        }

        public IntentBuilder setBinarize(Boolean binarize) {
            this.binarize = binarize;
            return this;
        }

        public IntentBuilder setControlId(String controlId) {
            this.controlId = controlId;
            return this;
        }

        public IntentBuilder setFormId(String formId) {
            this.formId = formId;
            return this;
        }

        public IntentBuilder setImagePosition(Integer imgPosition) {
            this.imagePosition = imgPosition;
            return this;
        }

        public IntentBuilder setConfigId(String configId) {
            this.configId = configId;
            return this;
        }

        /**
         * Only the optional values that were set go into the bundle, so readIntentExtras uses its
         * defaults for the rest.
         */
        public Intent build() {
            Intent intent = new Intent(context, CropActivity.class);
            Bundle bundle = new Bundle();

            bundle.putParcelable("img", image);

            if (binarize != null) {
                bundle.putBoolean("binarize", binarize);
            }

            if (controlId != null) {
                bundle.putString("controlId", controlId);
            }

            if (imagePosition != null) {
                bundle.putInt("imgPos", imagePosition);
            }

            if (configId != null) {
                bundle.putString("configId", configId);
            }

            if (formId != null) {
                bundle.putString("formId", formId);
            }

            intent.putExtras(bundle);
            return intent;
        }
    }
}
