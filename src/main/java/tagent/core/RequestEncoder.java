package tagent.core;

import android.util.Base64;

// What the Uploader adds to its address, and how it encodes the gzipped logs it posts as form data.
public class RequestEncoder implements Uploader.ParamSource {

    public String getExtraParams() {
        return "";
    }

    public byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
