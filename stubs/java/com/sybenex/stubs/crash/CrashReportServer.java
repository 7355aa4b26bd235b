// Stand-in for the crash-report server that com.sybenex.crashreport talks to (Config's
// NCCFG_URL_SERVER, set through the system property "nccr.server"): an HTTP server on loopback
// that serves the reporter's properties and keeps the reports posted to it.
package com.sybenex.stubs.crash;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportServer {
    /** One report as received: the path it was posted to and its JSON. */
    public static class Report {
        public final String path;
        public final JSONObject json;

        Report(String path, JSONObject json) {
            this.path = path;
            this.json = json;
        }
    }

    private static final String API = "/cr/v1.0/";

    /** Served at GET /cr/v1.0/<appId>:1/properties; null answers 404 (no properties). */
    public volatile JSONObject properties;
    /** How many times the properties were asked for. */
    public final AtomicInteger propertiesFetches = new AtomicInteger();
    private final List<Report> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private CrashReportServer(int port) throws IOException {
        properties = defaultProperties();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API, this::handle);
        server.start();
    }

    private static CrashReportServer shared;

    /**
     * The run's server, started on first use, and "nccr.server" pointed at it: call it before the
     * reporter's Config loads (e.g. before App.onCreate), as Config reads the property only then.
     */
    public static synchronized CrashReportServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
            System.setProperty("nccr.server", shared.url());
        }
        return shared;
    }

    /** Starts a server on 127.0.0.1 at port (0: any free port). */
    public static CrashReportServer start(int port) throws IOException {
        return new CrashReportServer(port);
    }

    /** The reporter on, every report kept, the net monitor off. */
    public static JSONObject defaultProperties() {
        try {
            return new JSONObject().put("samplingRate", 100).put("handledExceptionSamplingRate", 100)
                    .put("isLive", false).put("enableNetLog", false).put("disableNccr", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value for "nccr.server". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The reports posted to /cr/v1.0/<kind>/ (crash, run-info or net-log), oldest first. */
    public List<Report> reports(String kind) {
        List<Report> list = new ArrayList<>();
        for (Report report : reports) {
            if (report.path.equals(API + kind + "/")) list.add(report);
        }
        return list;
    }

    public void clear() {
        reports.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        int status = 404;
        String answer = "";
        if ("GET".equals(exchange.getRequestMethod()) && path.endsWith(":1/properties")) {
            propertiesFetches.incrementAndGet();
            JSONObject served = properties;
            if (served != null) {
                status = 200;
                answer = served.toString();
            }
        } else if ("POST".equals(exchange.getRequestMethod())
                && (path.equals(API + "crash/") || path.equals(API + "run-info/") || path.equals(API + "net-log/"))) {
            try {
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
                }
                reports.add(new Report(path, new JSONObject(new String(body, StandardCharsets.UTF_8))));
                status = 200;
                answer = "{}";
            } catch (IOException | JSONException e) {
                status = 400;
                answer = "{\"error\":\"not a gzip JSON report\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
