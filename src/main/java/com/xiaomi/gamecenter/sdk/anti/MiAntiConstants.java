/*
 * Anti-addiction state shared with SDKConnection, which tells the game service by it whether the
 * service's own anti-addiction is to stay off.
 */
package com.xiaomi.gamecenter.sdk.anti;

public final class MiAntiConstants {
    /** True once MiAntiSDK has started for the signed-in player. */
    public static volatile boolean antiEnabled;
}
