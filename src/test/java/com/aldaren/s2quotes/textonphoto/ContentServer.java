package com.aldaren.s2quotes.textonphoto;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

/**
 * Serves the app's content server, the files of stubs/content, on http://127.0.0.1:8731/ (where
 * the app's settings point) with the JDK's HTTP server. start() may be called by every test: a
 * second call, or a port that already serves the content (a server started by another class
 * loader, or python3 -m http.server), leaves things as they are.
 */
public final class ContentServer {
    public static final int PORT = 8731;
    public static final File ROOT = new File("stubs/content").getAbsoluteFile();
    private static HttpServer server;

    private ContentServer() {
    }

    public static synchronized void start() throws IOException, InterruptedException {
        if (server != null) {
            return;
        }
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                break;
            } catch (BindException e) {
                if (isServing() || System.currentTimeMillis() > deadline) {
                    return;
                }
                Thread.sleep(500);
            }
        }
        server.createContext("/", exchange -> {
            File file = new File(ROOT, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean found = file.isFile() && file.getPath().startsWith(ROOT.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static boolean isServing() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/config.json").openConnection();
            conn.setConnectTimeout(1000);
            return conn.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
