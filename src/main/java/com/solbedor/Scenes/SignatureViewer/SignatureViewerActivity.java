/*
 * Lets the user draw a signature for one module, or review and remove one already stored, then
 * returns it to the caller or sends it as a form. onCreate reads the module, form id,
 * configuration id and type from the intent extras. It then builds a SignatureRepositoryImpl over
 * an ImageStorage keyed by the module id, and shows either a preview of the stored file or an
 * empty pad. The isEditing and hasSignature flags steer both the accept menu item and the back
 * key. Every exit goes through finishWithResult.
 */
package com.solbedor.Scenes.SignatureViewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.R;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Utils.Base.BaseBundleSenderActivity;
import com.solbedor.Utils.Design.CustomSignatureView;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.PicassoHolder;
import com.solbedor.Utils.ScreenUtils;
import com.solbedor.Utils.StoredImageModel;

import java.io.File;

public class SignatureViewerActivity extends BaseBundleSenderActivity implements SignatureResultListener {
    protected Toolbar toolbar;
    protected View bottomBarElevation;
    protected TextView title;
    protected RelativeLayout signatureLayout;
    protected ImageView previewImageView;
    protected CustomSignatureView signatureView;
    protected RelativeLayout clearButton;
    protected RelativeLayout removeButton;
    private boolean hasSignature;//signature present
    private boolean isEditing;//editing in progress (vs. preview)
    private SignatureRepository controller;
    private ModuleModel module;
    private String defaultFormId;
    private String confId;
    /**
     * Compared with "control" to choose the accept icon, whether location is required, and whether
     * saveSignature returns the image or sends it.
     */
    private String type;

    /**
     * Positive-button handler of the clear dialog: it discards whatever is stored for the module
     * and leaves with a null signature.
     */
    private MaterialDialog.SingleButtonCallback isPlayServicesCurrent() {
        return (dialog, which) -> {
            controller.deleteSignature();
            finishWithResult(null);
        };
    }


    /**
     * Returns the pad's drawing cropped to the band that holds the strokes.
     */
    private Bitmap hideLoadingTextView() {
        return registerMessagingCallback();
    }


    /**
     * Deliver resulting signature in intent data
     *
     * @param signature final confirmed signature to store
     */
    private void finishWithResult(StoredImageModel signature) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("signature", signature); // return null if signature was never confirmed
        bundle.putString("conid", module.id);
        data.putExtras(bundle);
        // RESULT_OK is set even when the bundle carries a null signature, so callers must check
        // the extra rather than the result code.
        setResult(Activity.RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * Crops the full pad bitmap to the rows between the lowest and highest drawn points, plus a 2
     * dp margin, and keeps the full width. Example: with a padding of 4 px, strokes from y=10 to
     * y=50 and a 100 px bitmap, top is 6 and h is 48, so rows 6 to 53 are kept. Strokes from y=2
     * to y=98 give top 0 after clamping and h 104, which is cut to 100.
     */
    private Bitmap registerMessagingCallback() {
        Bitmap signature = signatureView.getSignatureBitmap();
        int padding = ScreenUtils.dpToPx(2);
        int top = signatureView.getMinY() - padding;
        if (top < 0) {
            top = 0;
        }
        //clamp top
        if (top > signature.getHeight()) {
            top = signature.getHeight();
        }
        int h = signatureView.getMaxY() - signatureView.getMinY() + padding * 2;
        //reset height
        if (top + h > signature.getHeight()) {
            h = signature.getHeight() - top;
        }
        return Bitmap.createBitmap(signature, 0, top, signature.getWidth(), h);
    }

    /**
     * Switches to preview mode: the stored file is shown instead of the pad, and the remove button
     * replaces the clear button.
     */
    private void showPreview(File signature) {
        isEditing = false;
        loadPreview(signature);
        signatureLayout.setVisibility(View.GONE);
        previewImageView.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.GONE);
        removeButton.setVisibility(View.VISIBLE);
    }


    /**
     * Positive handler of the remove dialog: it deletes the stored signature, reports that, and
     * reopens an empty pad while staying on this screen.
     */
    private MaterialDialog.SingleButtonCallback createRemoveCallback() {
        return (dialog, which) -> {
            controller.deleteSignature();
            showDialogRes(R.string.signature_viewer_file_removed);
            showSignaturePad();
        };
    }

    private void loadPreview(File signature) {
        // Picasso loads the file asynchronously into the preview view.
        PicassoHolder.getPicasso(this)
                .load(signature)
                .into(previewImageView);
    }

    private void setupSignatureState() {
        bindSignatureListener();
        restoreSavedSignature();
    }

    private void openMainScreen() {
        Intent intent = new Intent(this, MainScreenActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so the main
        // screen starts as the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void readIntentExtras() {
        // Callers must supply these extras, because onCreate uses module.id and type without a
        // null check.
        if (getIntent().getExtras() != null) {
            module = (ModuleModel) getIntent().getExtras().getSerializable("module");
            // Keys must match those written by IntentBuilder.build exactly.
            defaultFormId = getIntent().getExtras().getString("deafultFormId");
            confId = getIntent().getExtras().getString("confId");
            type = getIntent().getExtras().getString("type");
        }
    }

    private void hideBottomBarElevationBelowLollipop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            bottomBarElevation.setVisibility(View.GONE);
        }
    }

    private void bindClearButton() {
        // Only the pad is cleared; nothing in storage is touched.
        clearButton.setOnClickListener(v -> {
            signatureView.clear();
            showDialogRes(R.string.signature_viewer_signature_cleared);
        });
    }


    private void restoreSavedSignature() {
        // A non-null file means a signature is already cached for this module, so the screen opens
        // in preview mode instead of on an empty pad.
        File f = controller.getSignatureFile();
        if (f != null) {
            showPreview(f);
        } else {
            showSignaturePad();
        }
    }

    private void bindRemoveButton() {
        removeButton.setOnClickListener(v -> showRemoveDialog());
    }


    /**
     * Enters editing mode with hasSignature false. The layout listener clears the pad once after
     * the next layout pass and removes itself first, so later layouts do not wipe a drawing in
     * progress. The older removal method is needed below Jelly Bean.
     */
    private void showSignaturePad() {
        isEditing = true;
        hasSignature = false;
        previewImageView.setVisibility(View.GONE);
        signatureLayout.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
        ViewTreeObserver vto = signatureView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        signatureView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        signatureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    signatureView.clear();
                }
            });
        }
    }

    private void bindSignatureListener() {
        // The pad reports when strokes are drawn or cleared, and hasSignature tracks this so that
        // accept and back can tell an empty pad from a signed one.
        signatureView.setOnSignedListener(new CustomSignatureView.SignedListener() {

            @Override
            public void onSigned() {
                hasSignature = true;
            }

            @Override
            public void onCleared() {
                hasSignature = false;
            }
        });

    }

    private void bindListeners() {
        bindRemoveButton();
        bindClearButton();
    }

    private void createController() {
        // ImageStorage receives module.id, and the repository lists and deletes models by that
        // same id.
        controller = new SignatureRepositoryImpl(this,
                new ImageStorage(this, null, module.id), module);

    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }


    private void showRemoveDialog() {
        // A dialog is shown only while the activity is resumed and not finishing, so it is never
        // attached to a window that is going away.
        if (isFinishing() || !isActivityResumed()) {
            return;
        }
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_warning_title)
                .content(R.string.signature_viewer_dialog_remove_content)
                .negativeText(R.string.dialog_cancel)
                .positiveText(R.string.dialog_delete)
                .onPositive(createRemoveCallback())
                .cancelable(true)
                .build();
        progressDialog.show();
    }

    /**
     * After the success dialog closes, the whole task is replaced by the main screen.
     */
    @Override
    protected void onSuccessDialogDismissed() {
        openMainScreen();
    }

    @Override
    public String getConfigurationId() {
        return confId;
    }

    private void showClearDialog() {
        if (isFinishing() || !isActivityResumed()) return;
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_warning_title)
                .content(R.string.data_clear_dialog_content)
                .positiveText(R.string.dialog_positive)
                .onPositive(isPlayServicesCurrent())
                .negativeText(R.string.dialog_cancel)
                .build();
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back follows the mode. While editing, a drawn signature asks before it is discarded, and
        // an empty pad just returns null; during a send, the stored signature is deleted and null
        // is returned without asking. In preview mode, the stored signature, or null, is returned.
        if (isEditing) {
            if (hasSignature) {
                if (!sendingInProgress){
                    showClearDialog();
                }else{
                controller.deleteSignature();
                finishWithResult(null);
                }

            } else {
                finishWithResult(null);
            }
        } else {
            StoredImageModel signature = controller.getStoredSignature();
            if (signature != null) {
                finishWithResult(signature);
            } else {
                finishWithResult(null);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_viewer);
        ButterKnife.bind(this);
        readIntentExtras();
        setupToolbar();
        hideBottomBarElevationBelowLollipop();
        createController();
        // Location is turned off only for "control"; other types keep the base class setting.
        if(type.equals("control")){
            setLocationRequired(false);
        }
        bindSignatureListener();
        setupSignatureState();
        bindListeners();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.signature_viewer_menu, menu);
        updateMenuIcon(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_accept:
                // Accept is refused while a send is running. When editing, only a signed pad is
                // saved, and it is cropped first; in preview mode, the null bitmap makes
                // saveSignature reuse the stored image. For type "control" the repository hands
                // the image back through onSignatureStored, which closes this screen; any other
                // type starts the upload.
                if (!sendingInProgress) {
                    if (isEditing) {
                        if (hasSignature) {
                            controller.saveSignature(type, "control", hideLoadingTextView());
                        } else {
                            showDialogRes(R.string.signature_viewer_not_signed);
                        }
                    } else {

                        controller.saveSignature(type, "control", null);
                    }
                } else {
                    showErrorText(getString(R.string.force_update_message));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setSendingState(boolean idle) {
        // The screen stays on while idle is false, that is, while a send is in progress.
        toolbar.setKeepScreenOn(!idle);
    }

    private void updateMenuIcon(Menu menu) {
        // done icon for controls, send icon otherwise
        if(type.equals("control")) {
            menu.findItem(R.id.menu_accept).setIcon(R.drawable.ic_done_24dp_menu);
        }else{
            menu.findItem(R.id.menu_accept).setIcon(R.drawable.ic_send_24dp_menu);
        }
    }

    /**
     * Repository callback for the path that does not upload; it closes the screen with the stored
     * image.
     */
    @Override
    public void onSignatureStored(StoredImageModel image) {
        finishWithResult(image);
    }

    @Override
    public String getFormId() {
        return defaultFormId;
    }

    @Override
    public String reportSceneTag() {
        return "Signature Screen";
    }

    /**
     * This view does not currently support loading.
     *
     * @param loading true when sending, false after loading
     */
    public void onLoadingChanged(boolean loading) {
        //do nothing
    }

    /**
     * Fluent builder for simple bundles
     */
    public static class IntentBuilder {

        private String formId;
        private String confId;
        private String controlLabel;
        private ModuleModel module;
        private String type;


        private Context context;

        public IntentBuilder(Context context, String type) {
            this.context = context;
            this.type = type;
        }


        public IntentBuilder setModule(ModuleModel module) {
            this.module = module;
            return this;
        }


        public IntentBuilder setFormId(String formId) {
            this.formId = formId;
            return this;
        }

        public IntentBuilder setConfId(String confId) {
            this.confId = confId;
            return this;
        }


        /**
         * Only non-null values are written, so an unset field is absent from the bundle and reads
         * back as null. The form id goes under "deafultFormId", the key that readIntentExtras
         * reads.
         */
        public Intent build() {
            Intent intent = new Intent(context, SignatureViewerActivity.class);
            Bundle args = new Bundle();
            if (type != null) {
                args.putString("type", type);
            }
            if (confId != null) {
                args.putString("confId", confId);
            }
            if (formId != null) {
                args.putString("deafultFormId", formId);
            }

            if (module != null) {
                args.putSerializable("module", module);
            }
            if (controlLabel != null) {
                args.putString("controlLabel", controlLabel);
            }
            intent.putExtras(args);
            return intent;
        }

        public IntentBuilder setControlLabel(String controlLabel) {
            this.controlLabel = controlLabel;
            return this;
        }
    }


}
