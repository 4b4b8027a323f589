/*
 * Describes one image kept by the app: its path, pixel size, EXIF rotation, whether it still lives
 * outside the app's storage, a map of extra properties, its control, a size variant and an
 * in-progress flag. The public constructors set the size variant to ORIGINAL, and all but the one
 * taking isExternal mark the image internal. The postExternal methods update the record once an
 * external image has been rotated and stored, clearing isExternal. Properties are parcelled as a
 * Gson JSON string, and inProgress is not parcelled, so it comes back false.
 */
package com.solbedor.Utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.solbedor.Scenes.ImageInterceptor.ImageSize;

import java.util.LinkedHashMap;
import java.util.Map;

@Keep
public class StoredImageModel implements Parcelable {
    private String path;
    private int width;
    private int height;
    /**
     * The value -1 means the pixels are already rotated and EXIF rotation is not used;
     * usingExifRotation tests for it.
     */
    private int exifRotation;
    private boolean isExternal;
    private Map<String, Object> properties;
    private boolean inProgress;
    private String controlId;
    private ImageSize size;

    /**
     * Leaves every field at its default: a null path, zero size and rotation 0, so
     * usingExifRotation returns true.
     */
    protected StoredImageModel() {

    }

    public String getControlId() {
        return controlId;
    }

    public int getExifRotation() {
        return exifRotation;
    }

    public int getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public ImageSize getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Takes the path, dimensions and properties from the rotated copy; exifRotation, controlId and
     * size keep this instance's values.
     */
    public void postExternalBitmapRotated(StoredImageModel imageModel) {
        this.path = imageModel.path;
        this.width = imageModel.width;
        this.height = imageModel.height;
        this.properties = imageModel.properties;
        this.isExternal = false;
    }

    /**
     * Keeps the pixels as they are and records the rotation to apply through EXIF instead.
     */
    public void postExternalExifRotated(String path, int exifValue) {
        this.path = path;
        this.exifRotation = exifValue;
        this.isExternal = false;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public void setSize(ImageSize size) {
        this.size = size;
    }

    public void updateExifRotation(int exifRotation) {
        this.exifRotation = exifRotation;
    }

    /**
     * New dimensions mean the pixels themselves were rotated, so EXIF rotation is switched off
     * with -1.
     */
    public void updateSize(int width, int height) {
        this.width = width;
        this.height = height;

        this.exifRotation = -1;
    }

    public boolean usingExifRotation() {
        return exifRotation != -1;
    }

    //constructors

    public StoredImageModel(final String path, final int width, final int height,
                            final int exifRotation) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.exifRotation = exifRotation;
        this.isExternal = false;

        this.size = ImageSize.ORIGINAL;
    }

    public StoredImageModel(final String path, final int width, final int height,
                            final int exifRotation, final boolean isExternal) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.exifRotation = exifRotation;
        this.isExternal = isExternal;

        this.size = ImageSize.ORIGINAL;
    }

    public StoredImageModel(final String path, final int width, final int height,
                            final int exifRotation, final String controlId) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.exifRotation = exifRotation;
        this.isExternal = false;

        this.controlId = controlId;

        this.size = ImageSize.ORIGINAL;
    }

    //Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; isExternal is written as
        // a single byte.
        dest.writeString(this.path);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeByte(this.isExternal ? (byte) 1 : (byte) 0);
        dest.writeInt(this.exifRotation);
        dest.writeString(this.controlId);
        dest.writeValue(this.size);
        // Properties travel as JSON text, and a null map is written as a null string.
        dest.writeString(this.properties != null ? new Gson().toJson(properties) : null);
    }

    protected StoredImageModel(Parcel in) {
        this.path = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.isExternal = in.readByte() != 0;
        this.exifRotation = in.readInt();
        this.controlId = in.readString();
        this.size = (ImageSize) in.readValue(ImageSize.class.getClassLoader());
        String propertiesString = in.readString();
        if (propertiesString != null) {
            // Gson reads the JSON back into a LinkedHashMap, which keeps entry order, but numbers
            // come back as Double: an Integer 3 stored before parcelling returns as 3.0.
            this.properties = new Gson().fromJson(propertiesString, LinkedHashMap.class);
        }
    }

    public static final Parcelable.Creator<StoredImageModel> CREATOR = new Parcelable.Creator<StoredImageModel>() {
        @Override
        public StoredImageModel createFromParcel(Parcel source) {
            return new StoredImageModel(source);
        }

        @Override
        public StoredImageModel[] newArray(int size) {
            return new StoredImageModel[size];
        }
    };
}
