/*
 * Reads the storage id returned after a reset from the JSON key "Value", exposed only through a
 * getter.
 */
package com.solbedor.Network.Model;

import com.google.gson.annotations.SerializedName;

public class ResetStorageModel extends ResponseModel {
    @SerializedName("Value")
    private String storageID;

    public String getStorageID() {
        return storageID;
    }
}
