/*
 * View-side callbacks fed by presenters and QualityPickerDialog: file size labels, progress,
 * scaling results, chosen sizes, and enabling the settings control.
 */
package com.solbedor.Scenes.ImageInterceptor;

import com.solbedor.Utils.StoredImageLists;
import com.solbedor.Utils.StoredImageModel;

import java.util.ArrayList;

public interface ScalingViewCallback {
    void showFileSize(int targetView, double size);

    void hideProgress();

    void showScalingResult(StoredImageLists result, boolean shouldSave);

    void onSizesSelected(ArrayList<StoredImageModel> images);

    void showProgress(int current);

    void setSettingsEnabled(boolean enabled);
}
