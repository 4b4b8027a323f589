/*
 * Reports whether this app may post notifications by asking AppOpsManager, through reflection, for
 * the mode of its hidden OP_POST_NOTIFICATION operation for the app's uid and package. Below API
 * 19, or when any reflective step fails, the answer is false.
 */
package com.solbedor.Utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationPermissionChecker {
    public static boolean isPostNotificationAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager appOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                        Integer.TYPE, Integer.TYPE, String.class);
                // The field is static, so the argument passed to get is ignored.
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (int) opPostNotificationValue.get(Integer.class);
                // checkOpNoThrow returns a mode rather than throwing. Only MODE_ALLOWED counts, so
                // ignored, errored or default modes give false.
                return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Failures inside the invoked method are printed but, unlike the other cases, not
                // sent to Crashlytics.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        } else {
            return false;
        }
        return false;
    }
}
