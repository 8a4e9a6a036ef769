/*
 * The game's identity as the game service knows it: app id and key, and the account signed in.
 * Handed to the service (ConnServiceNew, openAppReportForInit), so it travels as a Parcelable.
 */
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class MiAppInfo implements Parcelable {
    /** The installed service's version code, looked up once per process. */
    public static long sServiceVerCode;

    private String appId;
    private String appKey;
    private MiAccountInfo account;

    public MiAppInfo() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public MiAccountInfo getAccount() {
        return account;
    }

    public void setAccount(MiAccountInfo account) {
        this.account = account;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(appKey);
        dest.writeParcelable(account, flags);
    }

    public static final Creator<MiAppInfo> CREATOR = new Creator<MiAppInfo>() {
        @Override
        public MiAppInfo createFromParcel(Parcel in) {
            MiAppInfo info = new MiAppInfo();
            info.appId = in.readString();
            info.appKey = in.readString();
            info.account = in.readParcelable(MiAccountInfo.class.getClassLoader());
            return info;
        }

        @Override
        public MiAppInfo[] newArray(int size) {
            return new MiAppInfo[size];
        }
    };
}
