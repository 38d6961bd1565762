/*
 * Static helpers for time formatting, the private storage directory, MD5 hex digests, gzip
 * compression, the last-upload timestamp in shared preferences, and lazily started lookups of
 * utdid and oaid. Each id getter caches its value in a static field and sets it to "" while a
 * background task fills it in. AppInfo reads these ids when it builds log fields, and Uploader
 * uses hexDigest, gzip and saveUploadTime.
 */
package tagent.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import tagent.task.TaskExecutor;
import tagent.util.DeviceHelper;
import tagent.util.Logger;
import tagent.util.PrefsHelper;

public final class Utils {
    /**
     * Lowercase lookup table for one nibble.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static String tagentDir = null;
    private static String utdid = null;
    private static String oaid = null;

    public static String getCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }

    public static String formatTime(long timeStamp) {
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(new Date(timeStamp));
    }

    /**
     * Caches a path that ends with a separator; if creation fails or an exception occurs, null is
     * returned and the next call tries again.
     */
    public static String getTagentDir(Context context) {
        if (TextUtils.isEmpty(tagentDir)) {
            try {
                String packageName = context.getPackageName();
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                String dataDir = applicationInfo.dataDir;
                String dirPath = dataDir + File.separator + "tagent" + File.separator;
                File file = new File(dirPath);
                if (!file.exists()) {
                    // mkdir creates only the last level, and its result is ignored; the exists
                    // check that follows decides whether the path is cached.
                    file.mkdir();
                }
                if (file.exists()) {
                    tagentDir = dirPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.enabled) {
                    Log.e("TagentTool", e.toString());
                }
            }
        }
        return tagentDir;
    }

    /**
     * Each byte becomes two characters, high nibble first, so a 16-byte MD5 gives 32 characters;
     * for example 0x3f gives "3f". Either checked exception yields "".
     */
    public static String hexDigest(String str) {
        try {
            byte[] input = str.getBytes("utf-8");
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input);
            byte[] hash = digest.digest();
            char[] hex = new char[hash.length * 2];
            int k = 0;
            for (byte b : hash) {
                // >>> sign-extends a negative byte, but the mask with 15 keeps only the high
                // nibble.
                hex[k] = HEX_DIGITS[(b >>> 4) & 15];
                k++;
                hex[k] = HEX_DIGITS[b & 15];
                k++;
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * Null or empty input returns null. The close inside try finishes the gzip trailer before
     * toByteArray reads the buffer.
     */
    public static byte[] gzip(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                gzip.close();
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bos.toByteArray();
    }

    public static void saveUploadTime(Context context) {
        if (context == null) {
            return;
        }
        // Stored in seconds.
        long cur = System.currentTimeMillis() / 1000;
        SharedPreferences sp = PrefsHelper.getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("upload_time", cur);
        editor.apply();
    }

    /**
     * Returns seconds: -2 if no upload was ever saved, and the current time when context is null.
     */
    public static long getUploadTime(Context context) {
        long cur = System.currentTimeMillis() / 1000;
        if (context == null) {
            return cur;
        }
        SharedPreferences sp = PrefsHelper.getPreferences(context);
        return sp.getLong("upload_time", -2L);
    }

    // Returns "" until the background lookup has finished.
    public static String getUtdid(final Context context) {
        if (utdid == null) {
            // The check is repeated under the AppInfo.class lock so that concurrent first calls
            // start only one lookup thread.
            synchronized (AppInfo.class) {
                if (utdid == null) {
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            long beginTime = System.currentTimeMillis();
                            Utils.utdid = DeviceHelper.getUtdid(context);
                            long cost = System.currentTimeMillis() - beginTime;
                            Logger.debug("utdid = " + Utils.utdid + " , time cost: " + cost);
                        }
                    }).start();
                    // Set to "" right after start so that later calls skip the lookup; the thread
                    // overwrites it when done, and a null result from DeviceHelper makes the next
                    // call start another lookup.
                    utdid = "";
                }
            }
        }
        return utdid;
    }

    // Returns "" until the background lookup has finished.
    public static String getOaid(final Context context) {
        if (oaid == null) {
            synchronized (AppInfo.class) {
                if (oaid == null) {
                    // Same pattern as getUtdid, but it runs on TaskExecutor rather than a new
                    // thread.
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public final void run() {
                            long begin = System.currentTimeMillis();
                            Utils.oaid = DeviceHelper.getOaid(context);
                            long cost = System.currentTimeMillis() - begin;
                            Logger.debug("oaid = " + Utils.oaid + " , time cost: " + cost);
                        }
                    });
                    oaid = "";
                }
            }
        }
        return oaid;
    }
}
