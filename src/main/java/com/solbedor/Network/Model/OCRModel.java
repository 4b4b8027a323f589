/*
 * One OCR result field, with a key, a name, the recognised value and a previous value, read by
 * Gson and parcelable for passing between Android components. OcrListModel holds a list of these
 * and rebuilds them through CREATOR.
 */
package com.solbedor.Network.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OCRModel extends ResponseModel implements Parcelable {

    @Expose
    @SerializedName("Key")
    public String key;

    @Expose
    @SerializedName("Name")
    public String name;

    @Expose
    @SerializedName("Value")
    public String value;

    @Expose
    @SerializedName("PreviousValue")
    public String previousValue;

    /**
     * Calls the parent's no-argument constructor, so no response code is set.
     */
    public OCRModel(String key, String name, String value, String previousValue) {
        this.key = key;
        this.name = name;
        this.value = value;
        this.previousValue = previousValue;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the four strings are written; values held by ResponseModel are not.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeString(this.previousValue);
    }

    /**
     * Reads the strings back in the order they were written.
     */
    protected OCRModel(Parcel in) {
        this.key = in.readString();
        this.name = in.readString();
        this.value = in.readString();
        this.previousValue = in.readString();
    }

    /**
     * OcrListModel passes this creator to createTypedArrayList to rebuild each list element.
     */
    public static final Parcelable.Creator<OCRModel> CREATOR = new Parcelable.Creator<OCRModel>() {
        @Override
        public OCRModel createFromParcel(Parcel source) {
            return new OCRModel(source);
        }

        @Override
        public OCRModel[] newArray(int size) {
            return new OCRModel[size];
        }
    };
}
