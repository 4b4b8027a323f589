/*
 * Turns accepted OCR rows into JSON for the caller. onDataLoaded wraps the guid and the rows in an
 * OcrListModel and serialises only @Expose fields, keeping nulls. It passes the string to the
 * ItemTextListener. onLoadingChanged does nothing.
 */
package com.solbedor.Scenes.OCRDetector.checkocrdata;

import com.google.gson.GsonBuilder;
import com.solbedor.Network.Model.OCRModel;
import com.solbedor.Network.Model.OcrListModel;
import com.solbedor.storage.ConfigurationDatabase;

import java.util.List;

public class OcrDataSaverImpl implements OcrDataListener {

	private ItemTextListener callback;


	public OcrDataSaverImpl(ItemTextListener callback, ConfigurationDatabase database) {
		this.callback = callback;
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
	}

	@Override
	public void onDataLoaded(String guid, List<OCRModel> models) {
		OcrListModel ocrListModel = new OcrListModel(guid, models);
		String data = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create().toJson(ocrListModel);
		// Output of two characters or fewer, such as "{}" when no field is exposed, is dropped and
		// the callback is not called.
		if (data.length() > 2) {
			callback.onTextEdited(data);
		}
	}
}
