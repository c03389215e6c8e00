package com.mpaas.android.dev.helper.logging.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers for the log client.
 */
public class IOUtils {

    /**
     * Reads the stream to its end; the stream is left open. A null stream gives an empty array.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        // The whole stream is held in memory. A read may fill less than 4096 bytes, so only n
        // bytes are copied each time.
        byte[] buffer = new byte[4096];
        int n;
        // read blocks until data, end of stream or an IOException. Only -1 ends the loop.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
