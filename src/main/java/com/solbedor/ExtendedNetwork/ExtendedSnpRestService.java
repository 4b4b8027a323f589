/*
 * Extends the base REST service so requests built through it carry the app's User-Agent header and
 * target the server URL stored in ServerUrlPrefs. The instance path adds the header in
 * configureClient after the parent's own setup. createRetrofitBuilder offers a static path usable
 * from any Context, such as background job services: timeouts, the same header interceptor and a
 * Gson converter. Both paths read the base URL from preferences each time they are called.
 */
package com.solbedor.ExtendedNetwork;

import android.content.Context;

import com.solbedor.Network.SolbeDorRestService;
import com.solbedor.Utils.AppInfo;
import com.solbedor.Utils.ServerUrlPrefs;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExtendedSnpRestService extends com.solbedor.Network.SolbeDorRestService {
    /**
     * header() replaces any User-Agent already on the request, and the rebuilt request is what
     * chain.proceed sends on.
     */
    private static class UserAgentInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            builder.header("User-Agent", AppInfo.USER_AGENT);
            Request request = builder.build();
            return chain.proceed(request);
        }
    }

    private static String resolveServerUrl(Context context) {
        return new ServerUrlPrefs(context).getUrl();
    }

    @Override
    protected OkHttpClient.Builder configureClient(OkHttpClient.Builder okBuilder) {
        // The parent configuration runs first, so this interceptor is added to the client's setup
        // rather than replaced by it.
        super.configureClient(okBuilder);
        okBuilder.addInterceptor(new UserAgentInterceptor());
        return okBuilder;
    }

    @Override
    protected String getServerUrl() {
        return resolveServerUrl(this);
    }

    public static Retrofit.Builder createRetrofitBuilder(Context context) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        // Only configureTimeouts is reused here, not the parent's configureClient, so this client
        // gets the timeouts and the User-Agent interceptor and nothing else from the instance
        // setup.
        configureTimeouts(okBuilder);
        // Additional interceptors:
        okBuilder.addInterceptor(new UserAgentInterceptor());
        OkHttpClient client = okBuilder.build();

        return new Retrofit.Builder()
                .baseUrl(resolveServerUrl(context))
                .client(client)
                // Converters:
                .addConverterFactory(GsonConverterFactory.create());
    }
}
