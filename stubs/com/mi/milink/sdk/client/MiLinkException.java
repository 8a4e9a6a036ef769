/*
 * Stand-in for MiLink's MiLinkException: a failed send with its error code.
 */
package com.mi.milink.sdk.client;

public class MiLinkException extends Exception {
    private final int code;

    public MiLinkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
