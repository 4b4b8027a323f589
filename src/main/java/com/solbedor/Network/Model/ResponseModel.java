package com.solbedor.Network.Model;

/**
 * Base of every reply model. StatusJsonInterceptor writes the HTTP status and its reason phrase into
 * the body as statusCode and statusMessage; message is the server's own error text, if any.
 */
public class ResponseModel {

    private int statusCode;

    private String statusMessage;

    private String message;

    public ResponseModel() {
    }

    public ResponseModel(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getMessage() {
        return message;
    }
}
