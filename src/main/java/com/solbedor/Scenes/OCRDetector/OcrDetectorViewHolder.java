/*
 * Holds the views of the OCR scan screen and is assembled step by step through its Builder.
 * setPreviewViews fills the camera preview container together with the icon, flash button,
 * progress bar and status text. setInfoViews fills the result container, overlay, title and info
 * text, and setScanLine and setHintText add the rest. build() hands the builder to the
 * constructor, which copies its fields into final fields. Any setter that is never called leaves
 * its view null, and callers such as the flash setup check for that.
 */
package com.solbedor.Scenes.OCRDetector;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbedor.Utils.Base.camera.CameraViewHolder;

public class OcrDetectorViewHolder extends CameraViewHolder {
	private final LinearLayout resultContainer;
	private final ProgressBar progressBar;
	private final TextView statusText;
	private final RelativeLayout overlayLayout;
	private final TextView titleView;
	private final TextView infoView;
	private final View scanLine;
	private final ImageView cameraIcon;
	private final ImageView flashButton;
	private final TextView hintText;

	public OcrDetectorViewHolder(Builder builder) {
		// super runs first so the parent reads its own fields, such as the preview container, from
		// the same builder.
		super(builder);

		resultContainer = builder.resultContainer;
		overlayLayout = builder.overlayLayout;
		titleView = builder.titleView;
		infoView = builder.infoView;
		scanLine = builder.scanLine;
		cameraIcon = builder.cameraIcon;
		flashButton = builder.flashButton;
		progressBar = builder.progressBar;
		statusText = builder.statusText;
		hintText = builder.hintText;
	}

	public LinearLayout getResultContainer() {
		return resultContainer;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public TextView getStatusText() {
		return statusText;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getHintText() {
		return hintText;
	}

	public TextView getInfoView() {
		return infoView;
	}

	public RelativeLayout getOverlayLayout() {
		return overlayLayout;
	}

	public View getScanLine() {
		return scanLine;
	}

	public ImageView getCameraIcon() {
		return cameraIcon;
	}

	public ImageView getFlashButton() {
		return flashButton;
	}

	/**
	 * The builder passes itself as the type parameter of CameraViewHolder.Builder, and its setters
	 * return this so calls can be chained.
	 */
	public static class Builder extends CameraViewHolder.Builder<Builder> {

		private ProgressBar progressBar;
		private TextView statusText;
		private RelativeLayout overlayLayout;
		private TextView titleView;
		private TextView infoView;
		private View scanLine;
		private ImageView cameraIcon;
		private ImageView flashButton;
		private LinearLayout resultContainer;
		private TextView hintText;
		private TextView view;

		public Builder setScanLine(View scanLine) {
			this.scanLine = scanLine;
			return this;
		}

		/**
		 * The view passed as descriptionView is stored as infoView, so getInfoView returns it.
		 */
		public Builder setInfoViews(LinearLayout resultContainer, RelativeLayout overlayLayout, TextView titleView, TextView descriptionView, TextView view) {
			this.resultContainer = resultContainer;
			this.overlayLayout = overlayLayout;
			this.titleView = titleView;
			this.infoView = descriptionView;
			this.view = view;
			return this;
		}

		public Builder setPreviewViews(ViewGroup previewContainer, ImageView cameraIcon, ImageView flashButton, ProgressBar progressBar, TextView statusText) {
			// previewContainer belongs to the parent builder and is read by the CameraViewHolder
			// constructor, not by this class.
			this.previewContainer = previewContainer;
			this.cameraIcon = cameraIcon;
			this.flashButton = flashButton;
			this.progressBar = progressBar;
			this.statusText = statusText;
			return this;
		}


		public Builder setHintText(TextView hintText) {
			this.hintText = hintText;
			return this;
		}

		@Override
		public OcrDetectorViewHolder build() {
			return new OcrDetectorViewHolder(this);
		}
	}
}
