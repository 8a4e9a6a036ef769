/*
 * The windows that ActionTransfor can open.
 */
package com.xiaomi.gamecenter.sdk.ui;

public enum MiClassKey {
    LOGIN_WINDOW
}
