package com.solbedor.Scenes.SignatureViewer;

import com.solbedor.Utils.Base.RequestExecutor;
import com.solbedor.Utils.Base.ScanView;
import com.solbedor.Utils.StoredImageModel;

/**
 * Activity triggering the PNG form sending. Signals sending progress and completition.
 */

public interface SignatureResultListener extends RequestExecutor, ScanView {
    /**
     * Called with the stored image when it is handed back instead of uploaded.
     */
    void onSignatureStored(StoredImageModel image);
}
