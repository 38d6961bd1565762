/*
 * Runs LogServer in a separate JVM on a free port, reads its standard output line by line into a
 * queue, and checks each upload by the lines the server prints. The class setup must finish first:
 * it waits for the server's listening line and sets host, which every test uses. The tests follow
 * a real click's events through Tagent, the Uploader's retries and failure on an undecodable body,
 * and a success that records the upload time. Two further tests cover small AppInfo and Utils
 * helpers.
 */
package tagent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.MainActivity;
import com.quavizo.app.MainActivityTest;
import com.two.syflb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// A click's events through EventTracker, Tagent and the Uploader to the stand-in collection server.
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * The queue is shared by every test in the class, so a line one test leaves unread becomes the
     * next test's first line; each test must read exactly the lines its own uploads print.
     */
    private static final BlockingQueue<String> printed = new LinkedBlockingQueue<>();
    private static Process server;
    private static String host;

    @BeforeClass
    public static void startStandIn() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, which is closed again at once so the
        // server process can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The single-file launch opens stubs/LogServer.java relative to the working directory, so
        // tests must run from the project folder; the server's error output goes to this JVM's
        // own, while its standard output is read below.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/LogServer.java", String.valueOf(port)).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = lines.readLine()) != null; ) {
                    printed.add(line);
                }
            } catch (IOException e) {
                printed.add(e.toString());
            }
        });
        // A daemon thread never keeps the test JVM alive after the server stops.
        reader.setDaemon(true);
        reader.start();
        // This first line shows the server is listening before any test uploads; the /log path is
        // served by the server's root context.
        assertEquals("LogServer listening on https://localhost:" + port + "/", next());
        host = "localhost:" + port + "/log";
    }

    @AfterClass
    public static void stopStandIn() {
        server.destroy();
    }

    private static String next() throws InterruptedException {
        // After 60 seconds of silence a fixed text comes back instead of null, so a failing
        // assertion prints something readable.
        String line = printed.poll(60, TimeUnit.SECONDS);
        return line != null ? line : "nothing printed";
    }

    private static Uploader uploader(List<String> told) {
        Context context = RuntimeEnvironment.getApplication();
        // Builds the Uploader directly rather than through Tagent.init, and records each outcome
        // in told, so a test can call upload on its own thread and check the result right away.
        AppInfo.init(context);
        Uploader uploader = new Uploader(new RequestEncoder());
        uploader.context = context;
        uploader.uploadHost = host;
        uploader.addListener(new Uploader.UploadListener() {
            @Override
            public void onFailure() {
                told.add("failure");
            }

            @Override
            public void onSuccess(int size) {
                told.add("success " + size);
            }
        });
        return uploader;
    }

    @Test
    public void clickSendsItsEventsToTheCollectionServer() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity's start set up Tagent.uploader, and the test points it at the local server
        // before the clicks queue their sends.
        Tagent.uploader.uploadHost = host;
        RecyclerView list = MainActivityTest.allRows(activity);
        // The game of type 5 sends nothing; then the first game's two event ids
        list.getChildAt(4).findViewById(R.id.ll_rootview).performClick();
        list.getChildAt(0).findViewById(R.id.ll_rootview).performClick();
        // Row 4 sends nothing, so the next two printed lines must be the first game's events 11
        // and 12 in that order; the pattern checks the time as ten date characters and eight time
        // characters.
        for (int eventId : new int[]{11, 12}) {
            String line = next();
            assertTrue(line, line.startsWith("log: app_id=10001`app_name=游戏列表`app_ch=official`"));
            assertTrue(line, line.matches(".*`cpu=[^`]+`.*`tmem=\\d+`time=[-0-9]{10} [:0-9]{8}`type=1`event_id=" + eventId + "`position=1"));
        }
    }

    @Test
    public void badAnswerTriesThreeTimesThenFails() throws InterruptedException {
        List<String> told = new ArrayList<>();
        // upload returns false only after the server prints three undecodable lines, one per try,
        // and the listener hears a single failure, not one per try.
        assertFalse(uploader(told).upload("not gzipped logs".getBytes()));
        for (int i = 0; i < 3; i++) {
            String line = next();
            assertTrue(line, line.startsWith("undecodable body"));
        }
        assertEquals(Arrays.asList("failure"), told);
    }

    @Test
    public void goodAnswerSucceedsKeepsTheTimeAndAnotherFollows() throws InterruptedException {
        List<String> told = new ArrayList<>();
        Uploader uploader = uploader(told);
        // One entry that contains a newline becomes two log lines at the server, each with the app
        // params in front of it.
        byte[] data = uploader.encodeLogs(Arrays.asList("event=a\nevent=b"));
        assertTrue(uploader.upload(data));
        assertTrue(next().endsWith("`event=a"));
        assertTrue(next().endsWith("`event=b"));
        // onSuccess reports the encoded size, data.length, once per successful upload.
        assertEquals(Arrays.asList("success " + data.length), told);
        assertTrue(Utils.getUploadTime(uploader.context) > 0);
        // Once a success has stored its time, the same data can be uploaded again, and the server
        // prints both lines a second time.
        assertTrue(uploader.upload(data));
        assertTrue(next().endsWith("`event=a"));
        assertTrue(next().endsWith("`event=b"));
    }

    @Test
    public void paramIsKeyValue() {
        AppInfo.setAppId("10001");
        // getParam gives key=value followed by a backtick, the separator seen in the uploaded
        // lines; an unknown key still gets its separator.
        assertEquals("app_id=10001`", AppInfo.getParam("app_id"));
        assertEquals("unknown=`", AppInfo.getParam("unknown"));
    }

    @Test
    public void hexDigestIsMd5() {
        // The expected value is the MD5 digest of abc as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.hexDigest("abc"));
    }
}
