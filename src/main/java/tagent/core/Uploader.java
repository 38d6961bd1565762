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
    private RequestEncoder paramSource;
    String uploadHost;

    public interface ParamSource {
    }

    public interface UploadListener {
        void onFailure();

        void onSuccess(int i);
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
            URL mURL = new URL(addr);
            HttpURLConnection con = (HttpURLConnection) mURL.openConnection();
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
            if (resCode != 200) {
                if (DebugConfig.enabled) {
                    Log.e("TagentUploader", "error response: " + String.valueOf(resCode));
                }
                String.valueOf(resCode);
                return false;
            }
            inputStream = con.getInputStream();
            byte[] buf = new byte[1024];
            bos = new ByteArrayOutputStream(inputStream.available());
            while (true) {
                int read = inputStream.read(buf);
                if (read == -1) {
                    break;
                }
                bos.write(buf, 0, read);
            }
            String response = new String(bos.toByteArray());
            if (DebugConfig.enabled) {
                Log.i("TagentUploader", "response: " + response);
            }
            JSONObject jo = new JSONObject(response);
            int status = jo.getInt("status");
            return status == 0;
        } catch (Throwable e) {
            String[] arr = e.toString().split(":");
            if (arr != null && arr.length > 0) {
                String code = arr[0];
            } else {
                e.toString();
            }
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

    final boolean upload(byte[] data) {
        boolean success = false;
        if (data == null) {
            return false;
        }
        if (TextUtils.isEmpty(this.uploadHost)) {
            return false;
        }
        synchronized (this) {
            Context context = this.context;
            String str = "";
            if (context != null) {
                SharedPreferences sp = PrefsHelper.getPreferences(context);
                // A random id is created once and kept in the preferences
                if (sp != null && TextUtils.isEmpty(str = sp.getString("uuid", ""))) {
                    String uuidStr = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uuid", uuidStr);
                    editor.apply();
                    str = uuidStr;
                }
            }
            String addr = this.uploadHost;
            String tmd5 = String.valueOf(System.currentTimeMillis()) + str;
            StringBuilder sb = new StringBuilder("https://");
            sb.append(addr);
            sb.append("?");
            sb.append("");
            sb.append(tmd5);
            sb.append("");
            sb.append(System.currentTimeMillis() % 10000);
            sb.append("");
            StringBuilder sb2 = new StringBuilder();
            sb2.append(tmd5);
            sb2.append("");
            String signSource = sb2.toString();
            sb.append(Utils.hexDigest(signSource.substring(3) + signSource.substring(0, 3)));
            sb.append("&zip=1");
            if (!TextUtils.isEmpty(this.paramSource.getExtraParams())) {
                sb.append("");
                sb.append(this.paramSource.getExtraParams());
            }
            String url = sb.toString();
            if (DebugConfig.enabled) {
                Log.d("TagentUploader", "request url:" + url);
            }
            // Up to three attempts
            int i = 3;
            while (true) {
                int i2 = i - 1;
                if (i > 0) {
                    success = postData(url, data);
                    if (success) {
                        break;
                    }
                    i = i2;
                } else {
                    break;
                }
            }
        }
        if (success) {
            Utils.saveUploadTime(this.context);
        }
        List<UploadListener> list = this.listeners;
        if (list != null && !list.isEmpty()) {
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

    final byte[] encodeLogs(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String log : list) {
            String[] logArr = log.split("\n");
            for (String element : logArr) {
                sb.append(AppInfo.getParam("app_id") + AppInfo.getParam("app_name") + AppInfo.getParam("app_ch") + AppInfo.getParam("imei") + AppInfo.getParam("android_id") + AppInfo.getParam("") + AppInfo.getParam("mac") + AppInfo.getParam("user_id") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("utdid") + AppInfo.getParam("oaid") + AppInfo.getParam("") + AppInfo.getParam("cpu") + AppInfo.getParam("") + AppInfo.getParam("") + AppInfo.getParam("tmem") + element);
                sb.append("\n");
            }
        }
        if (DebugConfig.enabled) {
            Log.d("TagentUploader", sb.toString());
        }
        byte[] gzipBuf = Utils.gzip(sb.toString().getBytes());
        return this.paramSource.encode(gzipBuf);
    }
}
