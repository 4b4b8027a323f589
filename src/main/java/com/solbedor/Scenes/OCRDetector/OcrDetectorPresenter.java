/*
 * Sends recognised OCR data to the server and routes the answer back to the view. onOcrData
 * serialises the model to JSON with Gson, shows the sending dialog, and posts a request to the URL
 * that ServerUrlPrefs returns for the given default. Both listener outcomes hide the dialog first,
 * then show the list, a no-network message or an error text. Form-send failures go through
 * ResetOnErrorCallback, which keeps the base handling and then asks the view to reset.
 */
package com.solbedor.Scenes.OCRDetector;

import android.content.Context;

import com.google.gson.Gson;
import com.octo.android.robospice.exception.NoNetworkException;
import com.solbedor.Network.Model.OcrListModel;
import com.solbedor.Network.ResponseListener;
import com.solbedor.Network.request.OcrDataRequest;
import com.solbedor.Scenes.OCRDetector.ocr.model.OcrDataModel;
import com.solbedor.Utils.Base.FormSender;
import com.solbedor.Utils.ServerUrlPrefs;

public class OcrDetectorPresenter extends FormSender implements OcrDataCallback {
	private OcrDetectorView view;

	public OcrDetectorPresenter(OcrDetectorView view) {
		super(view);
		this.view = view;
	}

	@Override
	protected FormSendCallback createCallback() {
		return new ResetOnErrorCallback();
	}

	@Override
	public void onOcrData(OcrDataModel ocrData) {
		String data = new Gson().toJson(ocrData);

		view.showSendingDialog();
		// The view is cast to Context, so the OcrDetectorView implementation must also be a
		// Context; any other implementation throws ClassCastException here.
		OcrDataRequest ocrDataRequest = new OcrDataRequest(new ServerUrlPrefs((Context) view).getOcrUrl("https://ocr-api.example/api/tvr"), data);
		view.executeRetrofit(ocrDataRequest, new ResponseListener<OcrListModel>() {
			@Override
			public void onSuccess(OcrListModel ocrListModel) {
				view.hideSendingDialog();
				view.showOcrList(ocrListModel);
			}

			@Override
			public void onError(String s, Exception e) {
				view.hideSendingDialog();
				// A missing connection gets its own message, and every other failure falls back to
				// the plain error text.
				if (e instanceof NoNetworkException) {
					view.showNoNetwork(s);
				} else {
					view.showErrorText(s);
				}
			}
		});

	}

	/**
	 * Each override calls super first so FormSender's normal handling still runs, and only then
	 * calls resetOnError, for all eight failure kinds.
	 */
	private class ResetOnErrorCallback extends FormSendCallback {
		@Override
		public void onError(String errorMessage, Exception e) {
			super.onError(errorMessage, e);
			view.resetOnError();
		}

		@Override
		public void onBadRequest(String errorMessage, Exception e) {
			super.onBadRequest(errorMessage, e);
			view.resetOnError();
		}

		@Override
		public void onUnauthorized(String errorMessage, Exception e) {
			super.onUnauthorized(errorMessage, e);
			view.resetOnError();
		}

		@Override
		public void onPaymentRequired(String errorMessage, Exception e) {
			super.onPaymentRequired(errorMessage, e);
			view.resetOnError();
		}

		@Override
		public void onForbidden(String errorMessage, Exception e) {
			super.onForbidden(errorMessage, e);
			view.resetOnError();
		}

		@Override
		public void onGone(String errorMessage, Exception e) {
			super.onGone(errorMessage, e);
			view.resetOnError();
		}

		@Override
		public void onInsufficientStorage(String errorMessage, Exception e) {
			super.onInsufficientStorage(errorMessage, e);
			view.resetOnError();
		}

		@Override
		public void onStorageFailure(String errorMessage, Exception e) {
			super.onStorageFailure(errorMessage, e);
			view.resetOnError();
		}
	}
}
