/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters.
 */
package tech.talbenor.icoachmon.farmework.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {
    /**
     * 字符串的 MD5（UTF-8 字节），小写十六进制
     */
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns byte -1 into 255, which prints as ff. %02x pads 10 to 0a, so
                // every byte takes exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // This is also reached when s is null, since getBytes throws inside the try.
            throw new IllegalStateException(e);
        }
    }
}
