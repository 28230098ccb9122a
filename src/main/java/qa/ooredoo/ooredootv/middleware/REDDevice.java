/*
 * Holds device identity and connection settings in a lazily created shared instance. The
 * constructor seeds mDeviceMac from getMacAddr with the colons stripped. setDeviceMac can later
 * replace it with a fixed value or the player library's unique identifier. setupDevice reads a
 * boot address and company name from a "verimatrix" config object, and getDeviceName builds a
 * readable name from Build fields.
 */
package qa.ooredoo.ooredootv.middleware;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.telvanex.exceptions.VOException;
import com.telvanex.voplayer.VOPlayer;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.Logger;

public class REDDevice {

    private static REDDevice _instance;
    private String mBootAddress;
    private String mCompanyName;
    private String mDeviceMac;
    private static String TAG = REDDevice.class.getSimpleName();

    /**
     * This creates the shared instance on the first call; the constructor is public, so separate
     * instances can also be made.
     */
    public static REDDevice getInstance() {
        if (_instance == null) {
            _instance = new REDDevice();
        }
        return _instance;
    }

    public REDDevice() {
        mDeviceMac = getMacAddr();
        // Colons are stripped, so bytes 0x0A,0xFF become "a:ff" and then "aff"; an Android ID has
        // no colons and passes through unchanged.
        mDeviceMac = mDeviceMac.replace(":", "");
    }

    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only wlan0 is used. If it reports no hardware address, the Android ID is
                // tried instead.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    break;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF keeps negative bytes positive; toHexString does not
                    // zero-pad, so 0x0A becomes "a", not "0a".
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }

                // This drops the trailing colon and is skipped when the hardware address is empty.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }

                return res1.toString();
            }
        } catch (Exception ex) {
        }


        // Reached when there is no wlan0 interface, when wlan0 reports no hardware address, or
        // when listing the interfaces throws.
        String androidId = Settings.Secure.getString(App.sharedInstance.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidId != null && !TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        // This is the last fallback, used when the Android ID is null or empty; the constructor
        // then strips its colons too.
        return "02:00:00:00:00:00";
    }

    /**
     * Each value is set only when all of its keys are present, otherwise its previous value
     * (initially null) is kept; csmip "host" with csmport "1234" gives "host:1234".
     */
    public void setupDevice(JSONObject configJson) {
        if (configJson != null) {
            if (configJson.has("verimatrix")) {
                JSONObject verimatrix = configJson.optJSONObject("verimatrix");
                if (verimatrix != null) {
                    if (verimatrix.has("csmip")) {
                        String csmip = verimatrix.optString("csmip");
                        if (verimatrix.has("csmport")) {
                            String csmport = verimatrix.optString("csmport");
                            mBootAddress = csmip.concat(":").concat(csmport);
                        }
                    }
                    if (verimatrix.has("company")) {
                        mCompanyName = verimatrix.optString("company");
                    }
                }
            }
        }
    }

    public void setDeviceMac(Context context) {
        // D.USE_MY_MAC swaps in a fixed identifier; otherwise the VOPlayer library supplies one.
        if (D.USE_MY_MAC) {
            mDeviceMac = "e2e3ade780b9105507050507040b";
        } else {
            try {
                // A null context keeps the current value, but a null return from the library
                // overwrites it with null; a VOException is printed and leaves the value
                // unchanged.
                if (context != null) {
                    mDeviceMac = VOPlayer.getUniqueIdentifier(context);
                }
                if (mDeviceMac != null) {
                    Logger.d(TAG, "Device mac = " + mDeviceMac);
                } else {
                    Logger.d(TAG, "null mac");
                }
            } catch (VOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getBootAddress() {
        return mBootAddress;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    /**
     * If the model already starts with the manufacturer (ignoring case), only the model is used:
     * "acme"/"Acme X1" gives "Acme X1", and "acme"/"X1" also gives "Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is uppercased; null or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
