/*
 * OkHttp interceptor that folds the HTTP status into a JSON body. For a response not marked as XML
 * or PNG, it parses the body as a JSON object and adds statusCode and statusMessage fields. It
 * then replaces the response with one whose code is 239, which ModelRequest and
 * BlockingModelRequest read as "take the real status from the body". If the body cannot be read or
 * is not a JSON object, the response passes through unchanged.
 */
package com.solbedor.Network.Response;

import java.io.IOException;
import java.util.List;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusJsonInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (shouldWrap(response.headers())) {
            ResponseBody wrapped = wrapJsonBody(response);
            if (wrapped != null) {
                // 239 marks a response whose JSON body carries the original status
                Response.Builder builder = response.newBuilder();
                builder.body(wrapped);
                builder.code(239);
                response = builder.build();
            }
        }
        return response;
    }

    private ResponseBody wrapJsonBody(Response response) {
        String body = "";

        ResponseBody originalBody = response.body();
        if (originalBody != null) {
            try {
                // peekBody copies the whole body without consuming the original stream, so on
                // failure the untouched response can still be returned.
                body = response.peekBody(Long.MAX_VALUE).string();
            } catch (IOException error) {
                return null;
            }
        }

        // An empty body becomes "{}", so the status fields can still be added.
        if (body.length() == 0) {
            body = "{}";
        }

        try {
            // A JSON array or plain text throws JSONException here, so wrapJsonBody returns null
            // and the original response is kept.
            JSONObject bodyObject = new JSONObject(body);
            bodyObject.put("statusCode", response.code());
            bodyObject.put("statusMessage", response.message());
            MediaType contentType = response.body().contentType();
            if (contentType == null) {
                contentType = MediaType.parse("application/json; charset=utf-8");
            }
            ResponseBody wrapped = ResponseBody.create(contentType, bodyObject.toString());
            // The original body is closed only after the replacement has been built from the
            // peeked copy.
            originalBody.close();
            return wrapped;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private boolean shouldWrap(Headers headers) {
        // toMultimap lowercases header names, so this lookup matches any casing of Content-Type; a
        // missing header counts as wrappable.
        List<String> contentType = headers.toMultimap().get("content-type");

        if (contentType == null) {
            return true;
        }

        for (String entry: contentType) {
            // Substring test: "application/xml" and "image/png" both skip wrapping, as does any
            // repeated Content-Type value containing them.
            if (entry.contains("xml") || entry.contains("png")) {
                return false;
            }
        }

        return true;
    }
}
