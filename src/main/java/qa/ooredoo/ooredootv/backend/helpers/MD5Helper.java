package qa.ooredoo.ooredootv.backend.helpers;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * Just an helper for all md5 operations.
 *
 * 
 */
public class MD5Helper {
    /**
     * Derives an 8-character code from the md5 of the input, skipping '0'
     * characters found at odd positions.
     */
    public static String encryptMD5(String phoneNumber)
    {
        String sVanUsageMd5= toMd5(phoneNumber+"99991231");
        String encriptVanUsage = "";
        int i=0;
        while(encriptVanUsage.length() != 8 && sVanUsageMd5.length() > 0)
        {
            i++;
            String s = sVanUsageMd5.substring(0, 1);
            sVanUsageMd5 = sVanUsageMd5.substring(1, sVanUsageMd5.length());
            if(s.equals("0") && (!s.equals("0") || i%2 != 0))
                continue;
            else
                encriptVanUsage = encriptVanUsage + s; 
        }
      return encriptVanUsage;
    }
    /**
     * to md5
     */
    public static String toMd5(String pText) { return toMd5(pText.getBytes()); }
    /**
     * to md5
     */
    public static String toMd5(ByteArrayOutputStream pText) { return toMd5(pText.toByteArray()); }
    /**
     * to md5
     */
    public static String toMd5(byte[] pBuffer) {
        try {
            MessageDigest dig = MessageDigest.getInstance("MD5");
            dig.update(pBuffer);
            return HexHelper.toHex(dig.digest());
        } catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
        return "";
    }
}
