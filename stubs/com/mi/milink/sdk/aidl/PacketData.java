/*
 * Stand-in for MiLink's PacketData: a command name and its payload bytes.
 */
package com.mi.milink.sdk.aidl;

public final class PacketData {
    private final String command;
    private final byte[] data;

    public PacketData(String command, byte[] data) {
        this.command = command;
        this.data = data;
    }

    public String getCommand() {
        return command;
    }

    public byte[] getData() {
        return data;
    }
}
