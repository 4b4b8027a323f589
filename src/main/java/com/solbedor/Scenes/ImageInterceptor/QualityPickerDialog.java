/*
 * Non-cancelable dialog that shows scaling progress and then lets the user pick one size for all
 * images. Callers set the total count, the StoredImageLists provider and the negative callback,
 * then call showDialog, which inflates the view. updateProgress advances the loader,
 * showProgressView swaps the loader for the size options, and showFileSize fills in the size
 * labels. After bindClickListeners, a size button, or selectSize with a tag, applies that size to
 * every image from the provider, dismisses the dialog and passes the images to the listener. A
 * checkbox toggles showInfoSnackbar and an indefinite snackbar. When the box is checked at
 * selection time, the listener's settings are disabled first.
 */
package com.solbedor.Scenes.ImageInterceptor;

import androidx.appcompat.view.ContextThemeWrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.solbedor.R;
import com.solbedor.Utils.Design.SnackbarHelper;
import com.solbedor.Utils.StoredImageLists;
import com.solbedor.Utils.StoredImageModel;

import java.util.ArrayList;
import java.util.Locale;

public class QualityPickerDialog {
    private Context context;
    private ScalingViewCallback listener;
    private MaterialDialog dialog;
    private MaterialDialog.SingleButtonCallback negativeListener;
    private ArrayList<StoredImageModel> images;
    /**
     * Defaults to 0. updateProgress divides by it, so setTotalCount must give a positive value
     * before showDialog, whose createPickerView calls updateProgress(0).
     */
    private int total = 0;
    /**
     * Field counter, incremented whenever updateProgress reaches 100; it is distinct from
     * updateProgress's current parameter.
     */
    private int current = 1;
    private StoredImageLists sizeProvider;

    private View pickerProgresser;
    private View pickerContent;
    private ProgressBar progressBar;
    private TextView infoText;
    private CheckBox doNotShowBox;
    /**
     * True until the checkbox is checked; applySize reads it to decide whether to disable
     * settings.
     */
    private boolean showInfoSnackbar = true;
    private Snackbar snackbar;
    private View smallButton;
    private View mediumButton;
    private View largeButton;
    private View actualButton;
    private TextView descriptionText;
    private TextView smallSizeText;
    private TextView mediumSizeText;
    private TextView largeSizeText;
    private TextView actualSizeText;

    public QualityPickerDialog(Context context, ScalingViewCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The context must be an Activity for the cast. LENGTH_INDEFINITE replaces the short duration,
     * so the snackbar stays until the box is unchecked. It is shown inside pickerContent, so
     * createPickerView must have run.
     */
    private void showSnackbar(int message) {
        snackbar = SnackbarHelper.createShort((Activity) context, context.getString(message));
        snackbar.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE);
        SnackbarManager.show(snackbar, (ViewGroup) pickerContent);
    }

    private View createPickerView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_quality_picker, null);
        pickerProgresser = view.findViewById(R.id.pickerProgresser);
        pickerContent = view.findViewById(R.id.pickerContent);
        smallButton = view.findViewById(R.id.smallImages);
        mediumButton = view.findViewById(R.id.mediumImages);
        largeButton = view.findViewById(R.id.largeImages);
        actualButton = view.findViewById(R.id.actualImages);
        progressBar = view.findViewById(R.id.pickerLoader);
        infoText = view.findViewById(R.id.pickerInfo);
        descriptionText = view.findViewById(R.id.dialogDescription);
        smallSizeText = view.findViewById(R.id.smallFilesSize);
        mediumSizeText = view.findViewById(R.id.mediumFilesSize);
        largeSizeText = view.findViewById(R.id.largeFilesSize);
        actualSizeText = view.findViewById(R.id.actualFilesSize);
        doNotShowBox = view.findViewById(R.id.doNotShowBox);
        // Until this point infoText and progressBar are null and updateProgress does nothing; this
        // call shows 0 of total and an empty bar.
        updateProgress(0);

        return view;
    }

    private CompoundButton.OnCheckedChangeListener createSettingsListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With a null listener the checkbox changes nothing.
                if (listener != null) {
                    if (isChecked) {
                        showInfoSnackbar = false;
                        showSnackbar(R.string.dialog_quality_settings_info);
                    } else {
                        showInfoSnackbar = true;
                        // Dismisses the snackbar created when the box was checked.
                        snackbar.dismiss();
                    }
                }
            }
        };
    }

    /**
     * Needs setScalingJob and createPickerView first. The image list is fetched here, while
     * selectSize fetches it again on each call.
     */
    public void bindClickListeners() {
        images = sizeProvider.getFourthImages();
        smallButton.setOnClickListener(createSizeClickListener(ImageSize.SMALL));
        mediumButton.setOnClickListener(createSizeClickListener(ImageSize.MEDIUM));
        largeButton.setOnClickListener(createSizeClickListener(ImageSize.LARGE));
        actualButton.setOnClickListener(createSizeClickListener(ImageSize.ORIGINAL));
        doNotShowBox.setOnCheckedChangeListener(createSettingsListener());
    }

    @SuppressLint("RestrictedApi")
    public void showDialog() {
        // negativeListener is read while building, so set it before this call. cancelable(false)
        // leaves the negative button and a size choice as the ways to close the dialog.
        dialog = new MaterialDialog.Builder(new ContextThemeWrapper(context, R.style.DialogSlideAnim))
                .title(context.getResources().getString(R.string.dialog_quality_picker_title))
                .customView(createPickerView(), false)
                .negativeText(context.getResources().getString(R.string.dialog_cancel))
                .onNegative(negativeListener)
                .cancelable(false)
                .build();

        dialog.show();
    }

    public void showProgressView() {
        pickerProgresser.setVisibility(View.GONE);
        pickerContent.setVisibility(View.VISIBLE);
    }

    public void selectSize(String buttonTag) {
        images = sizeProvider.getFourthImages();
        // The tag is upper-cased with Locale.ROOT so locale case rules cannot change it, e.g.
        // "medium" becomes MEDIUM; a tag matching no constant makes valueOf throw
        // IllegalArgumentException.
        applySize(ImageSize.valueOf(buttonTag.toUpperCase(Locale.ROOT)));
    }

    private void applySize(ImageSize size) {
        // With a null listener nothing happens and the dialog stays open; otherwise dialog must
        // already exist from showDialog.
        if (listener != null) {
            // Disabling settings happens before the sizes are written and before the dialog
            // closes.
            if (!showInfoSnackbar) listener.setSettingsEnabled(false);
            for (StoredImageModel image : images) {
                image.setSize(size);
            }
            dialog.dismiss();
            listener.onSizesSelected(images);
        }
    }

    private View.OnClickListener createSizeClickListener(ImageSize size) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySize(size);
            }
        };
    }

    public void updateProgress(int current) {
        if (infoText != null && progressBar != null) {
            // Integer percentage: current 3 of total 4 gives 300/4 = 75, and current 4 gives 100.
            int progress = current * 100 / total;
            String message = String.format(context.getResources().getString(R.string.dialog_quality_progress_info), "" + current, "" + total);
            infoText.setText(message);
            progressBar.setProgress(progress);
            // Increments the field, not the parameter that shadows it.
            if (progress == 100) this.current++;
        }
    }

    /**
     * targetView is a view id; ids other than the five listed are ignored.
     */
    public void showFileSize(int targetView, double size) {
        switch (targetView) {
            case R.id.smallFilesSize:
                formatSizeText(smallSizeText, size);
                break;
            case R.id.mediumFilesSize:
                formatSizeText(mediumSizeText, size);
                break;
            case R.id.largeFilesSize:
                formatSizeText(largeSizeText, size);
                break;
            case R.id.actualFilesSize:
                formatSizeText(actualSizeText, size);
                break;
            case R.id.dialogDescription:
                formatSizeText(descriptionText, size);
                break;
        }
    }

    private void formatSizeText(TextView target, double size) {
        // size is in bytes; values above 1024 KB switch to MB. For example, 3145728 bytes gives
        // 3072 KB and then "3.00 MB", and 512000 bytes gives "500.00 KB". %.2f uses the default
        // locale's decimal separator.
        double kilobytes = (size / 1024);
        String formattedSize = "";
        if (kilobytes > 1024) {
            double megaBytes = kilobytes / 1024;
            formattedSize = String.format("%.2f", megaBytes) + " MB";
        } else {
            formattedSize = String.format("%.2f", kilobytes) + " KB";
        }
        // The description gets a full sentence from a string resource; the other labels show the
        // size in parentheses, e.g. "(3.00 MB)".
        if (target.getId() == R.id.dialogDescription) {
            target.setText(String.format(context.getResources().getString(R.string.dialog_quality_picker_info), formattedSize));
        } else {
            target.setText(String.format("(%s)", formattedSize));
        }
    }

    public QualityPickerDialog setNegativeListener(MaterialDialog.SingleButtonCallback negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    public QualityPickerDialog setTotalCount(int total) {
        this.total = total;
        return this;
    }

    public void setScalingJob(StoredImageLists sizesProvider) {
        this.sizeProvider = sizesProvider;
    }

    public void dismissDialog() {
        // Safe to call before showDialog.
        if (dialog != null) dialog.dismiss();
    }
}
