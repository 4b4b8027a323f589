/*
 * RoboSpice service that builds its Retrofit adapter on getServerUrl with an OkHttp client. The
 * client's timeouts are taken from NetworkSpeedManager when the adapter builder is created, and it
 * runs StatusJsonInterceptor on every call. A later updateNetworkType does not change a client
 * that has already been built.
 */
package com.solbedor.Network;

import com.octo.android.robospice.persistence.retrofit2.converter.RetrofitGsonResponseConverter;
import com.octo.android.robospice.retrofit2.RetrofitGsonSpiceService;
import com.solbedor.Network.request.BaseRetrofitRequest;
import com.solbedor.Network.Response.StatusJsonInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SolbeDorRestService extends RetrofitGsonSpiceService {

    // Not getDeviceId(): Context.getDeviceId() (API 34) returns an int and can't be hidden.
    public static String getRequestTag() {
        return BaseRetrofitRequest.requestTag();
    }

    @Override
    protected String getServerUrl() {
        return "https://service.example";
    }

    /**
     * Static, so it can be used without a service instance. It applies the current timeout set,
     * then adds the interceptor, and returns the same builder.
     */
    protected static OkHttpClient.Builder configureTimeouts(OkHttpClient.Builder builder) {
        NetworkSpeedManager.Timeouts timeouts = NetworkSpeedManager.getTimeouts();
        builder.writeTimeout(timeouts.writeTimeout, timeouts.unit);
        builder.connectTimeout(timeouts.connectTimeout, timeouts.unit);
        builder.readTimeout(timeouts.readTimeout, timeouts.unit);
        builder.addInterceptor(new StatusJsonInterceptor());
        return builder;
    }

    /**
     * Subclasses can override this to add client settings and call configureTimeouts themselves.
     */
    protected OkHttpClient.Builder configureClient(OkHttpClient.Builder builder) {
        configureTimeouts(builder);
        return builder;
    }

    @Override
    protected Retrofit.Builder createRestAdapterBuilder() {
        // Starts from the parent's builder, then replaces its client and adds a Gson converter.
        Retrofit.Builder retrofitBuilder = super.createRestAdapterBuilder();
        retrofitBuilder.client(configureClient(new OkHttpClient.Builder()).build());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        return retrofitBuilder;
    }

    @Override
    protected RetrofitGsonResponseConverter createRetrofitToCacheConverter() {
        return super.createRetrofitToCacheConverter();
    }
}
