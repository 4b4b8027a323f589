/*
 * Runs ImageStorage.ensureRotated for one model off the main thread and reports back through
 * abstract callbacks. Any Throwable thrown in the background is logged, kept in error and turned
 * into onFailure with the original model. Otherwise onSuccess gets the model that ensureRotated
 * returned, which for an external image may be a new one. stopRotation disables the shared
 * ImageStorage, reports the unchanged model through onRotated at once, and suppresses both later
 * callbacks.
 */
package com.solbedor.Utils;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

public abstract class RotationTask extends AsyncTask<Object, Object, StoredImageModel> {
    private final StoredImageModel model;
    private final int rotation;
    private boolean cancelled = false;
    private ImageStorage manager;
    private Throwable error;

    public RotationTask(ImageStorage manager, StoredImageModel model, int rotation) {
        this.manager = manager;
        this.model = model;
        this.rotation = rotation;
    }

    /**
     * Disabling affects every other user of the same ImageStorage instance, not just this task.
     */
    public void stopRotation(){
        cancelled = true;
        manager.disable();
        onRotated(model);
    }

    @Override
    protected void onPostExecute(StoredImageModel storedImageModel) {
        if (!cancelled) {
            if (error == null) {
                onSuccess(this, storedImageModel);
            } else {
                onFailure(this, error, storedImageModel);
                error = null;
            }
        }
    }

    @Override
    protected StoredImageModel doInBackground(Object... x) {
        if (!cancelled) {
            try {
                // The cancelled flag is checked only once. A stop that comes while ensureRotated
                // runs is handled by ImageStorage's disabled flag instead.
                return manager.ensureRotated(model, rotation);
            } catch (Throwable throwable) {
                Crashlytics.logException(throwable);
                throwable.printStackTrace();
                error = throwable;
                return model;
            }
        }
        return model;
    }

    public abstract void onRotated(StoredImageModel newModel);

    public abstract void onSuccess(RotationTask task, StoredImageModel newModel);

    public abstract void onFailure(RotationTask task, Throwable error, StoredImageModel original);

}
