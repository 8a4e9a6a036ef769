/*
 * Stand-in for MiLink's ResponseListener: the answer to one sent packet.
 */
package com.mi.milink.sdk.session.common;

import com.mi.milink.sdk.aidl.PacketData;

public interface ResponseListener {
    void onDataSendFailed(int errorCode, String errorMsg);

    void onDataSendSuccess(int errorCode, PacketData data);
}
