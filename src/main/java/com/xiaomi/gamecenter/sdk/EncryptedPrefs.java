/*
 * Keeps string key-value pairs in memory and persists them to one file as a 16-byte MD5 checksum
 * followed by an AES-encrypted payload. init builds the single shared instance once, loading the
 * file, and getInstance returns null until init has run. Reads and writes touch only the in-memory
 * map; nothing reaches disk until save rewrites the whole file from the map. The payload is a
 * short entry count followed by UTF key and value pairs, so save and load must keep that same
 * order.
 */
package com.xiaomi.gamecenter.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.com.wali.basetool.exception.EInvalidException;
import cn.com.wali.basetool.utils.AESEncryption;
import cn.com.wali.basetool.utils.MD5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EncryptedPrefs {
    /**
     * Set by the first init call only; later calls, even with another file, keep the existing
     * instance.
     */
    private static EncryptedPrefs instance;
    private Context context;
    private String encryptionKey;
    private File storeFile;
    private ConcurrentHashMap<String, String> entries;

    public static EncryptedPrefs getInstance() {
        return instance;
    }

    public static void init(Context context, File file) throws EInvalidException {
        if (instance == null) {
            instance = new EncryptedPrefs(context, file);
        }

    }

    /**
     * If load throws EInvalidException the constructor fails and instance stays null, so
     * getInstance keeps returning null.
     */
    private EncryptedPrefs(Context context, File file) throws EInvalidException {
        this.entries = new ConcurrentHashMap<>();
        this.context = context;
        this.encryptionKey = "AES_KEY_16_BYTES";
        this.load(file);
        // Assigned after load, so only save uses it; load takes the file as a parameter.
        this.storeFile = file;
    }

    /**
     * A missing or unreadable file, a failed decryption or a malformed payload all return quietly,
     * leaving the map empty or partly filled; only a checksum mismatch throws.
     */
    private synchronized void load(File file) throws EInvalidException {
        byte[] data;
        try {
            RandomAccessFile input = new RandomAccessFile(file, "r");
            data = new byte[(int) input.length()];
            input.readFully(data);
            input.close();
        } catch (Exception ignored) {
            return;
        }

        // Stored layout: 16-byte MD5 checksum of the payload, then the encrypted payload
        if (data != null && data.length >= 16) {
            byte[] checksum = new byte[16];
            byte[] payload = new byte[data.length - 16];
            System.arraycopy(data, 0, checksum, 0, 16);
            System.arraycopy(data, 16, payload, 0, data.length - 16);
            byte[] digest = MD5.digest(payload);

            for(int i = 0; i < 16; ++i) {
                if (checksum[i] != digest[i]) {
                    throw new EInvalidException();
                }
            }

            byte[] decrypted;
            try {
                decrypted = AESEncryption.decrypt(payload, this.encryptionKey.getBytes());
            } catch (Exception ignored) {
                return;
            }

            ByteArrayInputStream byteInput = new ByteArrayInputStream(decrypted);
            DataInputStream dataInput = new DataInputStream(byteInput);

            try {
                // The count is a signed short, so a negative value reads no entries.
                short count = dataInput.readShort();

                for(int i = 0; i < count; ++i) {
                    String key = dataInput.readUTF();
                    String value = dataInput.readUTF();
                    this.entries.put(key, value);
                }
            } catch (Exception ignored) {
                // Entries read before the failure stay in the map.
                return;
            }

        }
    }

    private synchronized String getOrDefault(String key, String defaultValue) {
        // Checks presence first so that a stored key returns its value rather than the default.
        return !this.entries.containsKey(key) ? defaultValue : this.getString(key);
    }

    public final synchronized String getString(String key) {
        return this.entries.get(key);
    }

    public final synchronized void putString(String key, String value) {
        // TextUtils.isEmpty is true for null as well as "", so putString never stores an empty
        // value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            this.entries.put(key, value);
        } else {
            throw new IllegalArgumentException("key or value is null ");
        }
    }

    /**
     * Serialises the map, encrypts it and writes checksum plus payload; a failure at any step
     * before opening the file returns without writing.
     */
    public final synchronized void save() {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteOutput);

        try {
            dataOutput.writeShort(this.entries.size());

            // Iteration order is unspecified, which load tolerates because it only inserts into a
            // map.
            for (Map.Entry<String, String> entry : this.entries.entrySet()) {
                dataOutput.writeUTF(entry.getKey());
                dataOutput.writeUTF(entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        byte[] plain = byteOutput.toByteArray();
        byte[] encrypted;
        try {
            encrypted = AESEncryption.encrypt(plain, this.encryptionKey.getBytes());
        } catch (Exception ignored) {
            return;
        }

        byte[] checksum = MD5.digest(encrypted);

        try (FileOutputStream output = new FileOutputStream(this.storeFile)) {
            output.write(checksum, 0, 16);
            output.write(encrypted);
        } catch (Exception ignored) {
        }

    }

    public final synchronized boolean getBoolean(String key) {
        // Absent or empty values read as true; anything else goes through Boolean.parseBoolean, so
        // "yes" gives false and "TRUE" gives true.
        return !this.entries.containsKey(key) ? true : (TextUtils.isEmpty(this.getOrDefault(key, "true")) ? true : Boolean.parseBoolean(this.getOrDefault(key, "true")));
    }

    public final synchronized void setFalse(String key) {
        // Only changes memory; the value persists after the next save.
        this.entries.put(key, "false");
    }

}
