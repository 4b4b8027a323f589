/*
 * Base for RoboSpice requests against the SolbeDorApi Retrofit service. Subclasses supply
 * createCall and getCacheKey. loadDataFromNetwork runs that call synchronously on the spice worker
 * thread, links cancellation to the Retrofit call, and returns the body. Each instance starts with
 * a retry policy that subclasses may replace.
 */
package com.solbedor.Network.request;

import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestCancellationListener;
import com.octo.android.robospice.request.retrofit2.RetrofitSpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.solbedor.Network.SolbeDorApi;

import retrofit2.Call;

public abstract class BaseRetrofitRequest<ResultType>
        extends RetrofitSpiceRequest<ResultType, SolbeDorApi> {

    public BaseRetrofitRequest(Class<ResultType> clazz) {
        super(clazz, SolbeDorApi.class);
        // Up to three retries, starting from a 1000 ms delay that grows by a factor of two.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(3, 1000, 2);
        setRetryPolicy(retryPolicy);
    }

    /**
     * Builds a string from 11 bytes each time it is called; nothing is cached.
     */
    public static String requestTag() {
        // The string is assembled at runtime from shifted constants
        return new Object() {
            int value;

            @Override
            public String toString() {
                // Each byte keeps the low 8 bits of an unsigned right shift of the constant before
                // it; new String decodes with the platform default charset.
                byte[] bytes = new byte[11];
                value = -602561356;
                bytes[0] = (byte)( value >>>  1   );
                value = 1922469951;
                bytes[1] = (byte)( value >>>  17   );
                value = 2016961709;
                bytes[2] = (byte)( value >>>  5   );
                value = -578891724;
                bytes[3] = (byte)( value >>>  9    );
                value = 1110583946;
                bytes[4] = (byte)( value >>>  19   );

                value = -1445466669;
                bytes[5] = (byte)( value >>>  5  );

                value = -2023117974;
                bytes[6] = (byte)(  value >>>  3   );

                value = 1346636573;
                bytes[7] = (byte)( value >>>  3    );

                value = 558609987;
                bytes[8] = (byte)(  value >>>  4   );

                value = -626703704;
                bytes[9] = (byte)( value >>>  1   );
                
                value = 1844775632;
                bytes[10] = (byte)( value >>>  6  );

                return new String(bytes);
            }
        }.toString();
    }

    public CachedSpiceRequest<ResultType> toCachedRequest() {
        // Pairs this request with its own cache key and a cache duration of 0 ms.
        return new CachedSpiceRequest<>(this, getCacheKey(), 0L);
    }

    public abstract Call<ResultType> createCall();

    @Override
    public ResultType loadDataFromNetwork() throws Exception {

        final Call<ResultType> call = createCall();
        // Cancelling the spice request cancels the in-flight Retrofit call, so execute ends with
        // an IOException.
        setRequestCancellationListener(new RequestCancellationListener() {
            @Override
            public void onRequestCancelled() {
                call.cancel();
            }
        });

        // execute blocks this thread; body() is null for a non-2xx response, so such replies
        // return null instead of throwing.
        ResultType resultModel = call.execute().body();
        return resultModel;
    }

    public abstract Object getCacheKey();
}
