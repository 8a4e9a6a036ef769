/*
 * The game's listener for login and logout: the result code (0 = signed in, -12 = cancelled,
 * -102 = no network, -103 = logout failed, -104 = logged out) and the account, if any.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
