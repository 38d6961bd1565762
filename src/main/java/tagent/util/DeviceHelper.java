package tagent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

// What the agent knows of the device and of this install.
public final class DeviceHelper {
    public static NetworkInfo networkInfo = null;

    // Empty where the app may not read it (no READ_PHONE_STATE, or Android 10 and later).
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei != null ? imei : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Of the Wi-Fi interface, else of the first interface that has one.
    public static String getMacAddress() {
        String mac = "";
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                if (networkInterface.getName().equals("wlan0")) {
                    return sb.toString();
                }
                if (mac.isEmpty()) {
                    mac = sb.toString();
                }
            }
        } catch (Exception e) {
            Logger.debug("mac: " + e);
        }
        return mac;
    }

    // The processor's name from /proc/cpuinfo, else Build.HARDWARE.
    public static String getCpuInfo() {
        String name = readValue("/proc/cpuinfo", "Hardware");
        if (name == null) {
            name = readValue("/proc/cpuinfo", "model name");
        }
        return name != null ? name : Build.HARDWARE;
    }

    public static void loadNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
    }

    // MemTotal from /proc/meminfo, in kB; -1 where it can't be read.
    public static long getTotalMemory() {
        String value = readValue("/proc/meminfo", "MemTotal");
        return value != null ? Long.parseLong(value.split("\\s+")[0]) : -1;
    }

    // An id for this install, made once and kept in the agent's preferences.
    public static synchronized String getUtdid(Context context) {
        SharedPreferences sp = PrefsHelper.getPreferences(context);
        String utdid = sp.getString("utdid", "");
        if (utdid.isEmpty()) {
            utdid = UUID.randomUUID().toString();
            sp.edit().putString("utdid", utdid).apply();
        }
        return utdid;
    }

    // The handset makers' advertising id services (MSA and the like) are not on plain Android: none here.
    public static String getOaid(Context context) {
        return "";
    }

    // The device's own id.
    public static String getDeviceIdPrefix(Context context) {
        String androidId = getAndroidId(context);
        return androidId != null ? androidId : "";
    }

    // The install's id.
    public static String getDeviceIdSuffix(Context context) {
        return getUtdid(context);
    }

    // The value of the first "key : value" line of the file that starts with key.
    private static String readValue(String path, String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key) && line.contains(":")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            Logger.debug(path + ": " + e);
        }
        return null;
    }
}
