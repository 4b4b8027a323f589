package com.solbedor.Scenes.SignatureViewer;

import android.graphics.Bitmap;

import com.solbedor.Utils.StoredImageModel;

import java.io.File;

/**
 * Sending controller for signatures. Stores signatures to file cache
 */

public interface SignatureRepository {
    /**
     * getSignatureFile and getStoredSignature return null when nothing is stored.
     */
    File getSignatureFile();

    StoredImageModel getStoredSignature();

    void saveSignature(String type, String control, Bitmap signature);

    void deleteSignature();
}
