/*
 * Downloads an image through downloadByUrl and decodes it into a Bitmap. Retries are disabled; a
 * non-2xx reply closes the error body and raises an IOException naming the status code.
 */
package com.solbedor.Network.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.octo.android.robospice.request.retrofit2.RetrofitSpiceRequest;
import com.solbedor.Network.SolbeDorApi;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class BitmapRequest extends RetrofitSpiceRequest<Bitmap, SolbeDorApi> {
    private final String imageId;

    public BitmapRequest(String imageId) {
        super(Bitmap.class, SolbeDorApi.class);

        this.imageId = imageId;
        // A null retry policy makes RoboSpice try the request only once.
        this.setRetryPolicy(null);
    }

    @Override
    public Bitmap loadDataFromNetwork() throws IOException {
        retrofit2.Call<ResponseBody> callBase64 = getService().downloadByUrl(imageId);

        Response<ResponseBody> response = callBase64.execute();

        if (!response.isSuccessful()) {
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                errorBody.close();
            }
            // Example: a 404 reply throws IOException("HTTP 404").
            throw new IOException("HTTP " + response.code());
        }

        ResponseBody responseBody = response.body();

        try {
            // decodeStream returns null when the bytes are not a decodable image; the finally
            // block closes the body either way.
            return BitmapFactory.decodeStream(responseBody.byteStream());
        } finally {
            responseBody.close();
        }
    }
}
