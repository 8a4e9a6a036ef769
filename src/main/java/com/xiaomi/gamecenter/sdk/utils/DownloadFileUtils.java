/*
 * Downloads a URL into a file (blocking; call it off the main thread). A failed download leaves no
 * file behind.
 */
package com.xiaomi.gamecenter.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadFileUtils {
    /**
     * Applies separately to connecting and to each wait for data while reading.
     */
    private static final int TIMEOUT_MS = 15000;

    public boolean download(String url, File target) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 returns false before the target is opened, so a file
            // already there is left as it was.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Opening the output truncates an existing file; both streams close even when a read
            // or write throws.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                // read gives -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes what was written so far, so a false result leaves no target file.
            target.delete();
            return false;
        }
    }
}
