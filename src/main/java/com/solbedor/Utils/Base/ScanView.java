/*
 * Contract for a screen that sends data: it executes requests and reports progress through its
 * parent interfaces, controls the sending, success and error dialogs, and supplies configuration,
 * form and request ids plus a location.
 */
package com.solbedor.Utils.Base;

import android.location.Location;

import com.solbedor.Network.ProgressListener;

public interface ScanView extends RequestExecutor, ProgressListener {
    boolean isSending();

    void showSendingDialog();

    void showSuccessDialog();

    void cancelSendingNotification();

    void hideSendingDialog();

    void showDialogRes(int dialogRes);

    void showErrorText(String message);

    void showErrorRes(int errorRes);

    String getConfigurationId();

    Location getLocation();

    void setLocationRequired(boolean requestLocation);

    String getFormId();

    String getRequestId();

    void setSendingActive(boolean active);
}
