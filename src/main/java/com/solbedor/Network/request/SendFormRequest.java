/*
 * Uploads a form submission as multipart/form-data via createBundle, blocking once without retries
 * until the ResponseModel or a failure arrives. The form carries configuration, form, storage and
 * device ids and a GPS field from CoordinateFormatter. Each output value then adds several parts
 * under its id: type, label, each attached file with the output's MIME type, and finally its
 * value. A ProgressListener set before the call is built wraps the body to report upload progress.
 */
package com.solbedor.Network.request;

import android.location.Location;

import com.solbedor.Network.CoordinateFormatter;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Network.ProgressListener;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SendFormRequest extends BlockingModelRequest<ResponseModel> {

    private final Location location;
    private final String configurationId;
    private final String formId;
    private final String deviceId;
    private final String storageId;
    private final List<OutputValueModel> outputValues;
    /**
     * Not final and read in createCall, so it must be set before the request runs to have any
     * effect.
     */
    private ProgressListener progressListener;

    public SendFormRequest(String storageId, Location location, String configurationId,
                           String formId, String deviceId,
                           List<OutputValueModel> outputValues) {
        super(ResponseModel.class);

        this.storageId = storageId;

        this.location = location;
        this.configurationId = configurationId;
        this.formId = formId;
        this.deviceId = deviceId;

        this.outputValues = outputValues;
    }

    private MultipartBody buildForm() {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();

        bodyBuilder.setType(MediaType.parse("multipart/form-data"));
        bodyBuilder.addFormDataPart("configurationID", configurationId);
        bodyBuilder.addFormDataPart("formID", formId);
        bodyBuilder.addFormDataPart("storageID", storageId);
        bodyBuilder.addFormDataPart("deviceID", deviceId);
        bodyBuilder.addFormDataPart("GPS", CoordinateFormatter.format(location));

        // Parts keep insertion order, so each output sends type, label, files, then value; e.g. an
        // output "a" with two files adds five parts named "a".
        for (int valueIndex = 0; valueIndex < outputValues.size(); ++valueIndex) {
            OutputValueModel output = outputValues.get(valueIndex);

            bodyBuilder.addFormDataPart(output.getId(), output.getType());
            bodyBuilder.addFormDataPart(output.getId(), output.getLabel());

            // An output with no files skips the file parts but still sends type, label and value.
            if (output.getFiles() != null) {
                List<File> files = output.getFiles();

                for (int fileIndex = 0; fileIndex < files.size(); ++fileIndex) {
                    File file = files.get(fileIndex);
                    // RequestBody.create with a File reads the file when the body is written, not
                    // here.
                    bodyBuilder.addFormDataPart(output.getId(),
                            file.getName(),
                            RequestBody.create(MediaType.parse(output.getMimeType()), file));
                }
            }

            bodyBuilder.addFormDataPart(output.getId(), output.getValue());
        }

        MultipartBody body = bodyBuilder.build();

        return body;

    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public retrofit2.Call<ResponseModel> createCall() {
        MultipartBody form = buildForm();
        // Without a listener the plain multipart body goes out unwrapped.
        if (progressListener == null) {
            return getService().createBundle(form);
        } else {
            RequestBody requestBody = new ProgressRequestBody(form, progressListener);
            return getService().createBundle(requestBody);
        }
    }

    @Override
    public Object getCacheKey() {
        return "send.form";
    }
}
