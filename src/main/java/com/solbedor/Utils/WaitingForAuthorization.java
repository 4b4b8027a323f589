/*
 * Tracks a pending authorization as a token and a waiting flag, passed between components as a
 * Parcelable. A new instance starts waiting with a null token, and callers change both through the
 * setters.
 */
package com.solbedor.Utils;

import android.os.Parcel;
import android.os.Parcelable;

public class WaitingForAuthorization implements Parcelable {
    private String token;
    private boolean waiting;

    public WaitingForAuthorization() {
        waiting = true;
    }

    public void setWaiting(boolean waiting){
        this.waiting = waiting;
    }

    public boolean isWaiting() {
        return waiting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The token is written first, then waiting as one byte. The Parcel constructor reads them
        // in the same order, so both must change together.
        dest.writeString(this.token);
        dest.writeByte(this.waiting ? (byte) 1 : (byte) 0);
    }

    public String getToken() {
        return token;
    }

    protected WaitingForAuthorization(Parcel in) {
        this.token = in.readString();
        // Any nonzero byte restores waiting as true.
        this.waiting = in.readByte() != 0;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public static final Parcelable.Creator<WaitingForAuthorization> CREATOR = new Parcelable.Creator<WaitingForAuthorization>() {
        @Override
        public WaitingForAuthorization createFromParcel(Parcel source) {
            return new WaitingForAuthorization(source);
        }

        @Override
        public WaitingForAuthorization[] newArray(int size) {
            return new WaitingForAuthorization[size];
        }
    };
}
