/*
 * Turns the outcome of a pairing request into calls on a PairingView. Every outcome first hides
 * the progress indicator, then either shows an error or, on success, reports configuration through
 * onConfigured.
 */
package com.solbedor.Scenes.AztecDecoder.callback;

import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Network.ResponseListener;
import com.solbedor.R;
import com.solbedor.Scenes.AztecDecoder.presenter.PairingView;

public class PairingCallback extends ResponseListener<ResponseModel> {
    private PairingView view;

    public PairingCallback(PairingView view) { this.view = view; }

    @Override
    public void onBadRequest(String error, Exception e) {
        view.hideProgress();
        // An empty or missing server message falls back to the generic status-400 string.
        if (error != null && !error.equals(""))
            view.showMessage(error);
        else
            view.showErrorRes(R.string.status_code_400);
    }

    @Override
    public void onTimeout(String error, Exception e) {
        view.hideProgress();
        view.showErrorRes(R.string.request_timeout);
    }

    @Override
    public void onError(String error, Exception e) {
        view.hideProgress();
        view.showMessage(error);
    }

    @Override
    public void onSuccess(ResponseModel responseModel) {
        view.hideProgress();
        // No configuration model is available here, so null is passed, with the success string
        // resource id as the int argument.
        view.onConfigured(null, R.string.pairing_success);
    }
}
