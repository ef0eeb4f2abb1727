/*
 * Hex MD5 of a string, with the checked NoSuchAlgorithmException wrapped in
 * HashGenerationException.
 */
package com.garlenix.tumblrfavs.utils;

import com.garlenix.tumblrfavs.exceptions.HashGenerationException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashGeneratorUtils {
    /**
     * Returns the MD5 digest of the UTF-8 bytes of message as lower-case hex.
     */
    public static String generateMD5(String message) throws HashGenerationException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte formats its unsigned value, so -1 gives "ff" and 10 gives "0a";
                // the 16 digest bytes make 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new HashGenerationException("Could not generate MD5 hash", e);
        }
    }
}
