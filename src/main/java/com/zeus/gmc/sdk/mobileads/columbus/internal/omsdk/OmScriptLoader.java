/*
 * Turns the cached OMJS string from ConfigCache into script text by Base64-decoding it, gunzipping
 * the bytes and reading the result as UTF-8. load returns null when nothing is cached or when any
 * step throws, and callers treat null as no script being available.
 */
package com.zeus.gmc.sdk.mobileads.columbus.internal.omsdk;

import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.remote.ConfigCache;
import com.zeus.gmc.sdk.mobileads.columbus.util.MLog;
import com.zeus.gmc.sdk.mobileads.msa.adjump.common.Base64Decoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public final class OmScriptLoader {
    private static String encoding = "UTF-8";

    /**
     * Null or empty input gives an empty array. The stream is read 256 bytes at a time. If
     * decompression fails part way, the error is printed and the bytes decoded so far are still
     * returned.
     */
    private static byte[] gunzip(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try (GZIPInputStream gzipInputStream = new GZIPInputStream(in)) {
            byte[] buf = new byte[256];
            int n;
            while ((n = gzipInputStream.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    public static String load() {
        try {
            String omjs = ConfigCache.getInstance().getOMJS();
            if (TextUtils.isEmpty(omjs)) return null;
            byte[] decoded = Base64Decoder.decodeToBytes(omjs);
            byte[] gunziped = gunzip(decoded);
            return new String(gunziped, encoding);
        } catch (Exception e) {
            MLog.d("", "", e);
            return null;
        }
    }

    private OmScriptLoader() {

    }
}
