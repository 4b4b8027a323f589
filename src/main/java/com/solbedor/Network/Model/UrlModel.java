/*
 * One file reference on the server, with thumbnail, URL, name, type and EXIF orientation, filled
 * by Gson. Its isSelected flag can be set in code, and Parcelable support carries the whole object
 * between Android components. writeToParcel and the Parcel constructor handle the six fields in
 * the same order.
 */
package com.solbedor.Network.Model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UrlModel implements Parcelable {

    @SerializedName("Thumbnail")
    public String thumbnail;

    @SerializedName("URL")
    public String url;

    @SerializedName("Name")
    public String name;

    @SerializedName("Type")
    public String type;

    /**
     * An int left at 0 when the JSON omits "ExifOrientation".
     */
    @SerializedName("ExifOrientation")
    public int exifOrientation;

    /**
     * Package-private with no JSON key annotation; changed through setSelected and kept when
     * parcelled.
     */
    boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumbnail);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeInt(this.exifOrientation);
        // Stored as one byte, 1 for true, and read back as true for any nonzero byte.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Protected, so code outside the package and its subclasses cannot create an instance with
     * new.
     */
    protected UrlModel() {
    }

    protected UrlModel(Parcel in) {
        this.thumbnail = in.readString();
        this.url = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        this.exifOrientation = in.readInt();
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UrlModel> CREATOR = new Parcelable.Creator<UrlModel>() {
        @Override
        public UrlModel createFromParcel(Parcel source) {
            return new UrlModel(source);
        }

        @Override
        public UrlModel[] newArray(int size) {
            return new UrlModel[size];
        }
    };

    /**
     * Type labels kept as public string constants.
     */
    public static final String URL_TYPE_PHOTO = "Photo";
    public static final String URL_TYPE_PDF = "Pdf";
    public static final String URL_TYPE_ZIP = "Zip";
    public static final String URL_TYPE_DOCUMENT = "Document";
}
