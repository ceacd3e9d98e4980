/*
 * Keeps app-wide state in public static fields, such as the preferences and the parsed server
 * reply, and adds helpers for ids, hashing and Base64 text. prefs must be assigned before the
 * network classes or generateUniqueId callers touch it, because they read it directly.
 */
package us.garnera.gamebooster.ram.util;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import us.garnera.gamebooster.ram.model.AppInfo;
import us.garnera.gamebooster.ram.model.AppInstallLists;
import us.garnera.gamebooster.ram.model.ServerResponse;

public class AppUtil {

    public static SharedPreferences prefs;
    public static ServerResponse serverData;
    public static boolean initialized = false;
    public static AppInstallLists appInstallLists;

    public static ArrayList<AppInfo> installedApps = new ArrayList<>();

    /**
     * The id is the MD5 hex of the current milliseconds joined to the device description, so calls
     * made in different milliseconds give different inputs.
     */
    public static String generateUniqueId() {
        return md5(System.currentTimeMillis() + getDeviceInfo());
    }

    // Logging is disabled.
    public static void log(String message) {
    }

    public static String decodeBase64(String encoded) {
        byte[] data = Base64.decode(encoded, Base64.DEFAULT);
        // If the bytes cannot be turned into UTF-8 text, the result stays "ERROR".
        String text = "ERROR";
        try {
            text = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        log(text);

        return text;

    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            // Each byte is masked to 0..255 and written as two hex digits, so byte -1 becomes "ff"
            // and a successful hash is 32 characters.
            for (byte aMessageDigest : messageDigest)
                hexString.append(String.format("%02x", 0xFF & aMessageDigest));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.SDK_INT;
    }
}
