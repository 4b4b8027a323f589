package com.solbedor.Network.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The configuration the server returns: ids, a hash, logos, user info and the forms with their
 * modules, all filled by Gson. thumbnail and isBlocked have no JSON annotation and are meant to be
 * set on the client side.
 */
public class ConfigurationModel extends ResponseModel {

    @SerializedName("ID")
    public String id;

    @SerializedName("Hash")
    public String hash;

    @SerializedName("StorageID")
    public String storageID;

    @SerializedName("Logo")
    public String logo;

    @SerializedName("CustomLogo")
    public String customLogo;

    @SerializedName("UserInfo")
    public UserInfo userInfo;

    @SerializedName("Forms")
    public ArrayList<FormModel> formModels;

    @SerializedName("Name")
    public String name;

    @SerializedName("SharingDisabled")
    public boolean sharingDisabled;

    /**
     * Set to an empty string by the field-setting constructor and left null by the no-argument
     * one.
     */
    public String thumbnail;

    public boolean isBlocked;

    /**
     * Nested user info block read from the "UserInfo" JSON object.
     */
    public class UserInfo {
        @SerializedName("Label")
        public String label;
        @SerializedName("Url")
        public String url;
        @SerializedName("ReAuthenticate")
        public boolean reauthenticate;
    }

    /**
     * Fills only the listed fields. name, storageID, sharingDisabled and isBlocked keep their
     * defaults (null or false).
     */
    public ConfigurationModel(int responseCode, String id, String hash, String logo, String customLogo, UserInfo userInfo, ArrayList<FormModel> formModels) {
        super(responseCode);

        this.id = id;
        this.hash = hash;
        this.logo = logo;
        this.customLogo = customLogo;
        this.userInfo = userInfo;
        this.formModels = formModels;
        this.thumbnail = "";
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ConfigurationModel() {

    }
}
