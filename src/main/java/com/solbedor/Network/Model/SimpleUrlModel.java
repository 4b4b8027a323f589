package com.solbedor.Network.Model;

/**
 * Pairs a response code with a URL. Both are set once in the constructor and then only read.
 */
public class SimpleUrlModel extends ResponseModel {

    private String url;

    public SimpleUrlModel(int responseCode, String url) {
        super(responseCode);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
