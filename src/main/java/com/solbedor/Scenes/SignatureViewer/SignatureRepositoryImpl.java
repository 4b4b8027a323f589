/*
 * Keeps one signature image per module in an ImageStorage. Depending on the type passed in, it
 * either hands the image straight back to the listener or uploads it as a form through the
 * FormSender base class. The first stored model for the module id counts as the current signature
 * for reading, deleting and sending. After a successful upload, the callback created here deletes
 * that stored image, so a sent signature does not stay in the cache.
 */
package com.solbedor.Scenes.SignatureViewer;

import android.graphics.Bitmap;

import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Utils.Base.FormSender;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.StoredImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sending controller for signatures. Stores signatures to file cache
 */

public class SignatureRepositoryImpl extends FormSender implements SignatureRepository {

    private ImageStorage store;
    private ModuleModel module;
    private SignatureResultListener activity;

    /**
     * Create a new sending controller
     *
     * @param activity sending activity
     */
    public SignatureRepositoryImpl(SignatureResultListener activity, ImageStorage store, ModuleModel module) {
        super(activity);
        this.activity = activity;
        this.store = store;
        this.module = module;
    }


    /**
     * Wraps the one image file in a single output value that carries the module's id, type and
     * label; that one-element list is what sendForm receives.
     */
    private List<OutputValueModel> buildOutputs(StoredImageModel image) {
        List<OutputValueModel> list = new ArrayList<>();
        List<File> pngFiles = new ArrayList<>();
        pngFiles.add(toFile(image));
        list.add(new OutputValueModel(module.id, module.type, module.label, pngFiles, "image/jpeg"));
        return list;
    }

    private void submitOutputs(StoredImageModel image) {
        List<OutputValueModel> outputs = buildOutputs(image);
        sendForm(outputs);
    }

    @Override
    public File getSignatureFile() {
        StoredImageModel img = getStoredSignature();
        if (img != null) {
            return toFile(img);
        }

        return null;
    }

    @Override
    public StoredImageModel getStoredSignature() {
        // Returns only the first model listed for this module id, or null when the storage has
        // none for it.
        ArrayList<StoredImageModel> images = store.listModels(module.id);
        if (images.size() != 0) {
            return images.get(0);
        } else {
            return null;
        }
    }

    @Override
    protected FormSendCallback createCallback() {
        return new SubmitResponseListener();
    }

    @Override
    public void deleteSignature() {
        StoredImageModel img = getStoredSignature();
        if (img != null) {
            store.deleteModel(img);
        }
    }

    @Override
    public void saveSignature(String type ,String control,    Bitmap signatureBitmap) {
        StoredImageModel image;
        // A null bitmap means there is no new drawing, so the signature already stored is reused;
        // that may be null as well.
        if(signatureBitmap==null) {
            image = getStoredSignature();
        } else{
             image = store.storeBitmap(signatureBitmap, Bitmap.CompressFormat.PNG);
        }

        // When type equals control, or there is no image, the image is handed back without
        // sending; otherwise it is uploaded as a form.
        if (type.equals(control) || image == null) {
            activity.onSignatureStored(image);
        } else {
            submitOutputs(image);
        }
    }

    private File toFile(StoredImageModel image) {
        String file = image.getPath();
        return new File(ImageStorage.stripFileScheme(file));
    }

    protected class SubmitResponseListener extends FormSender.FormSendCallback {
        protected SubmitResponseListener() {
            super();
        }

        @Override
        public void onSuccess(ResponseModel result) {
            // The base handling runs first; only then is the stored signature looked up again and
            // removed, so deletion happens only on this success path.
            super.onSuccess(result);
            StoredImageModel img = getStoredSignature();
            if (img != null) {
                store.deleteModel(img);
            }
        }
    }
}
