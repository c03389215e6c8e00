/*
 * Gzip-compresses a string into bytes and expands gzip bytes or a gzip stream back into a string,
 * using UTF-8 (CHARSET_FRONT) in both directions. No method throws: I/O errors are printed to
 * standard error, and the caller gets null, or for the stream variant whatever text was read. Text
 * comes back as lines joined by single newlines, so a trailing line break does not survive zip
 * followed by unzip.
 */
package com.mpaas.android.dev.helper.logging.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {
    public static final String CHARSET_FRONT = "UTF-8";
    /**
     * compress the str.
     *
     * @param str string to compress.
     * @return compressed byte array.
     */
    public static byte[] zip(String str) {
        byte[] compressed = null;
        // Both null and "" give null, not an empty array.
        if (TextUtils.isEmpty(str))
            return compressed;
        ByteArrayOutputStream out = null;
        GZIPOutputStream gzip = null;
        try {
            out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes(CHARSET_FRONT));
            // finish writes the gzip trailer into out. Reading out before this would give a
            // truncated stream that unzip cannot decode.
            gzip.finish();
            gzip.flush();
            compressed = out.toByteArray();
        }catch (IOException e) {
            System.err.print(e);
        }finally {
            if (out != null){
                release(out);
            }
            if (gzip != null){
                release(gzip);
            }
        }
        return compressed;
    }
    /**
     * uncompress the value.
     *
     * @param compressed byte array.
     * @return uncompressed string.
     */
    public static String unzip(byte[] compressed) {
        String decompressed = null;
        // A null or zero-length array gives null without any decoding. Corrupt or non-gzip bytes
        // also end in null, because decompressed is only set once every line has been read.
        if(compressed == null || compressed.length ==0)
            return decompressed;
        BufferedReader breader = null;
        try {
            breader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(compressed)), CHARSET_FRONT));
            try {
                String line;
                StringBuilder sb = new StringBuilder();
                int lineCount = 0;
                // readLine drops line breaks, so one newline goes before every line after the
                // first: "a\nb\nc" comes back as "a\nb\nc" (a trailing line break is not kept).
                while ((line = breader.readLine()) != null) {
                    if (lineCount > 0)
                    {
                        sb.append('\n');
                    }
                    sb.append(line);
                    lineCount ++;
                }
                decompressed = sb.toString();
            } catch (Exception ex) {
                System.err.print(ex);
            }
        } catch (Exception e) {
            System.err.print(e);
        } finally {
            if(breader != null){
                // Closing the reader also closes the wrapped gzip and byte streams.
                release(breader);
            }
        }
        return decompressed;
    }
    /**
     * Unlike unzip(byte[]), failure gives a string rather than null: an empty one if the header is
     * bad, or the lines read before the error. The reader wraps input, so closing it in finally
     * also closes the caller's stream.
     */
    public static  String unzip(InputStream input) {
        if (input == null)
            return null;
        StringBuilder sb = new StringBuilder();
        BufferedReader breader = null;
        try {
            int lineCount = 0;
            breader = new BufferedReader(new InputStreamReader(
                    new GZIPInputStream(input), CHARSET_FRONT));
            String line;
            while ((line = breader.readLine()) != null) {
                // As in unzip(byte[]): lines are joined by one newline, so "a\nb" stays "a\nb".
                if (lineCount > 0)
                {
                    sb.append('\n');
                }
                sb.append(line);
                lineCount ++;
            }
        } catch (Exception e) {
            System.err.print(e);
        } finally {
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e) {
                    System.err.print(e);
                }
            }
        }

        return sb.toString();
    }


    /**
     * Closes one resource and prints any IOException instead of throwing it, so a finally block
     * can call it for each stream in turn.
     */
    private static void release(final Closeable resource) {
        try {
            resource.close();
        } catch (final IOException e) {
            System.err.print(e);
        }
    }

}
