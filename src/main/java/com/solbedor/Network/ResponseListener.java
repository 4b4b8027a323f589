/*
 * Retrofit callbacks are routed into the RoboSpice methods: a transport failure becomes a
 * NetworkException, and a response passes its body to onRequestSuccess. Success is decided by the
 * status code held in the body model, not the HTTP status. A non-2xx body code is wrapped in a
 * RestResponseException inside a NetworkException and sent back through onRequestFailure.
 * onRequestFailure then picks a hook by body status code, socket timeout or missing network.
 */
package com.solbedor.Network;

import android.util.Log;

import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Network.Response.RestResponseException;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Feeds both Retrofit callbacks and RoboSpice results into one set of status hooks. Subclasses
 * must implement onSuccess and onError. Every other hook falls back to one of those two unless it
 * is overridden.
 */
public abstract class ResponseListener<ResultType extends ResponseModel> implements Callback<ResultType>, RequestListener<ResultType>, ResponseHandler<ResultType> {
    @Override
    public void onFailure(Call<ResultType> call, Throwable t) {
        onRequestFailure(new NetworkException(t));
    }

    @Override
    public void onResponse(Call<ResultType> call, Response<ResultType> response) {
        // Retrofit's body() is null for an unsuccessful HTTP response, so such responses take the
        // null branch of onRequestSuccess and end in onError.
        onRequestSuccess(response.body());
    }
    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // The cause's message is preferred over the wrapper's whenever the cause has a non-null
        // message.
        String errorMessage = spiceException.getMessage();
        if (spiceException.getCause() != null && spiceException.getCause().getMessage() != null) {
            errorMessage = spiceException.getCause().getMessage();
        }
        // The order of checks matters: a RestResponseException cause goes to dispatchError, a
        // SocketTimeoutException cause to onTimeout with a fixed message, a NoNetworkException to
        // onNoNetwork, and anything else to onError.
        if (spiceException instanceof NetworkException) {
            NetworkException networkException = (NetworkException) spiceException;
            if (networkException.getCause() instanceof RestResponseException) {
                // Example: a body status of 401 is wrapped at the default branch below, arrives
                // here and reaches onUnauthorized.
                dispatchError(((RestResponseException) networkException.getCause()).getStatusCode(), errorMessage, spiceException);
                return;
            }
            if (networkException.getCause() instanceof SocketTimeoutException) {
                onTimeout("Connection timed out.", spiceException);
                return;
            }
        } else if (spiceException instanceof NoNetworkException) {
            onNoNetwork(errorMessage, spiceException);
            return;
        }
        onError(errorMessage, spiceException);
    }

    @Override
    public void onRequestSuccess(ResultType data) {
        // Null data is reported as a plain SpiceException, so it reaches onError.
        if (data == null) {
            onRequestFailure(new SpiceException("Could not load response after restore from background"));
            return;
        }

        // Example: a code of 201 has no case, falls in the 200–299 range and goes to onSuccess. A
        // code of 404 is wrapped and re-enters onRequestFailure, where dispatchError sends it to
        // onError.
        switch (data.getStatusCode()) {
            case 200: {
                Log.d("StatusCode", "" + data.getStatusCode());
                onOk(data);
                break;
            }
            case 202: {
                Log.d("StatusCode", "" + data.getStatusCode());
                onAccepted();
                break;
            }
            case 204: {
                Log.d("StatusCode", "" + data.getStatusCode());
                onNoContent();
                break;
            }
            case 209: {
                Log.d("StatusCode", "" + data.getStatusCode());
                onSuccessWithWarning(data);
                break;
            }
            case 210: {
                Log.d("StatusCode", "" + data.getStatusCode());
                onSuccessWithNotice(data);
                break;
            }
            default: {
                if (data.getStatusCode() >= 200 && data.getStatusCode() < 300) {
                    onSuccess(data);
                } else {
                    // The message later passed to the error hook is the RestResponseException's
                    // message if it is non-null, otherwise the NetworkException's.
                    onRequestFailure(new NetworkException(new RestResponseException(data.getStatusCode(), data.getStatusMessage(), data.getMessage())));
                }
            }
        }
    }

    /**
     * Codes without a dedicated hook fall back to onError.
     */
    private void dispatchError(int statusCode, String errorMessage, Exception e) {
        // Codes not listed, such as 404 or 500, go to onError.
        switch (statusCode) {
            case 400: onBadRequest(errorMessage, e); break;
            case 401: onUnauthorized(errorMessage, e); break;
            case 402: onPaymentRequired(errorMessage, e); break;
            case 403: onForbidden(errorMessage, e); break;
            case 507: onInsufficientStorage(errorMessage, e); break;
            case 512: onStorageFailure(errorMessage, e); break;
            case 410: onGone(errorMessage, e); break;
            default: {
                onError(errorMessage, e);
            }
        }
    }

    /**
     * Can receive null: onAccepted and onNoContent call it with no data.
     */
    public abstract void onSuccess(ResultType data);

    public abstract void onError(String errorMessage, Exception e);

    /**
     * Codes 202 and 204 carry no data to the caller, so onSuccess gets null.
     */
    public void onAccepted() { onSuccess(null); }

    public void onNoContent() { onSuccess(null); }

    public void onSuccessWithNotice(ResultType data) { onSuccess(data); }

    public void onSuccessWithWarning(ResultType data) { onSuccess(data); }

    public void onUnauthorized(String errorMessage, Exception e) { onError(errorMessage, e); }

    public void onOk(ResultType data) { onSuccess(data); }

    public void onNoNetwork(String errorMessage, Exception e) { onError(errorMessage, e); }

    public void onTimeout(String errorMessage, Exception e) { onError(errorMessage, e); }

    public void onForbidden(String errorMessage, Exception e) { onError(errorMessage, e); }

    public void onGone(String errorMessage, Exception e) { onError(errorMessage, e); } //410

    public void onInsufficientStorage(String errorMessage, Exception e) { onError(errorMessage, e); } //507

    public void onStorageFailure(String errorMessage, Exception e) { onError(errorMessage, e); } //512

    public void onPaymentRequired(String errorMessage, Exception e) { onError(errorMessage, e); }

    public void onBadRequest(String errorMessage, Exception e) { onError(errorMessage, e); }

}
