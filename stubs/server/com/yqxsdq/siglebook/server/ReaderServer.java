/*
 * Backend replacement: stands in for the product's own server (http://client.reader.example).
 * One small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver). Every answer is computed from
 * the data folder it is given and from what it was sent.
 *
 * Data folder:
 *   version.json  {"versionCode":2,"versionName":"1.1","type":1,"description":"...","apk":"reader.apk"}
 *                 newest version on offer; "apk" names the package file in the folder
 *   sync.json     {"shelf_sync_interval":60,"expired_data_sync_interval":120} (optional, 1440 each)
 *
 * Endpoints (every request carries cnid, version, vname):
 *   GET /upgrade/version   version info from version.json
 *   GET /config/sync       sync intervals from sync.json
 *   GET /upgrade/apk       the package file named by version.json, with Content-Length (honours Range: bytes=N-)
 *   GET /report            event report (pft, chn, did, msg); kept in reports()
 */
package com.yqxsdq.siglebook.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReaderServer {

    final HttpServer http;
    final File dataDir;
    /** Reports received so far, each as its request parameters. */
    private final List<Map<String, String>> reports = new ArrayList<>();

    private ReaderServer(HttpServer http, File dataDir) {
        this.http = http;
        this.dataDir = dataDir;
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) serving from dataDir. */
    public static ReaderServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ReaderServer server = new ReaderServer(http, dataDir);
        server.route("/upgrade/version", server::versionInfo);
        server.route("/config/sync", server::syncConfig);
        server.route("/report", server::report);
        http.createContext("/upgrade/apk", server::apk);
        ReaderEndpoints.register(server);
        AdEndpoints.register(server);
        PageEndpoints.register(server);
        FeedbackEndpoints.register(server);
        SummaryEndpoints.register(server);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of the reports received so far. */
    public List<Map<String, String>> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "data");
        System.out.println(start(port, dir).baseUrl());
    }

    // ---------------------------------------------------------------- endpoints

    /** An endpoint answering JSON computed from the request parameters. */
    interface JsonEndpoint {
        JSONObject answer(Map<String, String> params) throws IOException, JSONException;
    }

    private JSONObject versionInfo(Map<String, String> params) throws IOException, JSONException {
        JSONObject version = readJson("version.json");
        if (version == null) {
            return error("no version on offer");
        }
        JSONObject data = new JSONObject();
        data.put("versionCode", version.optInt("versionCode"));
        data.put("versionName", version.optString("versionName"));
        data.put("type", version.optInt("type", 1));
        data.put("description", version.optString("description"));
        return ok().put("data", data);
    }

    private JSONObject syncConfig(Map<String, String> params) throws IOException, JSONException {
        JSONObject sync = readJson("sync.json");
        if (sync == null) {
            sync = new JSONObject();
        }
        return ok().put("shelf_sync_interval", sync.optLong("shelf_sync_interval", 1440))
                .put("expired_data_sync_interval", sync.optLong("expired_data_sync_interval", 1440));
    }

    private JSONObject report(Map<String, String> params) throws JSONException {
        if (isEmpty(params.get("pft"))) {
            return error("pft missing");
        }
        int count;
        synchronized (reports) {
            reports.add(params);
            count = reports.size();
        }
        return ok().put("count", count);
    }

    private void apk(HttpExchange ex) throws IOException {
        try {
            JSONObject version = readJson("version.json");
            File file = version == null ? null : new File(dataDir, version.optString("apk", "app.apk"));
            if (file == null || !file.isFile()) {
                send(ex, 404, "no package".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            // "Range: bytes=N-" continues a download from byte N.
            String range = ex.getRequestHeaders().getFirst("Range");
            long from = range != null && range.matches("bytes=\\d+-") ? Long.parseLong(range.replaceAll("\\D", "")) : 0;
            long length = file.length();
            if (from > 0 && from < length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
                ex.sendResponseHeaders(206, length - from);
            } else {
                from = 0;
                ex.sendResponseHeaders(200, length);
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = ex.getResponseBody()) {
                in.skip(from);
                in.transferTo(out);
            }
        } catch (JSONException e) {
            send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- plumbing

    void route(String path, final JsonEndpoint endpoint) {
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    JSONObject answer = endpoint.answer(query(ex));
                    send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
                } catch (Exception e) {
                    send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
                } finally {
                    ex.close();
                }
            }
        });
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON object in dataDir/name, or null when the file is absent. */
    JSONObject readJson(String name) throws IOException, JSONException {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            return null;
        }
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_code", "0");
    }

    static JSONObject error(String msg) throws JSONException {
        return new JSONObject().put("error_code", "1").put("msg", msg);
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
