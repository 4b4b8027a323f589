/*
 * Holds a phone string, a timestamp and a list of FrameCollection pages. The fields carry Gson
 * names for JSON and are also passed between Android components as a Parcelable. Parcel data is
 * read by position, so writeToParcel and the Parcel constructor must keep the same order: phone,
 * time, pages.
 */
package com.solbedor.Scenes.OCRDetector.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.solbedor.Scenes.OCRDetector.ocr.FrameCollection;

import java.util.ArrayList;
import java.util.List;

public class OcrDataModel implements Parcelable
{
    @SerializedName ("phone")
    private String phone;

    @SerializedName ("time")
    private long time;

    @SerializedName ("pages")
    private List<FrameCollection> pages;

    public OcrDataModel (){
    }

    /**
     * Appends only when a list already exists; after the no-argument constructor pages is null, so
     * the call does nothing.
     */
    public void addPage(FrameCollection page){
        if (pages != null){
            pages.add (page);
        }
    }

    /**
     * The write order here must match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel (final Parcel parcel, final int i) {
        parcel.writeString (phone);
        parcel.writeLong (time);
        parcel.writeList (pages);
    }

    public OcrDataModel(String phone, long time, final List<FrameCollection> pages) {
        this.phone = phone;
        this.time = time;
        this.pages = pages;
    }

    @Override
    public int describeContents () {

        return 0;
    }

    public static final Parcelable.Creator<OcrDataModel> CREATOR = new Parcelable.Creator<OcrDataModel>() {
        public OcrDataModel createFromParcel(Parcel in) {

            return new OcrDataModel(in);
        }

        public OcrDataModel[] newArray(int size) {

            return new OcrDataModel[size];
        }
    };

    /**
     * Reads in the order writeToParcel wrote. The list is allocated first because readList fills
     * an existing list, and FrameCollection's class loader lets the entries be unmarshalled.
     */
    protected OcrDataModel(Parcel in) {
        this.phone = in.readString();
        this.time = in.readLong();
        this.pages = new ArrayList<> ();
        in.readList (this.pages, FrameCollection.class.getClassLoader());
    }


}
