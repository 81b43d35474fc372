/*
 * Hashes a string with MD5 into a 32-character lower-case hex string, or "" if the digest cannot
 * be made.
 */
package com.obvanix.sdk.mbi.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class MD5Utils {

    /**
     * Lower-case hex MD5 digest of the UTF-8 bytes of str.
     */
    public static String getMD5String(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending; byte -1 prints as
                // "ff", and %02x pads byte 5 to "05".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
