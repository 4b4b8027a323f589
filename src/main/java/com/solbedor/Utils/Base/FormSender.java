/*
 * Sends a list of form outputs for a host screen and reports the outcome through the host's dialog
 * and message methods. sendForm reads the device id, location, configuration id and form id from
 * the host, shows the sending dialog, and runs the request through the host's cached executor with
 * a callback supplied by the subclass. Every callback hides the sending dialog and clears the
 * sending notification. The failure paths also switch sending off, while success shows the success
 * dialog instead.
 */
package com.solbedor.Utils.Base;

import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.solbedor.Network.ResponseListener;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Network.request.SendFormRequest;
import com.solbedor.R;
import com.solbedor.Utils.AppInfo;

import java.util.List;

public abstract class FormSender {
    private ScanView host;

    public FormSender(ScanView host) {
        this.host = host;
    }

    protected void sendForm(final List<OutputValueModel> outputs) {
        final String deviceId = host.getRequestId();
        // Without a device id no request is built. Sending is switched off and the
        // missing-device-id error is shown.
        if (deviceId != null) {
            SendFormRequest request = new SendFormRequest(AppInfo.userAgentOverride, host
                    .getLocation(), host.getConfigurationId(), host.getFormId(), deviceId,
                    outputs
            );
            // The host receives upload progress. The dialog is shown before execution starts, so
            // progress updates find it already on screen.
            request.setProgressListener(host);
            host.showSendingDialog();
            host.executeCached(request, createCallback());
        } else {
            host.setSendingActive(false);
            host.showErrorRes(R.string.null_device_id);
        }
    }

    protected abstract FormSendCallback createCallback();

    public class FormSendCallback extends ResponseListener<ResponseModel> {

        @Override
        public void onError(final String message, Exception e) {
            host.hideSendingDialog();
            // While the host reports sending in progress, any error shows the force-update
            // message. Otherwise a cancelled request gets its own message, and any other failure
            // is logged to Crashlytics and its message shown.
            if (!host.isSending()) {
                if (e instanceof RequestCancelledException) {
                    host.showDialogRes(R.string.request_cancelled);
                } else {
                    Crashlytics.logException(e);
                    Crashlytics.log("Form send error");
                    host.showErrorText(message);
                }
            } else {
                host.showDialogRes(R.string.force_update_message);
            }
            host.cancelSendingNotification();
            host.setSendingActive(false);
        }

        @Override
        public void onBadRequest(String s, Exception e) {
            host.hideSendingDialog();
            host.showErrorRes(R.string.status_code_400);
            host.cancelSendingNotification();
            host.setSendingActive(false);

        }

        @Override
        public void onInsufficientStorage(String s, Exception e) {
            host.hideSendingDialog();
            host.showErrorRes(R.string.status_code_507);
            host.cancelSendingNotification();
            host.setSendingActive(false);
        }

        @Override
        public void onTimeout(String s, Exception e) {
            host.hideSendingDialog();
            host.showErrorRes(R.string.request_timeout);
            host.cancelSendingNotification();
            host.setSendingActive(false);
        }

        @Override
        public void onSuccess(ResponseModel responseModel) {
            host.hideSendingDialog();
            host.showSuccessDialog();
            host.cancelSendingNotification();
        }
    }
}
