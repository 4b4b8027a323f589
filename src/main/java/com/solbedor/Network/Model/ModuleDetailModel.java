/*
 * One module of a bundle as the server reports it: type, label, string values, URLs of attached
 * files and a sharing flag. Gson fills it from JSON, and the Parcelable methods carry it between
 * Android components. Both lists can be null, so each is preceded in the Parcel by a presence
 * byte. The read side checks those bytes in the same order.
 */
package com.solbedor.Network.Model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class ModuleDetailModel implements Parcelable {
    /**
     * No-argument constructor used by Gson.
     */
    public ModuleDetailModel() {
    }

    @SerializedName("ID")
    public String ID;

    @SerializedName("Type")
    public String type;

    @SerializedName("Label")
    public String label;

    @SerializedName("Values")
    public ArrayList<String> values;

    @SerializedName("URLs")
    public ArrayList<UrlModel> urls;

    @SerializedName("SharingDisabled")
    public boolean sharingDisabled;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the contract with the Parcel constructor: three strings, values, urls,
     * then the sharing flag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ID);
        dest.writeString(this.type);
        dest.writeString(this.label);
        // A 0 byte marks a null list, so a reader gets null back rather than an empty list.
        if (values == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.values);
        }
        if (urls == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // Each UrlModel is written as a Parcelable with its class name, so reading needs
            // UrlModel's class loader.
            dest.writeList(this.urls);
        }
        // A Parcel has no plain boolean write here, so the flag is stored as one byte, 1 for true.
        dest.writeByte(sharingDisabled ? (byte) 1 : (byte) 0);
    }

    protected ModuleDetailModel(Parcel in) {
        this.ID = in.readString();
        this.type = in.readString();
        this.label = in.readString();
        // Reads the presence byte for values. A 1 means writeList data follows.
        if (in.readByte() == 1) {
            this.values = new ArrayList<>();
            in.readList(this.values, String.class.getClassLoader());
        } else {
            values = null;
        }
        if (in.readByte() == 1) {
            this.urls = new ArrayList<>();
            // The UrlModel class loader lets readList find the class and rebuild each element
            // through its CREATOR.
            in.readList(this.urls, UrlModel.class.getClassLoader());
        } else {
            urls = null;
        }

        // Any nonzero byte counts as true, matching the 1 written for true.
        sharingDisabled = in.readByte() != 0;
    }

    public static final Creator<ModuleDetailModel> CREATOR = new Creator<ModuleDetailModel>() {
        @Override
        public ModuleDetailModel createFromParcel(Parcel source) {
            return new ModuleDetailModel(source);
        }

        @Override
        public ModuleDetailModel[] newArray(int size) {
            return new ModuleDetailModel[size];
        }
    };
}
