/*
 * Adds a torch toggle on top of the shared camera presenter. The constructor caps the width at
 * 1280, and start wires the flash button once the view holder is known. Two flags drive the
 * behaviour. flashSupported is refreshed each time capabilities are applied, and it also decides
 * whether the button is shown. flashOn flips on every click, and each click pushes a torch or off
 * update straight to the camera device. buildParameters reads both flags, so a configuration
 * rebuilt later keeps the torch in step with the icon.
 */
package com.solbedor.Scenes.OCRDetector;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.solbedor.R;
import com.solbedor.Utils.Base.camera.CameraPresenter;

import io.fotoapparat.capability.Capabilities;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.selector.FlashSelectorsKt;

public class FlashCameraPresenter extends CameraPresenter<OcrDetectorViewHolder> {

	protected boolean flashOn;
	protected boolean flashSupported;

	public FlashCameraPresenter(PresenterCallback callback, PhotoResultCallback photoResultCallback) {
		super(callback, photoResultCallback);
		this.photoResultCallback = photoResultCallback;

		setMaxWidth(1280);

		forceResolutionUpdate = false;
	}

	private void setupFlashButton(ImageView flashButton) {
		// The holder may have no flash button, in which case no click handler is attached and
		// toggleFlash is never reached from the UI.
		if (flashButton != null) {
			flashButton.setOnClickListener(v -> toggleFlash(flashButton));
		}
	}

	@Override
	public void start(Context context, OcrDetectorViewHolder viewHolder) {
		super.start(context, viewHolder);
		setupFlashButton(viewHolder.getFlashButton());
	}

	@Override
	protected UpdateConfiguration.Builder buildParameters(boolean cameraActive) {
		UpdateConfiguration.Builder settings = super.buildParameters(cameraActive);
		// flashOn can stay true on a camera without flash. Here it is masked by flashSupported, so
		// settings never ask for the torch there.
		boolean on = flashOn && flashSupported;
		settings.flash(on ? FlashSelectorsKt.torch() : FlashSelectorsKt.off());
		return settings;
	}

	protected void toggleFlash(ImageView flashButton) {
		UpdateConfiguration.Builder settings = UpdateConfiguration.builder();
		// The selector is picked from the old flashOn value, because the flag only flips below,
		// after the update has been sent: off becomes torch, and torch becomes off.
		settings.flash(flashOn ? FlashSelectorsKt.off() : FlashSelectorsKt.torch());
		cameraDevice.updateConfiguration(settings.build());
		if (flashOn) {
			flashButton.setImageResource(R.drawable.ic_flash_off_white_48dp);
			flashOn = false;
		} else {
			flashButton.setImageResource(R.drawable.ic_flash_on_white_48dp);
			flashOn = true;
		}
	}

	private void updateFlashIcon(Capabilities parameters, ImageView flashButton) {
		// flashSupported is stored before the null check, so buildParameters sees the current
		// capability even on a screen without a flash button.
		flashSupported = hasFlashMode(parameters);
		if (flashButton == null) {
			return;
		}
		// The on icon needs both flags, so a stale flashOn left over from another camera still
		// shows the off icon.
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
	 * True as soon as one listed mode is not a Flash.Off. An empty list returns false.
	 */
	private boolean hasFlashMode(Capabilities parameters) {
		for (Flash flashMode : parameters.getFlashModes()) {
			if (!(flashMode instanceof Flash.Off)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCapabilitiesApplied(Capabilities parameters, OcrDetectorViewHolder viewHolder) {
		super.onCapabilitiesApplied(parameters, viewHolder);

		updateFlashIcon(parameters, viewHolder.getFlashButton());
	}
}
