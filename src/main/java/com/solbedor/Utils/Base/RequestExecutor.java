package com.solbedor.Utils.Base;

import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit2.RetrofitSpiceRequest;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Network.ResponseListener;
import com.solbedor.Network.SolbeDorApi;
import com.solbedor.Network.request.BaseRetrofitRequest;

/**
 * Implemented by components which can execute requests
 */
public interface RequestExecutor {

    <T extends ResponseModel> void executeCached(BaseRetrofitRequest<T> request, ResponseListener<T> listener);

    <T> void executeRetrofit(RetrofitSpiceRequest<T, SolbeDorApi> request, final RequestListener<T> listener);
}
