/*
 * Returns the MD5 of the text's UTF-8 bytes as 32 lowercase hex characters; & 0xff stops negative
 * bytes printing sign-extended.
 */
package com.selvarix.user.utils;

import java.security.MessageDigest;

public class MD5Util {

    public static String md5Encode(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
