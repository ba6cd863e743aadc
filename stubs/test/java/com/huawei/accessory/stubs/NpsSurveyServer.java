package com.huawei.accessory.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's NPS survey server, on 127.0.0.1 (the port that urlConfig.xml's
 * accessoryNps_url and honorNps_url name). It serves the country info (naming itself as the
 * country's survey server), the batch intervals and the survey of a data file
 * (nps/nps_survey.json on the test class path), in the server's two dialects (getSurvey with
 * responseCode/responseData, getSurveyV2 with resCode/surveyInfo), and records submitted answers.
 * A submit is taken (resCode 0) only for the served survey with every required question answered.
 */
public class NpsSurveyServer {
    public static final int PORT = 18760;

    private static final String PREFIX = "/secured/CCPC/EN/ccpcnps/";

    private final JsonObject data;

    private final HttpServer server;

    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final List<JsonObject> submissions = Collections.synchronizedList(new ArrayList<>());

    public NpsSurveyServer() throws IOException {
        try (InputStream in = NpsSurveyServer.class.getResourceAsStream("/nps/nps_survey.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + PORT;
    }

    /** The paths asked for, in order. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The bodies of the submits that were taken. */
    public List<JsonObject> getSubmissions() {
        return new ArrayList<>(submissions);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            reply(exchange, 400, new JsonObject());
            return;
        }
        JsonObject answer = new JsonObject();
        if (path.contains("/ccpcnps/getCountryInfo/")) {
            JsonObject countryInfo = new JsonObject();
            countryInfo.addProperty("countryCode", text(body, "countryCode"));
            countryInfo.addProperty("serverAddress", getAddress());
            answer.addProperty("resCode", 0);
            answer.add("countryInfo", countryInfo);
        } else if (path.startsWith(PREFIX + "getIntervals/")) {
            boolean known = data.get("npsId").getAsString().equals(text(body, "npsId"));
            answer.addProperty("responseCode", known ? 200 : 404);
            if (known) {
                JsonObject responseData = new JsonObject();
                responseData.addProperty("npsId", text(body, "npsId"));
                responseData.addProperty("batch", data.get("batch").getAsString());
                answer.add("responseData", responseData);
            }
        } else if (path.equals(PREFIX + "getSurvey/1")) {
            boolean known = data.get("npsId").getAsString().equals(text(body, "npsId")) && !text(body, "times").isEmpty();
            answer.addProperty("responseCode", known ? 200 : 404);
            if (known) {
                JsonObject responseData = new JsonObject();
                responseData.addProperty("surveyId", data.get("surveyId").getAsString());
                responseData.add("npsContent", data.get("survey"));
                answer.add("responseData", responseData);
            }
        } else if (path.equals(PREFIX + "getSurveyV2/1")) {
            boolean known = data.get("npsId").getAsString().equals(text(body, "appId"));
            answer.addProperty("resCode", known ? 0 : 404);
            if (known) {
                answer.addProperty("surveyId", data.get("surveyId").getAsString());
                answer.add("surveyInfo", data.get("survey"));
            }
        } else if (path.equals(PREFIX + "submitSurvey/1") || path.equals(PREFIX + "submitSurveyV2/1")) {
            String missing = checkSubmit(body);
            answer.addProperty("resCode", missing == null ? 0 : 1);
            answer.addProperty("reason", missing == null
                ? data.getAsJsonObject("survey").get("endDesc").getAsString() : missing);
            if (missing == null) {
                submissions.add(body);
            }
        } else {
            reply(exchange, 404, answer);
            return;
        }
        reply(exchange, 200, answer);
    }

    /** Null when the submit answers the served survey with all required questions, else why not. */
    private String checkSubmit(JsonObject body) {
        if (!data.get("surveyId").getAsString().equals(text(body, "surveyID"))) {
            return "unknown survey";
        }
        JsonArray answers;
        try {
            answers = JsonParser.parseString(text(body, "answers")).getAsJsonArray();
        } catch (RuntimeException e) {
            return "answers unreadable";
        }
        for (JsonElement question : data.getAsJsonObject("survey").getAsJsonArray("questions")) {
            JsonObject q = question.getAsJsonObject();
            if (!"true".equals(q.get("required").getAsString())) {
                continue;
            }
            boolean answered = false;
            for (JsonElement a : answers) {
                if (a.isJsonObject() && q.get("id").getAsString().equals(text(a.getAsJsonObject(), "questionId"))
                    && !text(a.getAsJsonObject(), "answer").isEmpty()) {
                    answered = true;
                }
            }
            if (!answered) {
                return "question " + q.get("id").getAsString() + " unanswered";
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
