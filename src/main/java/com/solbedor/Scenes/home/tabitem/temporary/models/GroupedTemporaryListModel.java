/*
 * Holds a named, typed group of string IDs and the temporary forms that belong to it. The name,
 * type and IDs are filled from the JSON keys GroupName, GroupType and IDs, and the object is
 * passed between Android components as a Parcelable. The public constructor starts with an empty
 * forms list, which callers fill or replace through setForms. Parcelling carries only the name,
 * type and IDs, so an instance restored from a parcel has a null forms list.
 */
package com.solbedor.Scenes.home.tabitem.temporary.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GroupedTemporaryListModel implements Parcelable {
    @SerializedName("GroupName")
    private String groupName;

    @SerializedName("GroupType")
    private String groupType;

    @SerializedName("IDs")
    List<String> ids;

    public void setForms(List<TemporaryFormModel> forms) {
        this.forms = forms;
    }

    List<TemporaryFormModel> forms;


    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public List<String> getIds() {
        return ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The only place forms is initialised; instances made by the Parcel constructor leave it null.
     */
    public GroupedTemporaryListModel(String groupName, String groupType, List<String> ids) {
        this.groupName = groupName;
        this.groupType = groupType;
        this.ids = ids;
        forms = new ArrayList<>();
    }

    public List<TemporaryFormModel> getForms() {
        return forms;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupName);
        dest.writeString(this.groupType);
        // A presence byte comes before the list so that a null ids survives the round trip. The
        // Parcel constructor must read the fields in this same order.
        if (ids == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.ids);
        }
    }

    private GroupedTemporaryListModel(Parcel in) {
        this.groupName = in.readString();
        this.groupType = in.readString();
        // Byte 1 means a list follows; any other value restores ids as null.
        if (in.readByte() == 1) {
            ids = new ArrayList<>();
            in.readList(ids, String.class.getClassLoader());
        } else {
            ids = null;
        }
    }

    public static final Parcelable.Creator<GroupedTemporaryListModel> CREATOR = new Parcelable.Creator<GroupedTemporaryListModel>() {
        @Override
        public GroupedTemporaryListModel createFromParcel(Parcel source) {
            return new GroupedTemporaryListModel(source);
        }

        @Override
        public GroupedTemporaryListModel[] newArray(int size) {
            return new GroupedTemporaryListModel[size];
        }
    };
}
