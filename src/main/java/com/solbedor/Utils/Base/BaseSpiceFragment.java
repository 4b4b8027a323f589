/*
 * Base fragment that runs RoboSpice requests through its own SpiceManager, started in onStart and
 * asked to stop in onStop. Requests sent through executeRequest are recorded in a pending list by
 * cache key and result type. A wrapping listener drops each entry and its cached data once the
 * result or failure arrives. On resume, still-pending entries are listened to again through the
 * cache. On stop, the first pending background request is handed to an intent service before the
 * manager is told to stop.
 */
package com.solbedor.Utils.Base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit2.RetrofitSpiceRequest;
import com.solbedor.ExtendedNetwork.ExtendedSnpRestService;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Network.SnpRequestListener;
import com.solbedor.Network.SnpRestInterface;
import com.solbedor.Network.requests.BackgroundSnpRequest;
import com.solbedor.Network.requests.SnpRequest;

import java.util.ArrayList;

public abstract class BaseSpiceFragment
        extends BaseGoogleAnalyticsFragment
        implements SpiceRequestExecutor
{
    /**
     * Requests run only between onStart, which starts this manager, and onStop, which asks it to
     * stop.
     */
    private SpiceManager spiceManager = new SpiceManager(ExtendedSnpRestService.class);

    /**
     * Holds what is needed to find a request again in the cache: the cache key as payload, the
     * result class, the caller's listener, and whether it came from a BackgroundSnpRequest.
     */
    private class PendingRequest
    {
        public <T> PendingRequest(Object payload, Class<T> resultType, RequestListener<T> listener, boolean background)
        {
            this.payload = payload;
            this.resultType = resultType;
            this.listener = listener;
            this.background = background;
        }

        private Object payload;
        private Class resultType;
        private RequestListener listener;
        private boolean background;

        public Object getPayload()
        {
            return payload;
        }

        public Class getResultType()
        {
            return resultType;
        }

        public RequestListener getListener()
        {
            return listener;
        }

        public boolean isBackground()
        {
            return background;
        }
    }
    /**
     * Requests sent through executeRequest that have not yet reported success or failure while the
     * manager was started.
     */
    private ArrayList<PendingRequest> pendingRequests = new ArrayList<>();
    /**
     * Set once a background service has been launched; only after that do callbacks for background
     * requests cancel the notification.
     */
    private boolean backgroundSendStarted;
    private boolean needsCacheClear;

    /**
     * Wraps the caller's listener so the pending list and cache are updated before the caller sees
     * the outcome.
     */
    class ForwardingListener<T> implements RequestListener<T>
    {
        private RequestListener<T> delegate;
        private PendingRequest request;

        public ForwardingListener(RequestListener<T> delegateListener, PendingRequest request)
        {
            this.delegate = delegateListener;
            this.request = request;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            if (request.isBackground() && backgroundSendStarted)
                cancelNotification();

            // The entry is dropped before delegating, so a delegate that inspects or adds requests
            // sees the list without this one.
            removePendingRequest(request);
            delegate.onRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(T result)
        {
            if (request.isBackground() && backgroundSendStarted)
                cancelNotification();

            removePendingRequest(request);

            delegate.onRequestSuccess(result);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        needsCacheClear = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (pendingRequests.size() > 0)
        {
            // Reattach our requestListeners to the existing requests.
            for (PendingRequest request : pendingRequests)
            {
                // Looks the request up again by the same class and key it was executed with,
                // passing 0L as the expiry, so an outcome that arrived while the fragment was away
                // still reaches the listener.
                spiceManager.getFromCache(request.getResultType(), request.getPayload(), 0L, new ForwardingListener<>(request.getListener(), request));
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        spiceManager.start(getContext());

        if (needsCacheClear)
        {
            // Wipes every cached result, so the pending entries no longer point at anything and
            // are forgotten too.
            spiceManager.removeAllDataFromCache();

            if (pendingRequests != null)
                pendingRequests.clear();

            needsCacheClear = false;
        }
    }

    @Override
    public void onStop()
    {
        // Runs before shouldStop so the pending list is still intact. Only one entry is handed
        // off: with [normal, background A, background B], only A is sent.
        startFirstBackgroundSend();

        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Loop through pending requests and start first background request found.
     */
    private void startFirstBackgroundSend()
    {
        for (int i = 0; i < pendingRequests.size(); i++)
        {
            PendingRequest request = pendingRequests.get(i);
            if (request.isBackground())
            {
                // The payload is cast to String, so background cache keys must be strings; the
                // result class travels as its canonical name.
                startBackgroundService((String)request.getPayload(), request.getResultType().getCanonicalName());
                break;
            }
        }
    }

    /*
     * Makes the request on the BackgroundService.
     */
    private void startBackgroundService(String requestKey, String type)
    {
        Intent albumIntent = new Intent(getContext(), BackgroundSendingIntentService.class);

        albumIntent.putExtra("key", requestKey);
        albumIntent.putExtra("class", type);
        backgroundSendStarted = true;
        getActivity().startService(albumIntent);
    }

    /**
     * Executes the request with the given listener and keeps track of it as a pending request.
     */
    @Override
    public <T extends ResponseModel> void executeRequest(SnpRequest<T> request, SnpRequestListener<T> requestListener)
    {
        CachedSpiceRequest<T> spiceRequest = request.getSpiceRequest();

        // The cache key and result type stored here must match the spice request's own, or cancel,
        // removeDataFromCache and getFromCache will not find it.
        PendingRequest pr = new PendingRequest(request.getCacheKey(), request.getResultType(),
                requestListener, request instanceof BackgroundSnpRequest);
        pendingRequests.add(pr);
        spiceManager.execute(spiceRequest, new ForwardingListener(requestListener, pr));
    }

    /**
     * Executes a request made by {@see com.solbedor.ExtendedNetwork.ExtendedSnpRestService}
     */
    @Override
    public <T> void executeRetrofitRequest(RetrofitSpiceRequest<T, SnpRestInterface> spiceRequest,
            RequestListener<T> requestListener)
    {
        // Not added to the pending list, so it is neither looked up again on resume nor cancelled
        // by cancelAllRequests.
        spiceManager.execute(spiceRequest, requestListener);
    }

    public void cancelAllRequests()
    {
        // All requests are cancelled first, then their cached data is removed, and only then is
        // the list emptied.
        for (PendingRequest request : pendingRequests)
        {
           spiceManager.cancel(request.getResultType(), request.getPayload());
        }

        for (PendingRequest request : pendingRequests)
            spiceManager.removeDataFromCache(request.getResultType(), request.getPayload());

        pendingRequests.clear();
    }

    /**
     * Removes a pending request from the cache and the pending requests list.
     *
     * @param request
     */
    private void removePendingRequest(PendingRequest request)
    {
        // While the manager is stopped nothing is removed, so the entry stays pending and is
        // looked up again on the next onResume.
        if (spiceManager.isStarted())
        {
            spiceManager.removeDataFromCache(request.getResultType(), request.getPayload());
            pendingRequests.remove(request);
        }
    }

    private void cancelNotification()
    {
        NotificationManager m = (NotificationManager) getContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with this fixed id.
        m.cancel(7686468);
    }

    protected SpiceManager getSpiceManager()
    {
        return this.spiceManager;
    }
}
