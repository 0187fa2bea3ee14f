/*
 * MD5 gives 16 bytes, so the result is always 32 hex characters.
 */
package r4u2.avtb.bukk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String hash(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // %02x on a Byte formats it as unsigned, so -1 becomes "ff" and 10 becomes "0a".
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
