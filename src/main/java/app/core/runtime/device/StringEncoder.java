package app.core.runtime.device;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes login text as the lower-case hex MD5 digest of its first len bytes.
 */
public class StringEncoder {

    public String encode(byte[] data, int len) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data, 0, Math.min(len, data.length));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
