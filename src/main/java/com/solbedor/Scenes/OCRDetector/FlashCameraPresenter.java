package com.solbedor.Scenes.OCRDetector;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.solbedor.R;
import com.solbedor.Utils.Base.camera.CameraPresenter;

import d.a.i.c_2;
import d.a.r.d_2;
import io.fotoapparat.parameter.b_2;

/**
 * Camera presenter that also drives a flash toggle button. It shows the button only when the
 * camera reports a usable flash mode.
 */
public class FlashCameraPresenter extends CameraPresenter<OcrDetectorViewHolder> {

	protected boolean flashOn;
	protected boolean flashSupported;

	public FlashCameraPresenter(PresenterCallback callback, PhotoResultCallback photoResultCallback) {
		super(callback, photoResultCallback);
		this.photoResultCallback = photoResultCallback;

		// The 1280 limit is passed to the superclass as is.
		setMaxResolution(1280);

		resumed = false;
	}

	private void setupFlashButton(ImageView flashButton) {
		if (flashButton != null) {
			// A layout without a flash button gets no listener, and binding still succeeds.
			flashButton.setOnClickListener(v -> toggleFlash(flashButton));
		}
	}

	@Override
	public void bindViews(Context context, OcrDetectorViewHolder viewHolder) {
		super.bindViews(context, viewHolder);
		setupFlashButton(viewHolder.getFlashButton());
	}

	@Override
	protected c_2.a_2 createSettings(boolean cameraActive) {
		c_2.a_2 settings = super.createSettings(cameraActive);
		// flashOn can stay true on a camera without flash. Here it is masked by flashSupported, so
		// settings never ask for the d_2.b() value there.
		boolean on = flashOn && flashSupported;
		settings.a(on ? d_2.b() : d_2.a());
		return settings;
	}

	/**
	 * Sends the opposite of the current state to the camera, then flips flashOn and the icon to
	 * match. flashSupported is not checked because the button is hidden when it is false.
	 */
	protected void toggleFlash(ImageView flashButton) {
		c_2.a_2 settings = c_2.k();
		settings.a(flashOn ? d_2.a() : d_2.b());
		camera.a(settings.a());
		if (flashOn) {
			flashButton.setImageResource(R.drawable.ic_flash_off_white_48dp);
			flashOn = false;
		} else {
			flashButton.setImageResource(R.drawable.ic_flash_on_white_48dp);
			flashOn = true;
		}
	}

	private void updateFlashIcon(d.a.f.a_2 parameters, ImageView flashButton) {
		// Refreshes flashSupported on every parameter update, so a later createSettings sees the
		// current camera.
		flashSupported = hasFlashMode(parameters);
		flashButton.setImageResource(
				flashSupported && flashOn ?
						R.drawable.ic_flash_on_white_48dp :
						R.drawable.ic_flash_off_white_48dp);
		flashButton.setVisibility(
				flashSupported ?
						View.VISIBLE :
						View.GONE);
	}

	/**
	 * True as soon as one listed mode is not a b_2.c_2. An empty list returns false.
	 */
	private boolean hasFlashMode(d.a.f.a_2 parameters) {
		for (b_2 flashMode : parameters.c()) {
			if (!(flashMode instanceof b_2.c_2)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCameraParameters(d.a.f.a_2 parameters, OcrDetectorViewHolder viewHolder) {
		super.onCameraParameters(parameters, viewHolder);

		updateFlashIcon(parameters, viewHolder.getFlashButton());
	}
}
