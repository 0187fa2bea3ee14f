/*
 * Two static helpers that turn text into Base64 ciphertext and back with one fixed key; each call
 * builds its own Cipher, so calls from several threads share no cipher state.
 */
package r4u2.avtb.bukk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server protocol's cipher: AES over UTF-8 text, carried as Base64. Data that this key cannot
 * read decrypts to "".
 */
public class CipherUtil {

    /**
     * The UTF-8 bytes are the key as-is, so the literal's byte length must be a valid AES key
     * size: 16, 24 or 32.
     */
    private static final byte[] KEY = "hnzy-bb-protocol".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Rethrown unchecked, so encrypt either returns text or throws; it never returns "".
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger2.e("decrypt " + e.getMessage());
            // An encrypted empty string also decrypts to "", so "" alone does not tell a failure
            // from empty text; only the log line does.
            return "";
        }
    }
}
