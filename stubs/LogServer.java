// Stand-in for tagent's log collection server, which can't be had here: a small working replacement.
// Run from the project's folder, after a build:  java stubs/LogServer.java <port>
// It serves HTTPS on this machine with the self-signed key pair for localhost that the build makes
// (target/stub-localhost.p12, which the app's JVM trusts through javax.net.ssl.trustStore in pom.xml).
// Each POSTed body is Base64-decoded and gunzipped, each log line in it is printed, and the answer is
// {"status":0}; a body it can't decode is answered {"status":1}, so the Uploader tries again and fails.

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LogServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub-localhost.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            int status = 0;
            try (InputStream body = exchange.getRequestBody()) {
                byte[] zipped = Base64.getDecoder().decode(body.readAllBytes());
                byte[] logs = new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes();
                for (String line : new String(logs, StandardCharsets.UTF_8).split("\n")) {
                    out.println("log: " + line);
                }
            } catch (IllegalArgumentException | IOException e) {
                status = 1;
                out.println("undecodable body: " + e);
            }
            byte[] answer = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        out.println("LogServer listening on https://localhost:" + port + "/");
    }
}
