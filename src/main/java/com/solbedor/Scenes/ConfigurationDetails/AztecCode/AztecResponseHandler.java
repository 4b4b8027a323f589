/*
 * Turns the outcome of an Aztec code request into one presenter call. Each failure callback (bad
 * request, forbidden, gone, timeout, generic error) passes null to showAztecCode, so the presenter
 * cannot tell the failure kinds apart. Success passes the response's value field.
 */
package com.solbedor.Scenes.ConfigurationDetails.AztecCode;

import com.solbedor.Network.Model.AztecResponseModel;
import com.solbedor.Network.ResponseListener;
import com.solbedor.Scenes.ConfigurationDetails.PresenterActions;

public class AztecResponseHandler extends ResponseListener<AztecResponseModel> {
    private PresenterActions delegate;

    public AztecResponseHandler(PresenterActions delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void onBadRequest(String message, Exception ex) {
        delegate.showAztecCode(null);
    }

    @Override
    public void onForbidden(String message, Exception ex) {
        delegate.showAztecCode(null);
    }

    @Override
    public void onGone(String message, Exception ex) {
        delegate.showAztecCode(null);
    }

    @Override
    public void onTimeout(String message, Exception ex) {
        delegate.showAztecCode(null);
    }

    @Override
    public void onError(String message, Exception ex) {
        delegate.showAztecCode(null);
    }

    @Override
    public void onSuccess(AztecResponseModel body) {
        delegate.showAztecCode(body.value);
    }
}
