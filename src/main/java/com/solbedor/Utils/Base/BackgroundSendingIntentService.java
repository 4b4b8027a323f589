/*
 * Sends a cached request in the background and reports the outcome as a notification. Each intent
 * names a cache key and a class. onHandleIntent looks up that entry through the spice manager,
 * then blocks on a semaphore until SendResponseCallback records success or the error message in
 * the shared fields and releases it. On success the callback first clears stored images, the
 * cached subdirectories and the .mp4 files in the app files directory. The result notification
 * uses id 7686468 and opens the main screen in a fresh task.
 */
package com.solbedor.Utils.Base;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import com.octo.android.robospice.SpiceManager;
import com.solbedor.ExtendedNetwork.ExtendedSnpRestService;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Network.ResponseListener;
import com.solbedor.R;
import com.solbedor.Scenes.MainScreen.MainScreenActivity;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.SNPNotification;

import java.io.File;
import java.util.concurrent.Semaphore;

public class BackgroundSendingIntentService extends IntentService {

    /**
     * Started in onStart when not already running and stopped in onDestroy; the cache request in
     * onHandleIntent goes through it.
     */
    private SpiceManager spiceManager = new SpiceManager(ExtendedSnpRestService.class);
    /**
     * Written by the callback before it releases the semaphore, so onHandleIntent sees the final
     * values once acquire returns.
     */
    private String errorMessage;
    private boolean sendSucceeded = false;

    private Semaphore semaphore;

    public BackgroundSendingIntentService() {
        super("BgSending");
    }

    private void showResultNotification() {
        SNPNotification notification = new SNPNotification(getApplicationContext(), 7686468);
        if (sendSucceeded) {
            notification.setText(getResources().getString(R.string.notification_bundle_sent_title));
            notification.setTitle(getResources().getString(R.string.notification_bundle_sent_content));
        } else {
            notification.setText(getResources().getString(R.string.notification_bundle_sending_error_title));
            notification.setTitle(getResources().getString(R.string.notification_bundle_sending_error_content, errorMessage));
        }

        Intent intent = new Intent(getApplicationContext(), MainScreenActivity.class);
        // CLEAR_TASK together with NEW_TASK starts the main screen in a new task, removing the
        // activities that were stacked before.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(pIntent);
        notification.show();
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String cacheKey = intent.getStringExtra("key");
        String cacheClassName = intent.getStringExtra("class");
        Class clazz = null;
        // If the named class cannot be loaded, the intent ends here with no request and no
        // notification.
        try {
            clazz = Class.forName(cacheClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Made before the request, as its callback may release it before getFromCache returns.
        semaphore = new Semaphore(0);
        spiceManager.getFromCache(clazz, cacheKey, 0L, new SendResponseCallback());

        // Blocks until the callback reports the result
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupt also ends the intent without showing any notification.
            return;
        }

        showResultNotification();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // The started check stops the manager being started again for each queued intent.
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
    }

    private class SendResponseCallback extends ResponseListener<ResponseModel> {

        @Override
        public void onError(String errorMsg, Exception spiceException) {
            errorMessage = errorMsg;
            sendSucceeded = false;
            semaphore.release();
        }

        @Override
        public void onSuccess(ResponseModel responseModel) {
            sendSucceeded = true;
            // Cleanup runs before release, so the success notification appears only after the
            // local files are gone.
            cleanUpAfterSend();
            semaphore.release();
        }
    }

    private void cleanUpAfterSend() {
        new ImageStorage(this, null, null).clearAll();

        clearCachedDirectories();

        deleteVideoFiles();
    }

    private void deleteVideoFiles() {
        File animDir = getFilesDir();
        File[] animDirFiles = animDir.listFiles();
        for (int idx = 0; idx < animDirFiles.length; idx++) {
            File file = animDirFiles[idx];

            // Only top-level files ending in .mp4 are removed here; subdirectories are handled by
            // clearCachedDirectories.
            if (file.getName().endsWith(".mp4")) {
                file.delete();
            }
        }
    }

    /**
     * Deletes every subdirectory of the files directory except Thumbnails, going two levels deep:
     * plain files, and nested directories after their direct files. Returns the result of the last
     * directory delete, so it is false when no such directory exists or the last one could not be
     * removed, whatever happened to earlier ones.
     */
    public boolean clearCachedDirectories() {
        File animDir = getFilesDir();
        File[] animDirFiles = animDir.listFiles();

        boolean success = false;
        for (File imageDirPath : animDirFiles) {
            if (imageDirPath.isDirectory() && !imageDirPath.getName().equals("Thumbnails")) {
                File[] imageDirFiles = imageDirPath.listFiles();
                for (File imageFile : imageDirFiles) {
                    if (imageFile.isDirectory()) {
                        File[] gifFiles = imageFile.listFiles();
                        for (File f : gifFiles) {
                            f.delete();
                        }

                        imageFile.delete();
                    } else {
                        imageFile.delete();
                    }
                }

                success = imageDirPath.delete();
            }
        }

        return success;
    }
}
