package tagent.core;

import android.content.Context;

import java.util.List;

import tagent.task.TaskExecutor;

// Drives the Uploader: set up once at the start, then each send posts log lines in the background.
public final class Tagent {
    static Uploader uploader;

    public static void init(Context context, String uploadHost) {
        AppInfo.init(context);
        uploader = new Uploader(new RequestEncoder());
        uploader.context = context.getApplicationContext();
        uploader.uploadHost = uploadHost;
    }

    public static void send(final List<String> logs) {
        final Uploader current = uploader;
        if (current == null) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                current.upload(current.encodeLogs(logs));
            }
        });
    }
}
