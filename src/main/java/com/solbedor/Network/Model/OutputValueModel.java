/*
 * A value the client produces for one module, with id, type and label. It holds either a list of
 * files with a MIME type, or a single text value, depending on which constructor builds it.
 * Parcelable support carries both shapes between Android components. The file list is guarded by a
 * presence byte so that null survives the round trip.
 */
package com.solbedor.Network.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OutputValueModel implements Parcelable {

    public List<File> getFiles() {
        return files;
    }

    private String id;
    private String type;
    private String label;
    /**
     * Null when the text-value constructor is used.
     */
    private List<File> files;
    private String mimeType;
    private String value;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    /**
     * Order is id, type, label, file list, MIME type, value; the Parcel constructor reads in the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.label);
        if (files == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // File is Serializable, so writeList stores each element through Java serialization.
            dest.writeList(this.files);
        }
        // The MIME type and value are written even when null. writeString carries null through.
        dest.writeString(this.mimeType);
        dest.writeString(this.value);
    }

    public OutputValueModel() {
    }

    protected OutputValueModel(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.label = in.readString();
        // A 1 byte means a file list follows. A 0 restores null.
        if (in.readByte() == 1) {
            this.files = new ArrayList<>();
            // The File class loader lets readList resolve the serialized elements.
            in.readList(this.files, File.class.getClassLoader());
        } else {
            this.files = null;
        }
        this.mimeType = in.readString();
        this.value = in.readString();
    }

    public static final Creator<OutputValueModel> CREATOR = new Creator<OutputValueModel>() {
        @Override
        public OutputValueModel createFromParcel(Parcel source) {
            return new OutputValueModel(source);
        }

        @Override
        public OutputValueModel[] newArray(int size) {
            return new OutputValueModel[size];
        }
    };

    /**
     * File form: value is set to an empty string, not null, so getValue returns "" for file
     * outputs.
     */
    public OutputValueModel(String id, String type, String label, List<File> outputValues, String mimeType) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.files = outputValues;
        this.mimeType = mimeType;
        this.value = "";
    }

    /**
     * Text form: files and mimeType are null, so callers must check getFiles before using it.
     */
    public OutputValueModel(String id, String type, String label, String value) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.value = value;
        this.files = null;
        this.mimeType = null;
    }
}
