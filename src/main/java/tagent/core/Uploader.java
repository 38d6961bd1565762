/*
 * Sends encoded log batches by HTTPS POST and reports the result to registered listeners.
 * encodeLogs prefixes every log line with AppInfo's parameter fragments, gzips the text and passes
 * it through the RequestEncoder. upload builds a token-signed URL on uploadHost, posts with up to
 * three attempts, records the upload time on success and notifies each listener. uploadHost and
 * context are package-private fields that need to be set before upload can send anything.
 */
package tagent.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import tagent.util.PrefsHelper;

public final class Uploader {
    Context context;
    volatile boolean busy = false;
    ParamSource source;
    private List<UploadListener> listeners;
    /**
     * Supplies the optional extra URL parameters and the final encoding of the gzipped payload.
     */
    private RequestEncoder paramSource;
    String uploadHost;

    public interface ParamSource {
    }

    /**
     * onSuccess receives the byte length of the posted payload.
     */
    public interface UploadListener {
        void onFailure();

        void onSuccess(int size);
    }

    public Uploader(RequestEncoder paramSource) {
        this.paramSource = paramSource;
        this.listeners = new ArrayList<>();
    }

    // Posts the data; succeeds only on HTTP 200 with a JSON "status" of 0.
    private boolean postData(String addr, byte[] data) {
        ByteArrayOutputStream bos = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(addr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Fixed timeouts of 15 s to connect and 10 s to read bound each attempt.
            con.setConnectTimeout(15000);
            con.setReadTimeout(10000);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length", String.valueOf(data.length));
            outputStream = con.getOutputStream();
            outputStream.write(data);
            int resCode = con.getResponseCode();
            // A non-200 status returns before the body is read.
            if (resCode != 200) {
                if (DebugConfig.enabled) {
                    Log.e("TagentUploader", "error response: " + resCode);
                }
                return false;
            }
            inputStream = con.getInputStream();
            byte[] buf = new byte[1024];
            // available() only sizes the initial buffer; the loop keeps reading until end of
            // stream.
            bos = new ByteArrayOutputStream(inputStream.available());
            while (true) {
                int read = inputStream.read(buf);
                if (read == -1) {
                    break;
                }
                bos.write(buf, 0, read);
            }
            // Decoded with the platform default charset.
            String response = new String(bos.toByteArray());
            if (DebugConfig.enabled) {
                Log.i("TagentUploader", "response: " + response);
            }
            JSONObject jo = new JSONObject(response);
            // getInt throws when "status" is missing or not numeric, and the catch below turns
            // that into a failed attempt.
            int status = jo.getInt("status");
            return status == 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void addListener(UploadListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Returns false without notifying listeners when data is null or uploadHost is empty.
     */
    final boolean upload(byte[] data) {
        boolean success = false;
        if (data == null) {
            return false;
        }
        if (TextUtils.isEmpty(this.uploadHost)) {
            return false;
        }
        // The lock serialises uuid creation and posting between threads that share this instance;
        // listeners are notified after the lock is released.
        synchronized (this) {
            String uuid = "";
            if (this.context != null) {
                SharedPreferences sp = PrefsHelper.getPreferences(this.context);
                // A random id is created once and kept in the preferences
                if (sp != null && TextUtils.isEmpty(uuid = sp.getString("uuid", ""))) {
                    String uuidStr = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uuid", uuidStr);
                    editor.apply();
                    uuid = uuidStr;
                }
            }
            // Milliseconds followed by the stored uuid, for example 12345 and "ab-cd" give
            // "12345ab-cd".
            String token = System.currentTimeMillis() + uuid;
            StringBuilder sb = new StringBuilder("https://");
            sb.append(this.uploadHost);
            sb.append("?");
            sb.append("");
            sb.append(token);
            sb.append("");
            // Milliseconds modulo 10000, so a value from 0 to 9999.
            sb.append(System.currentTimeMillis() % 10000);
            sb.append("");
            String signSource = token + "";
            // Hashes the string with its first three characters moved to the end, so "abcdefg" is
            // hashed as "defgabc"; the millisecond prefix means substring(3) always has enough
            // characters.
            sb.append(Utils.hexDigest(signSource.substring(3) + signSource.substring(0, 3)));
            sb.append("&zip=1");
            // getExtraParams is called twice, once to test it and once to append it.
            if (!TextUtils.isEmpty(this.paramSource.getExtraParams())) {
                sb.append("");
                sb.append(this.paramSource.getExtraParams());
            }
            String url = sb.toString();
            if (DebugConfig.enabled) {
                Log.d("TagentUploader", "request url:" + url);
            }
            // Up to three attempts
            for (int attempt = 0; attempt < 3 && !success; attempt++) {
                success = postData(url, data);
            }
        }
        // The upload time is saved only when an attempt succeeded.
        if (success) {
            Utils.saveUploadTime(this.context);
        }
        if (this.listeners != null && !this.listeners.isEmpty()) {
            for (UploadListener uploadListener : this.listeners) {
                if (uploadListener != null) {
                    if (success) {
                        uploadListener.onSuccess(data.length);
                    } else {
                        uploadListener.onFailure();
                    }
                }
            }
        }
        return success;
    }

    /**
     * Multi-line logs are split so that every line gets its own full parameter prefix, which is
     * rebuilt per line and relies on AppInfo's caches to stay cheap.
     */
    final byte[] encodeLogs(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String log : list) {
            for (String line : log.split("\n")) {
                sb.append(AppInfo.getParam("app_id") + AppInfo.getParam("app_name") + AppInfo.getParam("app_ch") + AppInfo.getParam("imei") + AppInfo.getParam("android_id") + AppInfo.getParam("") + AppInfo.getParam("mac") + AppInfo.getParam("user_id") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("utdid") + AppInfo.getParam("oaid") + AppInfo.getParam("") + AppInfo.getParam("cpu") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("tmem") + line);
                sb.append("\n");
            }
        }
        if (DebugConfig.enabled) {
            Log.d("TagentUploader", sb.toString());
        }
        // An empty list gives empty text, for which gzip returns null, and that null is then
        // passed to encode.
        byte[] gzipBuf = Utils.gzip(sb.toString().getBytes());
        return this.paramSource.encode(gzipBuf);
    }
}
