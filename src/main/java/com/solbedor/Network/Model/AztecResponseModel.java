/*
 * Carries a response code passed to the parent model and one string that Gson reads from the JSON
 * key "Value".
 */
package com.solbedor.Network.Model;

import com.google.gson.annotations.SerializedName;

public class AztecResponseModel extends ResponseModel {

    @SerializedName("Value")
    public String value;

    public AztecResponseModel(int responseCode, String value) {
        super(responseCode);
        this.value = value;
    }
}
