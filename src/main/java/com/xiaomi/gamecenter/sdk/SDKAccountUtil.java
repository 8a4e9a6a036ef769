/*
 * The account that the next login window is to sign in at once (null: the player types one).
 */
package com.xiaomi.gamecenter.sdk;

final class SDKAccountUtil {
    static volatile String loginAccount;
}
