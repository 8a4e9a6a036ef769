/*
 * The account that the game server signed in: its uid, session, token and the uid within this app.
 */
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An immutable account; MiAppInfo writes it as a nested Parcelable.
 */
public class MiAccountInfo implements Parcelable {
    private final long uid;
    private final String sessionId;
    private final String token;
    private final long appUid;

    public MiAccountInfo(long uid, String sessionId, String token, long appUid) {
        this.uid = uid;
        this.sessionId = sessionId;
        this.token = token;
        this.appUid = appUid;
    }

    public long getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    public long getAppUid() {
        return appUid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is long, String, String, long; since the middle two are both strings,
        // swapping them here would silently swap session and token.
        dest.writeLong(uid);
        dest.writeString(sessionId);
        dest.writeString(token);
        dest.writeLong(appUid);
    }

    public static final Creator<MiAccountInfo> CREATOR = new Creator<MiAccountInfo>() {
        @Override
        public MiAccountInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order and land
            // on uid, sessionId, token and appUid.
            return new MiAccountInfo(in.readLong(), in.readString(), in.readString(), in.readLong());
        }

        @Override
        public MiAccountInfo[] newArray(int size) {
            return new MiAccountInfo[size];
        }
    };
}
