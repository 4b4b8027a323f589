/*
 * Camera presenter for the document screen. It turns off controls and error reporting, calls
 * setMaxWidth(1280), and routes photo results to the supplied PhotoResultCallback.
 */
package com.solbedor.Scenes.DocumentDetector;

import com.solbedor.Scenes.ImageInterceptor.FlashControlPresenter;
import com.solbedor.Scenes.ImageInterceptor.ImageInterceptorViewHolder;
import com.solbedor.Utils.Base.camera.CameraPresenter;

public class DocumentDetectorController extends FlashControlPresenter<ImageInterceptorViewHolder> {

    public DocumentDetectorController(CameraPresenter.PresenterCallback callback, CameraPresenter.PhotoResultCallback photoResultCallback, FlashControlPresenter.FlashListener listener) {
        super(callback, listener);
        controlsEnabled = false;
        this.photoResultCallback = photoResultCallback;
        setMaxWidth(1280);
        reportErrors = false;
    }
}
