/*
 * Waits a fixed delay on an AsyncTask background thread, then starts the delete service for one
 * configuration unless cancelDeletion was called first. The volatile flag lets the UI thread
 * cancel while the background thread sleeps. Cancelling after the sleep ends has no effect on a
 * request already started.
 */
package com.solbedor.Scenes.ConfigurationSwitcher;

import android.content.Context;
import android.os.AsyncTask;

public class DeleteDelayTask extends AsyncTask<Void, Void, Void>{
    private final Context context;
    private final int delayMillis;
    private final String configurationId;
    private volatile boolean cancelled = false;

    public DeleteDelayTask(Context context, String configurationId, int delayMillis) {
        this.context = context;
        this.configurationId = configurationId;
        this.delayMillis = delayMillis;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The presenter passes 5000 ms. An interruption only cuts the sleep short; the cancel
            // check still runs afterwards.
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!cancelled) {
            DeleteConfigurationRequestIntentService.startDeleteRequest(context, configurationId);
        }

        return null;
    }

    public void cancelDeletion() {
        cancelled = true;
    }
}
