/*
 * Fragment base that runs RoboSpice requests through a SpiceManager bound to
 * ExtendedSnpRestService and tracks each cached request in pendingRequests until its result is
 * delivered. executeCached adds the entry and wraps the caller's listener in a ListenerWrapper,
 * which drops the entry and its cached data before passing the result on. onStart starts the
 * manager, and onResume asks the cache again for every entry still pending. onStop first hands the
 * first pending BlockingModelRequest to BackgroundSendingIntentService and then asks the manager
 * to stop. executeRetrofit runs a request without any of this tracking.
 */
package com.solbedor.Utils.Base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit2.RetrofitSpiceRequest;
import com.solbedor.ExtendedNetwork.ExtendedSnpRestService;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Network.ResponseListener;
import com.solbedor.Network.SolbeDorApi;
import com.solbedor.Network.request.BaseRetrofitRequest;
import com.solbedor.Network.request.BlockingModelRequest;

import java.util.ArrayList;

/**
 * Fragment with Robospice request support.
 */
public abstract class SpiceFragment extends AnalyticsFragment implements RequestExecutor {

    /**
     * Started in onStart and asked to stop in onStop; removePendingRequest checks isStarted before
     * touching the cache.
     */
    private SpiceManager spiceManager = new SpiceManager(ExtendedSnpRestService.class);
    /**
     * Cached requests whose results have not yet reached a ListenerWrapper; entries leave through
     * removePendingRequest, cancelAllRequests or the cache clear in onStart.
     */
    private ArrayList<PendingRequest> pendingRequests = new ArrayList<>();
    /**
     * Set when the background service is launched; after that a finishing request marked to notify
     * also cancels the notification.
     */
    private boolean serviceStarted;
    private boolean clearCacheOnStart;

    /**
     * Holds the cache key, result type and listener needed to cancel the request or look it up in
     * the cache again; notifyOnFinish marks a BlockingModelRequest.
     */
    private class PendingRequest {

        private Object requestObject;
        private RequestListener requestListener;
        private boolean notifyOnFinish;
        private Class resultType;

        public <T> PendingRequest(Object requestObject, Class<T> resultType, RequestListener<T> requestListener, boolean notify) {
            this.requestObject = requestObject;
            this.resultType = resultType;
            this.requestListener = requestListener;
            this.notifyOnFinish = notify;
        }

        public Object getRequestObject() {
            return requestObject;
        }

        public RequestListener getRequestListener() {
            return requestListener;
        }

        public Class getResultType() {
            return resultType;
        }

        public boolean shouldNotify() {
            return notifyOnFinish;
        }
    }

    /**
     * Launches the service for the first entry marked to notify and ignores any later ones; the
     * request object is the cache key stored by executeCached.
     */
    private void startBackgroundSending() {
        for (int i = 0; i < pendingRequests.size(); i++) {
            PendingRequest pendingRequest = pendingRequests.get(i);
            if (pendingRequest.shouldNotify()) {
                startSendingService((String) pendingRequest.getRequestObject(), pendingRequest.getResultType().getCanonicalName());
                break;
            }
        }
    }

    /**
     * Needs an attached fragment, since getContext supplies the NotificationManager.
     */
    private void cancelNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(7686468);
    }

    /**
     * Passes the cache key and the result class's canonical name as the "key" and "class" extras,
     * and records serviceStarted before starting the service.
     */
    private void startSendingService(String key, String responseCanonicalName) {
        Intent intent = new Intent(getContext(), BackgroundSendingIntentService.class);
        intent.putExtra("key", key);
        intent.putExtra("class", responseCanonicalName);
        serviceStarted = true;
        getActivity().startService(intent);
    }

    /**
     * Both passes use the result type and cache key held in each entry; the list is emptied only
     * after every request is cancelled and its cached data removed.
     */
    public void cancelAllRequests() {
        for (PendingRequest pendingRequest : pendingRequests) {
            spiceManager.cancel(pendingRequest.getResultType(), pendingRequest.getRequestObject());
        }
        for (PendingRequest pendingRequest : pendingRequests) {
            spiceManager.removeDataFromCache(pendingRequest.getResultType(), pendingRequest.getRequestObject());
        }
        pendingRequests.clear();
    }

    protected SpiceManager getSpiceManager() {
        return spiceManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearCacheOnStart = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each entry gets a fresh ListenerWrapper, so a result found in the cache still removes
        // the entry and reaches the original listener; 0L is passed as the cache duration.
        if (pendingRequests.size() > 0) {
            for (PendingRequest pendingRequest : pendingRequests) {
                spiceManager.getFromCache(pendingRequest.getResultType(), pendingRequest.getRequestObject(),
                        0L, new ListenerWrapper(pendingRequest.getRequestListener(), pendingRequest));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager is started before the optional cache clear below, which goes through it.
        spiceManager.start(getContext());

        if (clearCacheOnStart) {
            spiceManager.removeAllDataFromCache();
            if (pendingRequests != null) pendingRequests.clear();
            clearCacheOnStart = false;
        }
    }

    @Override
    public void onStop() {
        // Runs before the manager is asked to stop, while the blocking entry is still in
        // pendingRequests.
        startBackgroundSending();
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public <T extends ResponseModel> void executeCached(BaseRetrofitRequest<T> retrofitRequest, ResponseListener<T> listener) {
        CachedSpiceRequest<T> request = retrofitRequest.toCachedRequest();
        // The cache key becomes the entry's request object, and only BlockingModelRequest
        // instances are marked to notify.
        PendingRequest pendingRequest = new PendingRequest(retrofitRequest.getCacheKey(), retrofitRequest.getResultType(), listener, (retrofitRequest instanceof BlockingModelRequest));
        pendingRequests.add(pendingRequest);
        spiceManager.execute(request, new ListenerWrapper<T>(listener, pendingRequest));
    }

    class ListenerWrapper<T> implements RequestListener<T> {

        private RequestListener<T> listener;
        private PendingRequest pendingRequest;

        public ListenerWrapper(RequestListener<T> listener, PendingRequest pendingRequest) {
            this.listener = listener;
            this.pendingRequest = pendingRequest;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A blocking request that finishes after the service was launched cancels the
            // notification before the caller's listener runs.
            if (pendingRequest.shouldNotify() && serviceStarted) {
                cancelNotification();
            }
            removePendingRequest(pendingRequest);
            listener.onRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(T result) {
            if (pendingRequest.shouldNotify() && serviceStarted) {
                cancelNotification();
            }
            removePendingRequest(pendingRequest);
            listener.onRequestSuccess(result);
        }
    }

    @Override
    public <T> void executeRetrofit(RetrofitSpiceRequest<T, SolbeDorApi> retrofitSpiceRequest, RequestListener<T> listener) {
        // Runs with the caller's listener unwrapped, so the request is not added to
        // pendingRequests and cancelAllRequests does not reach it.
        spiceManager.execute(retrofitSpiceRequest, listener);
    }

    private void removePendingRequest(PendingRequest pendingRequest) {
        // When the manager is not started nothing is removed, and the entry stays listed for the
        // next onResume lookup.
        if (!spiceManager.isStarted()) return;
        spiceManager.removeDataFromCache(pendingRequest.getResultType(), pendingRequest.getRequestObject());
        pendingRequests.remove(pendingRequest);
    }
}
