/*
 * Describes one bundle entry in a listing, with name, thumbnail, description, URL, date and an
 * integer status. Gson fills the fields from JSON through the annotated keys. The Parcelable
 * methods let an instance be passed between Android components. writeToParcel and the Parcel
 * constructor must handle the eight fields in the same order, because a Parcel is read back
 * strictly in sequence.
 */
package com.solbedor.Network.Model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BundleInfoModel implements Parcelable {
    @SerializedName("ID")
    public String ID;

    @SerializedName("FormName")
    public String formName;

    @SerializedName("Thumbnail")
    public String thumbnail;

    @SerializedName("Description")
    public String description;

    @SerializedName("UserInfo")
    public String userInfo;

    @SerializedName("URL")
    public String url;

    @SerializedName("InputDate")
    public String inputDate;

    @SerializedName("Status")
    public int status;

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setInputDate(String inputDate) {
        this.inputDate = inputDate;
    }

    /**
     * No-argument constructor for Gson and for callers that fill the object through the setters.
     */
    public BundleInfoModel() {

    }

    @Override
    public int describeContents() {
        // Zero means the parcelled data holds no file descriptors.
        return 0;
    }

    /**
     * Strings may be null, since writeString and readString carry null through. The status is
     * written last as an int and must be read last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ID);
        dest.writeString(this.formName);
        dest.writeString(this.thumbnail);
        dest.writeString(this.description);
        dest.writeString(this.userInfo);
        dest.writeString(this.url);
        dest.writeString(this.inputDate);
        dest.writeInt(this.status);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; swapping two reads would
     * silently put values in the wrong fields.
     */
    protected BundleInfoModel(Parcel in) {
        this.ID = in.readString();
        this.formName = in.readString();
        this.thumbnail = in.readString();
        this.description = in.readString();
        this.userInfo = in.readString();
        this.url = in.readString();
        this.inputDate = in.readString();
        this.status = in.readInt();
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds the object from a
     * Parcel, for example inside BundleModel's list.
     */
    public static final Creator<BundleInfoModel> CREATOR = new Creator<BundleInfoModel>() {
        @Override
        public BundleInfoModel createFromParcel(Parcel source) {
            return new BundleInfoModel(source);
        }

        @Override
        public BundleInfoModel[] newArray(int size) {
            return new BundleInfoModel[size];
        }
    };
}
