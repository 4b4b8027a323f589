/*
 * Holds the title of a group header row and can be written to a Parcel and rebuilt from one. The
 * title is its only state and is written and read as a single string. The order of fields in
 * writeToParcel and in the Parcel constructor must stay in step if fields are added.
 */
package com.solbedor.Scenes.home.tabitem.temporary.adapter;

import android.os.Parcel;
import android.os.Parcelable;

class TemporaryHeaderItem implements Parcelable {

    private String title;

    TemporaryHeaderItem(String title) {
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
    }

    private TemporaryHeaderItem(Parcel in)
    {
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TemporaryHeaderItem> CREATOR
            = new Parcelable.Creator<TemporaryHeaderItem>() {
        @Override
        public TemporaryHeaderItem createFromParcel(Parcel source) {
            return new TemporaryHeaderItem(source);
        }

        @Override
        public TemporaryHeaderItem[] newArray(int size) {
            return new TemporaryHeaderItem[size];
        }
    };
}
