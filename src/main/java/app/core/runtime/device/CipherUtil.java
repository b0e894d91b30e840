package app.core.runtime.device;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Login body cipher: AES/ECB/PKCS5Padding keyed with the first keyLen bytes of key.
 */
public class CipherUtil {

    public static byte[] encrypt(byte[] key, byte[] plain, int keyLen) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, keyLen), "AES"));
        return cipher.doFinal(plain);
    }
}
