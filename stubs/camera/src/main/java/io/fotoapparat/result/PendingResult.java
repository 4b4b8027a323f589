// Stand-in for Fotoapparat 2.x's PendingResult (io.fotoapparat, not served): a camera result delivered on the main thread
// (null when the operation failed).
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import kotlin.jvm.functions.Function1;

/**
 * Lacks Fotoapparat's await and whenAvailable, so results arrive only through whenDone.
 */
public class PendingResult<T> {
    static final ExecutorService WAITERS = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "PendingResult");
        thread.setDaemon(true);
        return thread;
    });

    private final Future<T> future;

    public PendingResult(Future<T> future) {
        this.future = future;
    }

    <R> PendingResult<R> transform(Function1<T, R> transformer) {
        FutureTask<R> task = new FutureTask<>(() -> transformer.invoke(future.get()));
        WAITERS.execute(task);
        return new PendingResult<>(task);
    }

    public void whenDone(WhenDoneListener<T> callback) {
        WAITERS.execute(() -> {
            T result;
            try {
                result = future.get();
            } catch (ExecutionException e) {
                result = null;
            } catch (InterruptedException | CancellationException e) {
                return;
            }
            T delivered = result;
            new Handler(Looper.getMainLooper()).post(() -> callback.whenDone(delivered));
        });
    }
}
