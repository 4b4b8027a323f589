/*
 * A response holding the new user's id from the JSON key "Value", plus a message.
 */
package com.solbedor.Network.Model;

import com.google.gson.annotations.SerializedName;

public class CreateUserModel extends ResponseModel{

    @SerializedName("Value")
    public String UserId;

    public String Message;


}
