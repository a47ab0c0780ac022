/*
 * Small static helpers: checking that a certificate pin string is a "sha1/" or "sha256/" prefix
 * followed by valid Base64, parsing a float or int from any object with a fallback value, and
 * turning a hex string into bytes. Parse failures are logged with an error code rather than
 * thrown.
 */
package com.evdedex.infra.utils;

import android.text.TextUtils;

import com.evdedex.infra.errors.ErrorCode;
import com.evdedex.infra.log.LPLog;

import okio.ByteString;

public class Utils {

    private static final String TAG = "Utils";
    public static final String SHA1 = "sha1/";
    public static final String SHA256 = "sha256/";

    /**
     * Only the prefix and Base64 decoding are checked: "sha256/" followed by valid Base64 passes,
     * while a bare Base64 string or one with an unknown prefix fails.
     */
    public static boolean isValidCertificateKey(String certificateKey) {
        // Check if key is null or empty
        if (TextUtils.isEmpty(certificateKey)) {
            LPLog.INSTANCE.d(TAG, "Certificate key is empty");
            return false;
        }
        // Check if hashing type is known
        ByteString pin = null;
        if (certificateKey.startsWith(SHA1)) {
            pin = ByteString.decodeBase64(certificateKey.substring(SHA1.length()));
        } else if (certificateKey.startsWith(SHA256)) {
            pin = ByteString.decodeBase64(certificateKey.substring(SHA256.length()));
        } else {
            LPLog.INSTANCE.w(TAG, "Key must start with 'sha256/' or 'sha1/'");
            return false;
        }
        // Check if the key is valid base64
        if (pin == null) {
            LPLog.INSTANCE.w(TAG, "isValidCertificateKey: key must be base64");
            return false;
        }

        return true;
    }

    /**
     * Parses str.toString(): "3.5" gives 3.5f, while null or unparsable text such as "abc" returns
     * defaultVal, the latter after logging.
     */
    public static float tryParse(Object str, float defaultVal) {
        float retVal = defaultVal;
        try {
            if (str == null)
                return defaultVal;
            retVal = Float.valueOf(str.toString());
        } catch (NumberFormatException nfe) {
            LPLog.INSTANCE.e(TAG, ErrorCode.ERR_00000016, "Exception parsing " + str, nfe);
        }
        return retVal;
    }

    /**
     * Integer only: "12" gives 12, but "12.0" throws NumberFormatException inside and returns
     * defaultVal.
     */
    public static int tryParse(Object str, int defaultVal) {
        int retVal = defaultVal;
        try {
            if (str == null)
                return defaultVal;
            retVal = Integer.valueOf(str.toString());
        } catch (NumberFormatException nfe) {
            LPLog.INSTANCE.e(TAG, ErrorCode.ERR_00000017, "Exception parsing " + str, nfe);
        }
        return retVal;
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first: "0aff" gives {0x0A, (byte)
     * 0xFF}. An odd-length string throws IllegalArgumentException.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // Handle odd-length input
        if (len % 2 == 1) {
            throw new IllegalArgumentException("Invalid hexadecimal String supplied.");
        }
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
