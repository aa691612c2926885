/*
 * Hashes the UTF-8 bytes of a string and returns the digest as lowercase hex, turning the checked
 * exceptions into unchecked ones.
 */
package com.talrivan.action.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description: MD5 摘要, 32位小写十六进制
 */
public class MD5 {

    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first; the mask drops the sign bits that >> copies in for negative
                // bytes, so byte 0xAB gives a then b.
                hex.append(Character.forDigit((b >> 4) & 0x0f, 16));
                hex.append(Character.forDigit(b & 0x0f, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide both MD5 and UTF-8, so neither exception is expected
            // here.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
