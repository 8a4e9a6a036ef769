/*
 * Why the game service refused a connection: its error code and message.
 */
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorInfo implements Parcelable {
    private final int errorCode;
    private final String msg;

    public ErrorInfo(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the int and then the string, so the two methods must keep this
        // order.
        dest.writeInt(errorCode);
        dest.writeString(msg);
    }

    public static final Creator<ErrorInfo> CREATOR = new Creator<ErrorInfo>() {
        // Rebuilds an ErrorInfo from the fields written above, in the same order.
        @Override
        public ErrorInfo createFromParcel(Parcel in) {
            return new ErrorInfo(in.readInt(), in.readString());
        }

        @Override
        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };
}
