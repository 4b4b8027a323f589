// Stand-in for RoboSpice's Retrofit 2 spice service (its retrofit2 module is not served): builds one Retrofit
// client from getServerUrl(), hands it to each RetrofitSpiceRequest, and caches results as Gson JSON files.
package com.octo.android.robospice.retrofit2;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;
import com.octo.android.robospice.persistence.file.InFileObjectPersisterFactory;
import com.octo.android.robospice.persistence.retrofit2.converter.RetrofitGsonResponseConverter;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit2.RetrofitSpiceRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Retrofit;

/**
 * Builds one Retrofit client in onCreate from createRestAdapterBuilder, so getRetrofitService must
 * not run before onCreate; each interface is created once and reused under the service lock.
 * addRequest gives that implementation to every RetrofitSpiceRequest before queuing it. The cache
 * manager holds one file persister that writes and reads each cache file through the Gson
 * converter, wrapping IO and runtime failures in the cache exceptions.
 */
public abstract class RetrofitGsonSpiceService extends SpiceService {
    private final Map<Class<?>, Object> services = new HashMap<>();
    private Retrofit retrofit;

    protected abstract String getServerUrl();

    protected Retrofit.Builder createRestAdapterBuilder() {
        return new Retrofit.Builder().baseUrl(getServerUrl());
    }

    protected RetrofitGsonResponseConverter createRetrofitToCacheConverter() {
        return new RetrofitGsonResponseConverter();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        retrofit = createRestAdapterBuilder().build();
    }

    @SuppressWarnings("unchecked")
    protected synchronized <T> T getRetrofitService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            service = retrofit.create(serviceClass);
            services.put(serviceClass, service);
        }
        return (T) service;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        if (request.getSpiceRequest() instanceof RetrofitSpiceRequest) {
            RetrofitSpiceRequest retrofitRequest = (RetrofitSpiceRequest) request.getSpiceRequest();
            retrofitRequest.setService(getRetrofitService(retrofitRequest.getRetrofitedInterfaceClass()));
        }
        super.addRequest(request, listRequestListener);
    }

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        final RetrofitGsonResponseConverter converter = createRetrofitToCacheConverter();
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(new InFileObjectPersisterFactory(application) {
            @Override
            public <T> InFileObjectPersister<T> createInFileObjectPersister(Class<T> clazz, File cacheFolder)
                    throws CacheCreationException {
                return new InFileObjectPersister<T>(getApplication(), clazz, cacheFolder) {
                    @Override
                    public T saveDataToCacheAndReturnData(T data, Object cacheKey) throws CacheSavingException {
                        try (OutputStream out = new FileOutputStream(getCacheFile(cacheKey))) {
                            converter.saveObject(data, getHandledClass(), out);
                            return data;
                        } catch (IOException | RuntimeException e) {
                            throw new CacheSavingException(e);
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    protected T readCacheDataFromFile(File file) throws CacheLoadingException {
                        try (InputStream in = new FileInputStream(file)) {
                            return (T) converter.restoreObject(in, getHandledClass());
                        } catch (IOException | RuntimeException e) {
                            throw new CacheLoadingException(e);
                        }
                    }
                };
            }
        });
        return cacheManager;
    }
}
