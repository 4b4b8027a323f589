/*
 * A paged bundle listing as returned by the server: the bundles of the current page plus totals,
 * page size, page number and a next-page string. Gson fills it from JSON. Parcelable support lets
 * it travel between Android components. Only the fields declared here are parcelled, because
 * writeToParcel does not call the parent, so values held by ResponseModel are lost in a parcelled
 * copy.
 */
package com.solbedor.Network.Model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class BundleModel extends ResponseModel implements Parcelable {

    /**
     * Entries of the current page. The field may be null, and parcelling keeps null distinct from
     * an empty list.
     */
    @SerializedName("Results")
    public ArrayList<BundleInfoModel> bundles;

    @SerializedName("TotalNumberOfRecords")
    public int numberOfRecords;

    @SerializedName("TotalNumberOfPages")
    public int numberOfPages;

    @SerializedName("PageSize")
    public int pageSize;

    /**
     * The JSON "PageNumber" value, held under a different field name.
     */
    @SerializedName("PageNumber")
    public int currentPage;

    @SerializedName("NextPage")
    public String nextPage;

    /**
     * No-argument constructor used by Gson.
     */
    public BundleModel() {

    }

    public ArrayList<BundleInfoModel> getBundles() {
        return bundles;
    }

    public void setBundles(ArrayList<BundleInfoModel> bundles) {
        this.bundles = bundles;
    }

    /**
     * A leading byte of 0 or 1 records whether the list exists. Without it, a null list could not
     * be told apart from an empty one when read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (bundles == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // writeList writes each BundleInfoModel with its class name, so the reader needs a
            // class loader that can find that class.
            dest.writeList(this.bundles);
        }
        // The four ints and the next-page string follow in a fixed order that the Parcel
        // constructor mirrors.
        dest.writeInt(this.numberOfRecords);
        dest.writeInt(this.numberOfPages);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.currentPage);
        dest.writeString(this.nextPage);
    }

    /**
     * Builds a page in code without a response code for the parent.
     */
    public BundleModel(ArrayList<BundleInfoModel> bundles, int numberOfRecords, int numberOfPages, int pageSize, int currentPage, String nextPage) {
        this.bundles = bundles;
        this.numberOfRecords = numberOfRecords;
        this.numberOfPages = numberOfPages;
        this.pageSize = pageSize;
        this.currentPage = currentPage;
        this.nextPage = nextPage;
    }

    protected BundleModel(Parcel in) {
        // Matches the presence byte written first. A 1 means a list follows and a 0 means the list
        // was null.
        if (in.readByte() == 1) {
            this.bundles = new ArrayList<>();
            // The BundleInfoModel class loader lets readList resolve the element class names
            // written by writeList.
            in.readList(this.bundles, BundleInfoModel.class.getClassLoader());
        } else {
            this.bundles = null;
        }
        this.numberOfRecords = in.readInt();
        this.numberOfPages = in.readInt();
        this.pageSize = in.readInt();
        this.currentPage = in.readInt();
        this.nextPage = in.readString();
    }

    public static final Creator<BundleModel> CREATOR = new Creator<BundleModel>() {
        @Override
        public BundleModel createFromParcel(Parcel source) {
            return new BundleModel(source);
        }

        @Override
        public BundleModel[] newArray(int size) {
            return new BundleModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
