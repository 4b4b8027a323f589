// Stand-in for RoboSpice's Retrofit 2 Gson cache converter (its retrofit2 module is not served).
package com.octo.android.robospice.persistence.retrofit2.converter;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Serialises cache objects as Gson JSON in DEFAULT_CHARSET; saveObject flushes its writer but
 * leaves the stream open for the caller.
 */
public class RetrofitGsonResponseConverter implements RetrofitResponseConverter {
    private final Gson gson = new Gson();

    @Override
    public void saveObject(Object object, Class<?> clazz, OutputStream outputStream) throws IOException {
        Writer writer = new OutputStreamWriter(outputStream, DEFAULT_CHARSET);
        gson.toJson(object, clazz, writer);
        writer.flush();
    }

    @Override
    public Object restoreObject(InputStream inputStream, Class<?> clazz) {
        return gson.fromJson(new InputStreamReader(inputStream, DEFAULT_CHARSET), clazz);
    }
}
