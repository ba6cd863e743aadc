package com.huawei.accessory.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's resource server, on https://127.0.0.1 at the port of urlConfig.xml's
 * resource_check_url and hearing_json_url (the app asks its resource server over https only). Its
 * certificate and key are resource/server.p12 on the test class path, which the test JVM trusts
 * (the pom names it as the JVM's trust store). It serves resource/resources.json:
 * <ul>
 * <li>resource/check/PARAM/FILE: as ResourceObservable reads it, a JSON array with the file's
 * fileId, its version ver (a number; the app downloads when it is newer than the one it keeps)
 * and the downloadUrl of its content; an empty array for a file the data does not have;</li>
 * <li>resource/file/PARAM/FILE: the file's content;</li>
 * <li>hearing/hearing.json: the hearing json, each earbud model id with its calibration.</li>
 * </ul>
 */
public class ResourceServer {
    public static final int PORT = 18790;

    private static final String JSON = "application/json;charset=UTF-8";

    private static final char[] PASSWORD = "standin".toCharArray();

    private final JsonObject data;

    private final HttpsServer server;

    public ResourceServer() throws IOException {
        try (InputStream in = ResourceServer.class.getResourceAsStream("/resource/resources.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        try (InputStream in = ResourceServer.class.getResourceAsStream("/resource/server.p12")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public String getAddress() {
        return "https://127.0.0.1:" + PORT + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/hearing/hearing.json")) {
            HelpServer.reply(exchange, 200, data.get("hearing").toString(), JSON);
            return;
        }
        String[] parts = path.split("/");
        JsonObject file = parts.length == 5 && parts[1].equals("resource") ? find(parts[3], parts[4]) : null;
        if (parts.length == 5 && parts[2].equals("check")) {
            JsonArray results = new JsonArray();
            if (file != null) {
                JsonObject result = new JsonObject();
                result.addProperty("fileId", parts[4]);
                result.addProperty("ver", file.get("ver").getAsString());
                result.addProperty("downloadUrl", getAddress() + "resource/file/" + parts[3] + "/" + parts[4]);
                results.add(result);
            }
            HelpServer.reply(exchange, 200, results.toString(), JSON);
        } else if (parts.length == 5 && parts[2].equals("file") && file != null) {
            HelpServer.reply(exchange, 200, file.get("content").toString(), JSON);
        } else {
            HelpServer.reply(exchange, 404, "", JSON);
        }
    }

    private JsonObject find(String paramId, String fileId) {
        for (JsonElement element : data.getAsJsonArray("resources")) {
            JsonObject file = element.getAsJsonObject();
            if (file.get("paramId").getAsString().equals(paramId) && file.get("fileId").getAsString().equals(fileId)) {
                return file;
            }
        }
        return null;
    }
}
