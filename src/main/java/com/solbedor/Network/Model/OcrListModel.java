/*
 * A batch of OCR results tied to one guid, read by Gson from the "guid" and "results" JSON keys.
 * The list is parcelled as a typed list, so each OCRModel is written without its class name and
 * rebuilt through OCRModel.CREATOR. As in OCRModel, fields of ResponseModel are not parcelled.
 */
package com.solbedor.Network.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OcrListModel extends ResponseModel implements Parcelable {

        @Expose
        @SerializedName("guid")
        private String guid;
        /**
         * Called "results" in JSON but exposed through getOcrModels and setOcrModels.
         */
        @Expose
        @SerializedName("results")
        private List<OCRModel> results;

        /**
         * No-argument constructor used by Gson.
         */
        public OcrListModel() {}

        public String getGuid() {
                return guid;
        }

        public List<OCRModel> getOcrModels() {
                return results;
        }

        public void setOcrModels(List<OCRModel> models) {
                this.results = models;
        }

        @Override
        public int describeContents() {
                return 0;
        }

        /**
         * The guid must come first because the Parcel constructor reads it first.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.guid);
                // writeTypedList writes a count and then each element's own fields. For a null
                // list it writes -1 as the count.
                dest.writeTypedList(this.results);
        }

        public OcrListModel(String guid, List<OCRModel> ocrModels) {
                this.guid = guid;
                this.results = ocrModels;
        }

        protected OcrListModel(Parcel in) {
                this.guid = in.readString();
                // createTypedArrayList reads the count and calls OCRModel.CREATOR for each
                // element. For a -1 count it returns null, so a null list stays null.
                this.results = in.createTypedArrayList(OCRModel.CREATOR);
        }

        public static final Creator<OcrListModel> CREATOR = new Creator<OcrListModel>() {
                @Override
                public OcrListModel createFromParcel(Parcel source) {
                        return new OcrListModel(source);
                }

                @Override
                public OcrListModel[] newArray(int size) {
                        return new OcrListModel[size];
                }
        };
}
