/*
 * Builds the game-server requests that go over MiLink and parses their answers: the service
 * version check and the login. Each call blocks until the answer or the timeout; null when there
 * is no usable answer.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.mi.milink.sdk.aidl.PacketData;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;
import com.xiaomi.gamecenter.sdk.milink.MiLinkSender;

import org.xiaomi.gamecenter.milink.msg.LoginProto;

public final class MessageFactory {
    public static final String CMD_CHECK_SDK_VERSION = "gamecenter.checksdkversion";
    public static final String CMD_LOGIN = "gamecenter.login";

    private MessageFactory() {
    }

    public static LoginProto.CheckSdkVersionRsp checkSdkVersion(Context context, String serviceVersion, MiAppEntry appEntry) {
        LoginProto.CheckSdkVersionReq.Builder req = LoginProto.CheckSdkVersionReq.newBuilder()
                .setAppId(appEntry.getAppId())
                .setPackageName(context.getPackageName())
                .setSdkVersion(MiCommplatform.getInstance().getVersion());
        if (serviceVersion != null) {
            req.setServiceVersion(serviceVersion);
        }
        return exchange(CMD_CHECK_SDK_VERSION, req.build(), LoginProto.CheckSdkVersionRsp.parser());
    }

    public static LoginProto.LoginRsp login(Context context, String account, int accountType, MiAppEntry appEntry) {
        LoginProto.LoginReq req = LoginProto.LoginReq.newBuilder()
                .setAppId(appEntry.getAppId())
                .setPackageName(context.getPackageName())
                .setAccount(account)
                .setAccountType(accountType)
                .build();
        return exchange(CMD_LOGIN, req, LoginProto.LoginRsp.parser());
    }

    /** Sends the request under the command and parses the answer; null without a usable answer. */
    private static <T> T exchange(String command, MessageLite request, Parser<T> parser) {
        PacketData rsp = MiLinkSender.send(new PacketData(command, request.toByteArray()));
        if (rsp == null) {
            return null;
        }
        try {
            return parser.parseFrom(rsp.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return null;
        }
    }
}
