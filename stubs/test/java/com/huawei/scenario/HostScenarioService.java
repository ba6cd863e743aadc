/*
 * Answers scenario commands from handleEvent or executeCommand, which read the command and its
 * args from the intent's extras and return a result intent whose result extra stays false unless
 * the command is handled. Scenarios are kept as raw JSON by deviceId/type, and an update with an
 * empty deviceId or type is refused. Each new key gets the next scenario-N id, which later updates
 * keep. install registers the service with Robolectric for COMPONENT's bind intent, and the
 * channel info and city list come from /scenario files on the class path.
 */
package com.huawei.scenario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.scenario.aidl.HiscenarioService;
import com.huawei.scenario.aidl.callback.ScenarioCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's scenario service (com.huawei.smarthome /
 * com.huawei.wisescenario.aidl.HiscenarioService). {@link #install} registers it with
 * Robolectric's shadow application as the service that the plug-in's bind intent reaches. It keeps
 * the scenarios it is given per device and type, answers queries from them, serves the audio
 * catalog and the city list from small data files (src/test/resources/scenario), and keeps the
 * text-to-speech switch.
 */
public class HostScenarioService extends HiscenarioService.HiscenarioStub {
    public static final ComponentName COMPONENT = new ComponentName("com.huawei.smarthome",
        "com.huawei.wisescenario.aidl.HiscenarioService");

    /** Scenario JSON by "deviceId/type". */
    public final Map<String, String> scenarios = new ConcurrentHashMap<>();

    /** Ids the service gave the scenarios, by "deviceId/type". */
    public final Map<String, String> scenarioIds = new ConcurrentHashMap<>();

    public volatile Boolean textToSpeech;

    public static HostScenarioService install(Application app) {
        HostScenarioService service = new HostScenarioService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(COMPONENT),
            COMPONENT, service);
        return service;
    }

    /**
     * The stored scenario of this device and type, parsed, or null.
     */
    public JsonObject scenario(String deviceId, String type) {
        String json = scenarios.get(deviceId + "/" + type);
        return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }

    @Override
    public void handleEvent(Intent event, ScenarioCallback callback) throws RemoteException {
        Intent result = answer(event.getStringExtra("command"), event.getStringExtra("args"));
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public void executeCommand(Intent command, ScenarioCallback callback) throws RemoteException {
        handleEvent(command, callback);
    }

    private Intent answer(String command, String args) {
        Intent result = new Intent();
        result.putExtra("result", false);
        if (command == null) {
            return result;
        }
        switch (command) {
            case "queryScenario": {
                JsonObject request = JsonParser.parseString(args).getAsJsonObject();
                String key = text(request, "deviceId") + "/" + text(request, "type");
                result.putExtra("result", true);
                result.putExtra("content", scenarios.getOrDefault(key, ""));
                break;
            }
            case "updateScenario": {
                JsonObject scenario = JsonParser.parseString(args).getAsJsonObject();
                String key = text(scenario, "deviceId") + "/" + text(scenario, "type");
                if (text(scenario, "deviceId").isEmpty() || text(scenario, "type").isEmpty()) {
                    break;
                }
                scenarios.put(key, args);
                scenarioIds.putIfAbsent(key, "scenario-" + (scenarioIds.size() + 1));
                result.putExtra("result", true);
                result.putExtra("scenarioId", scenarioIds.get(key));
                break;
            }
            case "queryChannelInfo":
                result.putExtra("result", true);
                result.putExtra("content", String.join("\n", readData("channel_info.json")));
                break;
            case "queryCity": {
                List<String> cities = new ArrayList<>();
                for (String city : readData("cities.txt")) {
                    if (args != null && city.contains(args)) {
                        cities.add(city);
                    }
                }
                result.putExtra("result", true);
                result.putExtra("content", new Gson().toJson(cities));
                break;
            }
            case "enableTextToSpeech":
                textToSpeech = Boolean.parseBoolean(args);
                result.putExtra("result", true);
                break;
            default:
                break;
        }
        return result;
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static List<String> readData(String name) {
        List<String> lines = new ArrayList<>();
        try (InputStream in = HostScenarioService.class.getResourceAsStream("/scenario/" + name);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
        return lines;
    }
}
