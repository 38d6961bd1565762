/*
 * Collects app and device attributes in static fields and renders each one as a "key=value`"
 * fragment for log lines. The setters and init store the context, the identity strings and the
 * target SDK. getParam then reads those fields or queries DeviceHelper and Utils, caching the CPU
 * string, device id, network name and subtype, total memory and package info after the first
 * lookup. init has to run before getParam for any key that reads the context, because appContext
 * starts as null. reset clears the two network caches and DeviceHelper.networkInfo so that the
 * next request queries connectivity again.
 */
package tagent.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import tagent.util.DeviceHelper;

public class AppInfo {
    /**
     * Set only by init; the context-based lookups in getParam, getDeviceId and getVersionName read
     * it.
     */
    private static Context appContext = null;
    private static String cpuInfo = null;
    private static String deviceIdCache = null;
    private static String networkName = null;
    private static String networkSubtype = null;
    private static String userId = null;
    private static String appName = null;
    private static PackageInfo packageInfo = null;
    private static String appId = null;
    private static String appChannel = null;
    private static String appKey = null;
    /**
     * -2 means "not yet read"; getParam loads it from DeviceHelper.getTotalMemory on first use.
     */
    private static long memTotal = -2;
    /**
     * Stays -1 until init reads targetSdkVersion, and stays -1 if that read throws.
     */
    private static int targetSdk = -1;

    // Builds a "key=value`" entry; unknown keys and empty values give an empty value.
    public static String getParam(String key) {
        // The key is written before the value is known, so a null field still yields an entry:
        // with appChannel null, getParam("app_ch") returns "app_ch=`".
        StringBuilder builder = new StringBuilder().append(key).append("=");
        // Substituted at the end for any null or empty value.
        String fallback = "";
        String value;
        if (key.equals("app_id")) {
            value = appId;
        } else if (key.equals("app_name")) {
            value = appName;
        } else if (key.equals("app_ch")) {
            value = appChannel;
        } else if (key.equals("imei")) {
            // Not cached here; each call asks DeviceHelper again.
            value = DeviceHelper.getImei(appContext);
        } else if (key.equals("android_id")) {
            value = DeviceHelper.getAndroidId(appContext);
        } else if (key.equals("")) {
            value = getDeviceId();
        } else if (key.equals("mac")) {
            value = DeviceHelper.getMacAddress();
        } else if (key.equals("user_id")) {
            value = userId;
        } else if (key.equals("")) {
            value = appContext.getPackageName();
        } else if (key.equals("")) {
            value = getVersionName();
        } else if (key.equals("")) {
            value = appKey;
        } else if (key.equals("")) {
            value = Build.VERSION.RELEASE;
            if (value == null) {
                value = "";
            }
        } else if (key.equals("")) {
            value = String.valueOf(Build.VERSION.SDK_INT);
        } else if (key.equals("")) {
            value = Build.MODEL;
        } else if (key.equals("")) {
            value = Build.BRAND;
        } else if (key.equals("")) {
            value = "android";
        } else if (key.equals("")) {
            value = String.valueOf(targetSdk);
        } else if (key.equals("cpu")) {
            // A null or empty cache triggers a query, and even an empty result is stored, so an
            // empty result is queried again on the next call.
            if (!TextUtils.isEmpty(cpuInfo)) {
                value = cpuInfo;
            } else {
                value = DeviceHelper.getCpuInfo();
                cpuInfo = value;
            }
        } else if (key.equals("")) {
            // Cached name of the active network
            if (TextUtils.isEmpty(networkName)) {
                String name = "unknown";
                // networkInfo is a static shared with DeviceHelper; it is loaded lazily here and
                // cleared by reset.
                if (DeviceHelper.networkInfo == null) {
                    DeviceHelper.loadNetworkInfo(appContext);
                }
                NetworkInfo info = DeviceHelper.networkInfo;
                if (info != null) {
                    int type = info.getType();
                    // Only non-wifi connections use the lowercased extra info string as a starting
                    // point.
                    if (type != ConnectivityManager.TYPE_WIFI) {
                        if (DeviceHelper.networkInfo.getExtraInfo() != null) {
                            name = DeviceHelper.networkInfo.getExtraInfo().toLowerCase();
                        }
                        // For mobile connections, a name containing one of the listed substrings
                        // is replaced by the first one that matches; other names keep the
                        // lowercased extra info.
                        if (type == ConnectivityManager.TYPE_MOBILE) {
                            if (name.contains("")) {
                                name = "";
                            } else if (name.contains("cmnet")) {
                                name = "cmnet";
                            } else if (name.contains("uniwap")) {
                                name = "uniwap";
                            } else if (name.contains("uninet")) {
                                name = "uninet";
                            } else if (name.contains("")) {
                                name = "";
                            } else if (name.contains("")) {
                                name = "";
                            } else if (name.contains("ctwap")) {
                                name = "ctwap";
                            } else if (name.contains("ctnet")) {
                                name = "ctnet";
                            }
                        } else {
                            // Connection types that are neither TYPE_WIFI nor TYPE_MOBILE are also
                            // reported as "wifi".
                            name = "wifi";
                        }
                    } else {
                        name = "wifi";
                    }
                }
                // When networkInfo is still null after loading, "unknown" is what gets cached.
                networkName = name;
            }
            value = networkName;
        } else if (key.equals("")) {
            // Cached code of the connection class derived from the network subtype
            if (TextUtils.isEmpty(networkSubtype)) {
                if (DeviceHelper.networkInfo == null) {
                    DeviceHelper.loadNetworkInfo(appContext);
                }
                NetworkInfo info = DeviceHelper.networkInfo;
                String subtype;
                // Codes: "-1" no network info, "0" unlisted subtype, "1" CDMA or iDEN, "2" GPRS,
                // "3" EDGE or 1xRTT, "4" UMTS/EVDO/HSPA-family/TD-SCDMA, "5" wifi, "6" LTE, IWLAN
                // or 19.
                if (info != null) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        subtype = "5";
                    } else {
                        switch (DeviceHelper.networkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                subtype = "2";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                subtype = "3";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                subtype = "4";
                                break;
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                subtype = "1";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                            case TelephonyManager.NETWORK_TYPE_IWLAN:
                            case 19: // LTE with carrier aggregation, a type the SDK keeps hidden
                                subtype = "6";
                                break;
                            default:
                                subtype = "0";
                                break;
                        }
                    }
                } else {
                    subtype = "-1";
                }
                networkSubtype = subtype;
            }
            value = networkSubtype;
        } else if (key.equals("tmem")) {
            // Whatever getTotalMemory returns, 0 and -1 included, is cached, so the query runs
            // only once.
            if (memTotal == -2L) {
                memTotal = DeviceHelper.getTotalMemory();
            }
            value = String.valueOf(memTotal);
        } else if (key.equals("utdid")) {
            // utdid and oaid are "" until their background lookups finish, which gives an empty
            // value here.
            value = Utils.getUtdid(appContext);
        } else if (key.equals("oaid")) {
            value = Utils.getOaid(appContext);
        } else {
            value = null;
        }
        // Null and empty values both take the fallback; the trailing backtick ends each entry so
        // that concatenated entries can be told apart.
        return builder.append(!TextUtils.isEmpty(value) ? value : fallback).append("`").toString();
    }

    /**
     * Sets the caches to "" rather than null; the isEmpty checks in getParam treat both as absent,
     * so the next request recomputes them against fresh network info.
     */
    public static void reset() {
        networkSubtype = "";
        networkName = "";
        DeviceHelper.networkInfo = null;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void setAppChannel(String appCh) {
        appChannel = appCh;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * The context is stored first because getDeviceId and the utdid and oaid lookups below need
     * it; the calls that follow start those lookups early.
     */
    public static void init(Context context) {
        appContext = context;
        try {
            // Any exception is swallowed and targetSdk keeps -1.
            targetSdk = context.getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
        }
        getDeviceId();
        Utils.getUtdid(appContext);
        Utils.getOaid(appContext);
    }

    /**
     * PackageInfo is cached only after a successful lookup; a failure returns "" and leaves it
     * null, so the next call tries again.
     */
    private static String getVersionName() {
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        PackageManager packageManager = appContext.getPackageManager();
        String packageName = appContext.getPackageName();
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Joins prefix and suffix with "+", so the cache is never empty after the first call and is
     * computed once; a prefix "a1" and suffix "b2" give "a1+b2", and null parts become "null".
     */
    private static String getDeviceId() {
        if (TextUtils.isEmpty(deviceIdCache)) {
            String prefix = DeviceHelper.getDeviceIdPrefix(appContext);
            String suffix = DeviceHelper.getDeviceIdSuffix(appContext);
            deviceIdCache = prefix + "+" + suffix;
        }
        return deviceIdCache;
    }
}
