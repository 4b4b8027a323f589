/*
 * Base for requests whose result is a ResponseModel. It enqueues the Retrofit call, blocks the
 * spice worker on a semaphore until the callback fires, then returns the model or rethrows the
 * failure. The base retry policy stays active. The final status code is stamped onto the model,
 * even when the reply has no body.
 */
package com.solbedor.Network.request;

import com.google.gson.Gson;
import com.octo.android.robospice.request.listener.RequestCancellationListener;
import com.solbedor.Network.Model.ResponseModel;

import java.util.concurrent.Semaphore;

import retrofit2.Callback;
import retrofit2.Response;

public abstract class ModelRequest<ResultType extends ResponseModel>
        extends BaseRetrofitRequest<ResultType> {
    protected Object result;
    protected Semaphore semaphore;
    /**
     * Kept so that a reply without a body can still produce an instance of the right model type.
     */
    private Class<ResultType> modelClass;

    public ModelRequest(Class<ResultType> clazz) {
        super(clazz);

        this.modelClass = clazz;

        // Zero permits: acquire in loadDataFromNetwork waits for the callback's single release.
        semaphore = new Semaphore(0);
    }

    protected Callback<ResultType> createCallback() {
        return new Callback<ResultType>() {
            @Override
            public void onResponse(retrofit2.Call<ResultType> call, Response<ResultType> response) {
                int code = response.code();

                // 239 means StatusJsonInterceptor moved the real status into the body's statusCode
                // field.
                if (code == 239) {
                    code = response.body().getStatusCode();
                }

                ResponseModel body;

                body = response.body();
                // Retrofit leaves body null for a non-2xx reply, so Gson builds a fresh model from
                // a small literal object; e.g. a bare 404 yields a new model with statusCode 404.
                if (body == null) {
                    body = new Gson().fromJson("{bob:bob}", modelClass);
                }

                body.setStatusCode(code);
                result = body;

                semaphore.release();
            }

            @Override
            public void onFailure(retrofit2.Call<ResultType> call, Throwable t) {
                result = t;
                semaphore.release();
            }
        };
    }

    @Override
    public ResultType loadDataFromNetwork() throws Exception {

        final retrofit2.Call<ResultType> call = createCall();
        setRequestCancellationListener(new RequestCancellationListener() {
            @Override
            public void onRequestCancelled() {
                call.cancel();
            }
        });

        call.enqueue(createCallback());
        // Each attempt enqueues once and acquires once, so permits stay balanced across retries.
        semaphore.acquire();

        if (result instanceof Exception) {
            throw (Exception) result;
        }

        return (ResultType) result;
    }
}
