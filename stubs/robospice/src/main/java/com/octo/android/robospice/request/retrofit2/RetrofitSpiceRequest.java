// Stand-in for RoboSpice's Retrofit 2 request (its retrofit2 module is not served): a SpiceRequest that the
// RetrofitSpiceService hands the Retrofit implementation of its interface before it runs.
package com.octo.android.robospice.request.retrofit2;

import com.octo.android.robospice.request.SpiceRequest;

public abstract class RetrofitSpiceRequest<T, R> extends SpiceRequest<T> {
    private final Class<R> retrofitedInterfaceClass;
    private R service;

    public RetrofitSpiceRequest(Class<T> clazz, Class<R> retrofitedInterfaceClass) {
        super(clazz);
        this.retrofitedInterfaceClass = retrofitedInterfaceClass;
    }

    public Class<R> getRetrofitedInterfaceClass() {
        return retrofitedInterfaceClass;
    }

    public void setService(R service) {
        this.service = service;
    }

    public R getService() {
        return service;
    }
}
