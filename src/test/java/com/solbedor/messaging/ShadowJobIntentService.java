/*
 * Replaces JobIntentService.enqueueWork for tests: the named service is built and created, and its
 * protected onHandleWork is called by reflection on a new thread. A static counter tracks every
 * job from enqueue to teardown, and idle() reports whether it is zero, which is what the tests
 * poll. Teardown, meaning onDestroy and the decrement, is posted to the main looper, so a job
 * counts as running until that looper has processed it.
 */
package com.solbedor.messaging;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/** Test shadow: runs enqueued JobIntentService work as the job scheduler would (Robolectric's keeps no work items). */
@Implements(value = JobIntentService.class, isInAndroidSdk = false)
public class ShadowJobIntentService extends ShadowService {
    private static final AtomicInteger running = new AtomicInteger();

    public static boolean idle() {
        return running.get() == 0;
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
            JobIntentService service = (JobIntentService) Robolectric.buildService(type, work).create().get();
            Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            // The count rises before the thread starts, so idle() cannot read zero between the
            // enqueue and the job's start.
            running.incrementAndGet();
            new Thread(() -> {
                try {
                    handle.invoke(service, work);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                } finally {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        service.onDestroy();
                        running.decrementAndGet();
                    });
                }
            }).start();
        } catch (ReflectiveOperationException e) {
            // A missing class or method fails the enqueuing call itself instead of being lost on a
            // worker thread.
            throw new IllegalStateException(e);
        }
    }
}
