package com.huawei.accessory.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the maker's firmware update (HOTA) server, on 127.0.0.1 at the port of
 * urlConfig.xml's honorOtaChina_url. It serves the one firmware package a test gives it (product,
 * version, version id, file, change log): "check.action" answers a device of that product on an
 * older version with the new version and the folder URL of its files, anything else with no
 * version; under that folder it serves "filelist.xml" (the firmware with its size and SHA-256),
 * "changelog.xml", "custom_notify.xml" and the firmware file. {@link #failNextDownload()} makes
 * the next firmware download break off halfway.
 */
public class HotaServer {
    public static final int PORT = 18780;

    private static final String FIRMWARE_NAME = "firmware.bin";

    private final HttpServer server;

    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private volatile String productId;

    private volatile String version;

    private volatile String versionId;

    private volatile byte[] firmware;

    private volatile List<String> changeLog;

    private volatile boolean failNextDownload;

    public HotaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The package the server offers to devices of the product that run an older version.
     */
    public void publish(String productId, String version, String versionId, byte[] firmware, List<String> changeLog) {
        this.productId = productId;
        this.version = version;
        this.versionId = versionId;
        this.firmware = firmware;
        this.changeLog = changeLog;
    }

    public void failNextDownload() {
        failNextDownload = true;
    }

    /**
     * The paths asked for, in order.
     */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        if (path.equals("/check.action")) {
            check(exchange);
            return;
        }
        String prefix = "/" + versionId + "/";
        if (versionId == null || !path.startsWith(prefix)) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        String name = path.substring(prefix.length());
        switch (name) {
            case "filelist.xml":
                reply(exchange, 200, xml("<root><file><spath>" + FIRMWARE_NAME + "</spath><dpath>" + FIRMWARE_NAME
                    + "</dpath><operation>update</operation><sha256>" + sha256(firmware) + "</sha256><size>"
                    + firmware.length + "</size></file></root>"));
                break;
            case "changelog.xml":
                StringBuilder features = new StringBuilder();
                for (String line : changeLog) {
                    features.append("<feature>").append(line).append("</feature>");
                }
                reply(exchange, 200, xml("<root><language name=\"en\" code=\"GB\"><features>" + features
                    + "</features></language></root>"));
                break;
            case "custom_notify.xml":
                reply(exchange, 200, xml("<root><language name=\"en\"><custom_109002>Charge the earphones first."
                    + "</custom_109002></language></root>"));
                break;
            case FIRMWARE_NAME:
                download(exchange);
                break;
            default:
                reply(exchange, 404, new byte[0]);
                break;
        }
    }

    /**
     * A new version for a device of the product whose firmware is older than it.
     */
    private void check(HttpExchange exchange) throws IOException {
        JsonObject rules = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
            StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("rules");
        JsonObject answer = new JsonObject();
        String packageName = rules.has("PackageName") ? rules.get("PackageName").getAsString() : "";
        String current = rules.has("FirmWare") ? rules.get("FirmWare").getAsString() : "";
        if (version != null && packageName.equals("com.huawei." + productId) && isOlder(current, version)) {
            JsonObject component = new JsonObject();
            component.addProperty("version", version);
            component.addProperty("versionID", versionId);
            component.addProperty("url", "http://127.0.0.1:" + PORT + "/" + versionId + "/");
            JsonArray components = new JsonArray();
            components.add(component);
            answer.addProperty("status", "0");
            answer.add("components", components);
        } else {
            answer.addProperty("status", "1");
        }
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        if (!failNextDownload) {
            reply(exchange, 200, firmware);
            return;
        }
        failNextDownload = false;
        // the full length is announced, half is sent, and the connection ends
        exchange.sendResponseHeaders(200, firmware.length);
        OutputStream out = exchange.getResponseBody();
        out.write(firmware, 0, firmware.length / 2);
        out.flush();
        exchange.close();
    }

    private static boolean isOlder(String current, String offered) {
        String[] a = current.split("\\.");
        String[] b = offered.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i].replaceAll("\\D", "0")) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i].replaceAll("\\D", "0")) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static byte[] xml(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format(Locale.ROOT, "%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
