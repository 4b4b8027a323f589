/*
 * Runs the Retrofit call asynchronously and parks the spice worker thread on a zero-permit
 * semaphore. The callback stores either the body or the Throwable in result, then releases one
 * permit. The status code is written into the body, taken from the body itself when the
 * interceptor marked the response with 239.
 */
package com.solbedor.Network.request;

import com.octo.android.robospice.request.listener.RequestCancellationListener;
import com.solbedor.Network.Model.ResponseModel;

import java.util.concurrent.Semaphore;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Enqueues the call without retries and blocks until the callback delivers a result.
 * @param <ResultType> type of the response model
 */
public abstract class BlockingModelRequest<ResultType extends ResponseModel> extends BaseRetrofitRequest<ResultType> {
    private Object result;
    /**
     * With zero initial permits, acquire waits for exactly the one release that onResponse or
     * onFailure makes.
     */
    private Semaphore semaphore;

    public BlockingModelRequest(Class<ResultType> clazz) {
        super(clazz);
        // Replaces the base three-retry policy, so the call is made once.
        setRetryPolicy(null);
        semaphore = new Semaphore(0);
    }

    protected Callback<ResultType> createCallback() {
        return new Callback<ResultType>() {
            @Override
            public void onResponse(retrofit2.Call<ResultType> call, Response<ResultType> response) {
                int code = response.code();

                // 239 comes from StatusJsonInterceptor; the original HTTP status then sits in the
                // body's statusCode field.
                if (code == 239) {
                    code = response.body().getStatusCode();
                }

                response.body().setStatusCode(code);
                result = response.body();
                semaphore.release();
            }

            @Override
            public void onFailure(retrofit2.Call<ResultType> call, Throwable t) {
                // A failure, including a cancelled call, stores the Throwable; only Exception
                // subclasses are rethrown below.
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
        // Blocks until a callback has set result; the semaphore release makes that write visible
        // to this thread.
        semaphore.acquire();

        if (result instanceof Exception) {
            throw (Exception)result;
        }

        return (ResultType)result;
    }
}
