/*
 * Activity base that runs network requests through a RoboSpice SpiceManager tied to the start and
 * stop lifecycle, and tracks the cached requests still in flight. executeCached records each
 * request, and its ForwardingListener drops that record and its cache entry before calling the
 * caller's listener. On resume, outstanding requests are re-attached by reading their results from
 * the cache. On stop, the first background request is handed to a sending service. The whole cache
 * is wiped on the first start after each creation.
 */
package com.solbedor.Utils.Base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit2.RetrofitSpiceRequest;
import com.solbedor.ExtendedNetwork.ExtendedSnpRestService;
import com.solbedor.Network.ResponseListener;
import com.solbedor.Network.SolbeDorApi;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Network.request.BaseRetrofitRequest;
import com.solbedor.Network.request.BlockingModelRequest;

import java.util.ArrayList;

/**
 * Activity which runs its requests through a {@link SpiceManager}.
 */
public abstract class BaseSpiceActivity extends BaseGoogleAnalyticsActivity implements RequestExecutor {

    /**
     * Bound to the ExtendedSnpRestService service. It is started in onStart and told to stop in
     * onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(ExtendedSnpRestService.class);
    /**
     * Requests sent through executeCached that have not reported back yet. Each entry is
     * identified by its cache key and result type, and is removed by the forwarding listener or by
     * cancelPendingRequests.
     */
    private ArrayList<PendingRequest> pendingRequests = new ArrayList<>();
    private boolean clearCacheOnStart;
    /**
     * Set once the background service has been started and never cleared in this class. From then
     * on, background callbacks cancel the sending notification.
     */
    private boolean serviceStarted;

    /**
     * Only the first background entry in list order is handed over. Its cache key, cast to String,
     * becomes the "key" extra and the result type's canonical name the "class" extra. A key that
     * is not a String makes the cast throw ClassCastException.
     */
    private void resumeBackgroundSend() {
        for (int i = 0; i < pendingRequests.size(); i++) {
            PendingRequest request = pendingRequests.get(i);
            if (request.isBackground()) {
                startSendingService(((String) request.getData()), request.getResultType().getCanonicalName());
                break;
            }
        }
    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context
                .NOTIFICATION_SERVICE);
        // id of the sending progress notification
        manager.cancel(7686468);
    }

    private void startSendingService(String key, String className) {
        Intent service = new Intent(this, BackgroundSendingIntentService.class);
        service.putExtra("key", key);
        service.putExtra("class", className);
        serviceStarted = true;
        startService(service);
    }

    /**
     * Each tracked request is cancelled and its cache entry removed, using the cache key and
     * result type it was executed with. With the list emptied, onResume re-attaches nothing.
     */
    public void cancelPendingRequests() {

        for (PendingRequest request : pendingRequests) {
            spiceManager.cancel(request.getResultType(), request.getData());
        }

        for (PendingRequest request : pendingRequests) {
            spiceManager.removeDataFromCache(request.getResultType(), request.getData());
        }

        pendingRequests.clear();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only on a fresh creation, so the cache is wiped once per creation and not on every
        // restart.
        clearCacheOnStart = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are re-attached for requests that may have completed while the activity was
        // stopped. Each cached result is routed through a new ForwardingListener, which then
        // removes the entry.
        if (pendingRequests.size() > 0) {
            for (PendingRequest request : pendingRequests) {
                spiceManager.getFromCache(request.getResultType(), request.getData(), 0,
                        new ForwardingListener<Object>(request.getListener(), request));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The manager is started with this activity each time it becomes visible, and the cache
        // wipe then runs on the started manager.
        spiceManager.start(this);
        if (clearCacheOnStart) {
            spiceManager.removeAllDataFromCache();
            clearCacheOnStart = false;
        }
    }

    @Override
    protected void onStop() {
        // The hand-off runs before the manager is told to stop, while pendingRequests still holds
        // the unfinished entries.
        resumeBackgroundSend();
        spiceManager.shouldStop();
        super.onStop();
    }


    @Override
    public <T extends ResponseModel> void executeCached(BaseRetrofitRequest<T> baseRetrofitRequest, ResponseListener<T> listener) {

        // The record is added before execute, so the result finds it in the list whenever it
        // arrives. BlockingModelRequest instances are marked background, which makes them
        // candidates for the service hand-off on stop.
        CachedSpiceRequest<T> tCachedSpiceRequest = baseRetrofitRequest.toCachedRequest();

        PendingRequest pendingRequest = new PendingRequest(baseRetrofitRequest
                .getCacheKey(), baseRetrofitRequest.getResultType(), listener, baseRetrofitRequest instanceof BlockingModelRequest);

        pendingRequests.add(pendingRequest);

        spiceManager.execute(tCachedSpiceRequest, new ForwardingListener<>(listener, pendingRequest));
    }

    @Override
    public <T> void executeRetrofit(RetrofitSpiceRequest<T, SolbeDorApi> request, RequestListener<T> listener) {
        // Not tracked in pendingRequests, so these results are neither re-attached on resume nor
        // handed to the service.
        spiceManager.execute(request, listener);
    }

    /**
     * While the manager is not started, both the entry and its cached result stay in place, and
     * the next onResume reads them again.
     */
    private void removePendingRequest(PendingRequest requestInfo) {
        if (spiceManager.isStarted()) {
            spiceManager.removeDataFromCache(requestInfo.getResultType(), requestInfo.getData());
            pendingRequests.remove(requestInfo);
        }
    }


    /**
     * Wraps a caller's listener so that both success and failure go through the same steps in
     * order. First, the sending notification is cancelled for background requests once the service
     * has run. Next, the tracked entry is dropped. Only then is the delegate called.
     */
    class ForwardingListener<T> implements RequestListener<T> {
        private RequestListener<T> delegate;
        private PendingRequest requestInfo;

        public ForwardingListener(final RequestListener<T> delegate, PendingRequest requestInfo) {
            this.delegate = delegate;
            this.requestInfo = requestInfo;
        }

        @Override
        public void onRequestFailure(final SpiceException e) {
            if (requestInfo.isBackground() && serviceStarted) {
                cancelNotification();
            }
            removePendingRequest(requestInfo);
            delegate.onRequestFailure(e);
        }

        @Override
        public void onRequestSuccess(final T result) {
            if (requestInfo.isBackground() && serviceStarted) {
                cancelNotification();
            }
            removePendingRequest(requestInfo);
            Log.d("base_test", "activity: ");
            delegate.onRequestSuccess(result);
        }


    }

    /**
     * Describes one tracked request. Its cache key and result type locate it in the SpiceManager
     * cache, and its listener is the one re-attached on resume.
     */
    private class PendingRequest {

        public <T> PendingRequest(Object data, Class<T> resultType, RequestListener<T>
                listener, boolean background) {
            this.data = data;
            this.resultType = resultType;
            this.listener = listener;
            this.background = background;
        }

        private Object data;
        private Class resultType;
        private RequestListener listener;
        // set for requests that are handed over to the background sending service on stop
        private boolean background;

        public Object getData() {
            return data;
        }

        public RequestListener getListener() {
            return listener;
        }

        public Class getResultType() {
            return resultType;
        }

        public boolean isBackground() {
            return background;
        }
    }


}
