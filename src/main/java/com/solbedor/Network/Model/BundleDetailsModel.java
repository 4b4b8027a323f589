/*
 * Holds the details of one bundle as parsed by Gson: its form, its modules, a download URL and
 * storage and configuration ids. The raw "ID" value is kept untyped and turned into an int only
 * when getID is called.
 */
package com.solbedor.Network.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BundleDetailsModel extends ResponseModel {

    /**
     * Declared as Object so that the JSON value can be either a number or a string.
     */
    @SerializedName("ID")
    protected Object ID;

    /**
     * A JSON number stored in an Object field comes back from Gson as a Double and is cut to an
     * int, so 12.0 gives 12. Any other value is parsed from its text, so "7" gives 7. A null
     * value, or text such as "7.5" or "abc", gives -1.
     */
    public int getID() {
        try {
            if (this.ID == null) {
                return -1;
            }

            if (this.ID instanceof Double) {
                return (int) ((double) (Double) this.ID);
            }

            return Integer.valueOf(this.ID.toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @SerializedName("FormName")
    public
    String formName;

    @SerializedName("FormID")
    public
    String formID;

    @SerializedName("Modules")
    public
    ArrayList<ModuleDetailModel> modules;

    @SerializedName("URL")
    public String zipUrl;

    @SerializedName("SharingDisabled")
    public boolean sharingDisabled;

    @SerializedName("StorageID")
    public String storageID;

    @SerializedName("ConfigurationID")
    public String configID;
}
