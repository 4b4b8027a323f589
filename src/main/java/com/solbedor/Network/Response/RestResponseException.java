/*
 * Exception that carries an HTTP status code and picks its message from the status message, then
 * code plus status text, then the bare code.
 */
package com.solbedor.Network.Response;

public class RestResponseException extends Exception {

    private int statusCode;
    /**
     * Returns statusMessage unchanged; statusCode is not consulted.
     */
    private static String pickMessage(int statusCode, String statusMessage) {
        return statusMessage;
    }

    /**
     * Examples: (404, "Not Found", null) gives "404: Not Found"; (500, null, null) gives "500";
     * any non-null statusMessage is used as is.
     */
    private static String buildMessage(int statusCode, String statusText, String statusMessage) {
        String result = pickMessage(statusCode, statusMessage);

        if (result != null) {
            return result;
        }

        if (statusText != null) {
            return String.format("%d: %s", statusCode, statusText);
        } else {
            return String.valueOf(statusCode);
        }
    }

    public RestResponseException(int statusCode, String statusText, String statusMessage) {
        super(buildMessage(statusCode, statusText, statusMessage));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
