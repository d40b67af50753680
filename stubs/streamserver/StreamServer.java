/*
 * Serves over HTTP a fixed status line at /7.html, one MP3 clip re-sent every second at /stream
 * until the client hangs up or stop interrupts the handler threads, and files from stubs/files at
 * /files/. Only start creates a server; stop closes it and the thread pool together.
 */
package streamserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the channels' SHOUTcast stream server, on this machine (the app's data points at
 * http://localhost:8765). Serves:
 * <ul>
 * <li>GET /7.html: the SHOUTcast status page, one line "currentlisteners,streamstatus,
 * peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle";</li>
 * <li>GET /stream: an endless MP3 stream (stream.mp3 beside this file, over and over);</li>
 * <li>GET /files/&lt;name&gt;: the files in stubs/files/, 404 for any other name.</li>
 * </ul>
 * Run from the project's root: {@code java stubs/streamserver/StreamServer.java [port]} (default 8765).
 */
public final class StreamServer {
    /**
     * These figures and this title never change, unlike a SHOUTcast server, whose status page
     * reports its live listener counts, bitrate and current song.
     */
    private static final String STATUS_PAGE = "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
            + "3,1,12,100,5,128,Stand-in Band - Morning &amp; Evening, Live</body></html>";

    private static final File STREAM_FILE = new File("stubs/streamserver/stream.mp3");
    private static final File FILES_DIR = new File("stubs/files");

    private final HttpServer server;
    private final ExecutorService executor;

    private StreamServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    public static StreamServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/7.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "text/html", STATUS_PAGE.getBytes("UTF-8"));
            }
        });
        server.createContext("/stream", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] mp3 = Files.readAllBytes(STREAM_FILE.toPath());
                exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                exchange.sendResponseHeaders(200, 0);
                OutputStream out = exchange.getResponseBody();
                try {
                    // Ends when the listener hangs up and the write fails. The clip lasts 2 s: one
                    // copy a second keeps ahead of the player without flooding it.
                    while (true) {
                        out.write(mp3);
                        out.flush();
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    // stop() ends the stream.
                } finally {
                    exchange.close();
                }
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/files/".length());
                File file = new File(FILES_DIR, name);
                if (name.contains("/") || !file.isFile()) {
                    send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
                } else {
                    send(exchange, 200, "audio/mpeg", Files.readAllBytes(file.toPath()));
                }
            }
        });
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return new StreamServer(server, executor);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Stand-in stream server on http://localhost:" + port + "/ (7.html, stream, files/)");
    }
}
