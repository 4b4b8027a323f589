/*
 * Builds and updates one progress notification on the "notification_sending" channel, identified
 * by the id passed to the constructor. The builder is configured through chained setters. show
 * must run first, because it obtains the NotificationManager that cancel and the updates posted to
 * the main thread by showProgress use. The static dismissed flag is shared by all instances: each
 * constructor clears it, NotificationDeleteReceiver sets it when the delete intent fires, and
 * showProgress then cancels instead of updating.
 */
package com.solbedor.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.solbedor.R;

public class SNPNotification {

    /**
     * Registered as the target of the notification's delete intent; it only sets the shared flag.
     */
    public static class NotificationDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissed = true;
        }
    }

    private static boolean dismissed;

    private NotificationManager notificationManager;
    private Context context;
    private int notificationId;
    private NotificationCompat.Builder builder;

    private boolean indeterminate = false;
    private int progressMax = 100;

    public SNPNotification(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;

        String channelId = "notification_sending";

        builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.snp_notification);
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setOngoing(false);
        builder.setPriority(2);

        dismissed = false;
        setDeleteIntent();
    }

    private void setDeleteIntent() {
        Intent intent = new Intent(context, NotificationDeleteReceiver.class);
        // Uses request code 0 and no flags, so every instance's delete intent targets the same
        // broadcast.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        builder.setDeleteIntent(deleteIntent);
    }

    /**
     * setText sets the notification's title, while setTitle sets its body text.
     */
    public SNPNotification setText(String text) {
        builder.setContentTitle(text);
        return this;
    }

    public SNPNotification setProgress(int max, int progress, boolean indeterminate) {
        // Kept so that later showProgress updates reuse the same maximum and indeterminate mode,
        // which showProgress's own arguments do not include.
        this.progressMax = max;
        this.indeterminate = indeterminate;

        builder.setProgress(max, progress, indeterminate);

        return this;
    }

    public void show() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        }
    }

    private Runnable createUpdateTask(int progress, String title) {
        return new Runnable() {
            @Override
            public void run() {
                builder.setProgress(progressMax, progress, indeterminate);
                builder.setSubText((CharSequence) title);
                // notificationManager stays null until show has run.
                notificationManager.notify(notificationId, builder.build());
            }
        };
    }

    public SNPNotification setTitle(String title) {
        builder.setContentText(title);
        return this;
    }

    public void cancel() {
        notificationManager.cancel(notificationId);
    }

    /**
     * For example, after setProgress(100, 0, false), showProgress(40, "2/5") shows the bar at 40
     * with "2/5" as subtext, unless the user has already dismissed the notification.
     */
    public SNPNotification showProgress(int progress, String title) {
        if (!dismissed) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = createUpdateTask(progress, title);
            mainHandler.post(myRunnable);
        } else {
            cancel();
        }

        return this;
    }

    public SNPNotification setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }
}
