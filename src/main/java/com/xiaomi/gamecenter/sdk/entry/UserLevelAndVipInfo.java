/*
 * The player's level and VIP standing that the float window shows; a login starts without one
 * (FloatUserInfoManager is handed null).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class UserLevelAndVipInfo {
}
