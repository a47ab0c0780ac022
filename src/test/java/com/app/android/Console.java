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

/**
 * The app's console: starts MainActivity under Robolectric and reads commands from standard input,
 * one a line. It prints the app's log and every reply the bridge sends to the page ("< ").
 * <pre>
 *   Plugin.method {json}     a plug-in call, as the page's JavaScript posts it
 *   Plugin.addListener {"eventName":"E"}
 *   start [URI]              start the app, the URI as the launching intent's data
 *   wait MS                  let MS milliseconds of app time pass
 *   grant PERMISSION         the user grants a permission
 *   clip TEXT                the user copied TEXT
 * </pre>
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
                page().advance(Long.parseLong(rest));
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
