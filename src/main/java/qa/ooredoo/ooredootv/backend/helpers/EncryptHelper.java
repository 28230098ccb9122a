/*
 * Hex-encodes bytes and performs Triple DES (DESede) encryption and decryption. encrypt uses the
 * raw bytes of the caller's key with the provider's default DESede transformation, and
 * encryptString hex-encodes that result. decrypt derives its key from an MD5 digest of a fixed
 * string, runs CBC with PKCS5 padding, and returns UTF-8 text.
 */
package qa.ooredoo.ooredootv.backend.helpers;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptHelper {

    public String convertBytesToString(byte[] encryptedBytes) {
        // Writes two uppercase hex digits per byte, high nibble first. Masking before the shift
        // drops sign extension, so byte -1 becomes "FF" and 0x3A becomes "3A".
        StringBuilder sb = new StringBuilder(encryptedBytes.length * 2);
        String hex = "0123456789ABCDEF";
        for (int i = 0; i < encryptedBytes.length; i++) {
            sb.append(hex.charAt((encryptedBytes[i] & 0xf0) >> 4));
            sb.append(hex.charAt((encryptedBytes[i] & 0x0f) >> 0));
        }
        return sb.toString();
    }

    public String encryptString(String data, String key) throws Exception {
        return convertBytesToString(encrypt(data, key));
    }

    public byte[] encrypt(String data, String key) throws Exception {
        MessageDigest md = MessageDigest.getInstance("md5");
        SecretKeySpec k = new SecretKeySpec(key.getBytes(), "DESede");
        Cipher c = Cipher.getInstance("DESede");
        c.init(Cipher.ENCRYPT_MODE, k);
        // Both data.getBytes() and key.getBytes() use the platform default charset, so the same
        // inputs can give different bytes on platforms with different defaults.
        return c.doFinal(data.getBytes());
    }

    public String decrypt(byte[] message) throws Exception {
        MessageDigest md = MessageDigest.getInstance("md5");
        final byte[] digestOfPassword = md.digest("DECRYPT_PASSWORD_PLACEHOLDER".getBytes("utf-8"));
        // The MD5 digest is 16 bytes; copyOf zero-extends it to the 24 bytes that a three-key
        // DESede key takes, and the loop below fills indices 16 to 23.
        final byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);
        // 3DES key: repeat the first 8 bytes of the digest as the last 8
        for (int j = 0, k = 16; j < 8;) {
            keyBytes[k++] = keyBytes[j++];
        }

        final SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");
        final IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        final Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        decipher.init(Cipher.DECRYPT_MODE, key, iv);

        // doFinal throws if the input length is not a whole number of 8-byte blocks or the padding
        // does not check out.
        final byte[] plainTextBytes = decipher.doFinal(message);

        final String plainText = new String(plainTextBytes, "UTF-8");
        return plainText;
    }

}
