package crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the service's encrypted answers (AES/ECB/PKCS5Padding over the key's bytes). The plain
 * bytes come back as a BigInteger, whose toByteArray() gives them again.
 */
public class CipherUtils {
    public static BigInteger decrypt(byte[] data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        return new BigInteger(cipher.doFinal(data));
    }
}
