/*
 * Sends a storage id, token and username to updateUserInfo and returns the ResponseModel body from
 * the base synchronous path. Unlike ModelRequest subclasses, no status code is stamped, and a
 * non-2xx reply gives null.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.ResponseModel;

public class SetUsernameRequest extends BaseRetrofitRequest<ResponseModel> {
    private final String storageId;
    private final String token;
    private final String username;

    public SetUsernameRequest(String storageId, String username, String token) {
        super(ResponseModel.class);

        this.storageId = storageId;
        this.username = username;
        this.token = token;
    }

    @Override
    public retrofit2.Call<ResponseModel> createCall() {
        // The argument order differs from the constructor, which takes username before token.
        return getService().updateUserInfo(storageId, token, username);
    }

    @Override
    public Object getCacheKey() {
        return "set.username";
    }
}
