package com.app.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tech.solnovia.sdk.EnvironmentType;
import tech.solnovia.server.XpointServer;

/**
 * The app's console: starts MainActivity under Robolectric and reads commands from standard input,
 * one a line. It prints the app's log and every reply the bridge sends to the page ("< ").
 * <pre>
 *   Plugin.method {json}     a plug-in call, as the page's JavaScript posts it
 *   Plugin.addListener {"eventName":"E"}
 *   start [URI]              start the app, the URI as the launching intent's data
 *   wait MS                  let MS milliseconds of app time pass
 *   location LAT LON         the device reports a GPS fix
 *   grant PERMISSION         the user grants a permission
 *   clip TEXT                the user copied TEXT
 * </pre>
 * It starts the Xpoint server stand-in first, set by the system properties xpoint.server.area
 * ("LAT,LON,RADIUS_METRES"), xpoint.server.interval (seconds) and xpoint.server.sync (true or false).
 */
@RunWith(RobolectricTestRunner.class)
public class Console {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Page page;

    @Test
    public void session() throws IOException {
        ShadowLog.stream = System.out;
        String[] area = System.getProperty("xpoint.server.area", "40.7128,-74.0060,25000").split(",");
        XpointServer xpoint = new XpointServer(
                new XpointServer.Area("area-1", "Area 1", Double.parseDouble(area[0]), Double.parseDouble(area[1]), Double.parseDouble(area[2])),
                Integer.getInteger("xpoint.server.interval", 5),
                Boolean.parseBoolean(System.getProperty("xpoint.server.sync", "true")),
                0);
        System.setProperty(EnvironmentType.ROUTING_SERVICE_URL_PROPERTY, xpoint.getUrl());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                run(words[0], rest);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
    }

    private void run(String command, String rest) {
        Context app = RuntimeEnvironment.getApplication();
        switch (command) {
            case "start":
                if (page != null) {
                    throw new IllegalStateException("the app is running already");
                }
                page = Page.open(rest.isEmpty() ? null : rest);
                break;
            case "wait":
                long millis = Long.parseLong(rest);
                // The SDKs' own threads run on real time, the main looper on its own clock.
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                page().advance(millis);
                break;
            case "location":
                String[] latLon = rest.split("\\s+");
                page().location(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
                break;
            case "grant":
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(rest);
                break;
            case "clip":
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", rest));
                break;
            default:
                int dot = command.indexOf('.');
                if (dot < 0) {
                    throw new IllegalArgumentException("unknown command " + command);
                }
                page().call(command.substring(0, dot), command.substring(dot + 1), rest.isEmpty() ? "{}" : rest);
        }
        if (page != null) {
            for (JSONObject reply : page.replies()) {
                System.out.println("< " + reply);
            }
        }
    }

    private Page page() {
        if (page == null) {
            page = Page.open(null);
        }
        return page;
    }
}
