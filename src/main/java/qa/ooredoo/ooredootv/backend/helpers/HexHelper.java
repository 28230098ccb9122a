package qa.ooredoo.ooredootv.backend.helpers;

public class HexHelper {

    /**
     * Upper-case hex, the same digits as EncryptHelper.convertBytesToString.
     */
    public static String toHex(byte[] bytes) {
        return new EncryptHelper().convertBytesToString(bytes);
    }
}
