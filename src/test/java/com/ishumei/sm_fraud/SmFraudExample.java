/*
 * Attaches the plug-in to a messenger whose Dart-side receiver prints and records every call the
 * plug-in invokes, then sends calls on the "sm_fraud" channel as a Dart app would and prints each
 * answer. A call's answer is read right after the messenger returns. Calls the plug-in posts to
 * the main looper reach the receiver only while waitForDart idles that looper, so a waitForDart
 * call must come between create and any check of received.
 */
package com.ishumei.sm_fraud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start: loads the plug-in as an engine would, sends what a Dart app would and prints it all. */
@RunWith(RobolectricTestRunner.class)
public class SmFraudExample {
    final List<MethodCall> received = new ArrayList<>();
    /**
     * Keeps every invoked call in received so that waitForDart and the tests can see what reached
     * Dart.
     */
    final BinaryMessenger messenger = new BinaryMessenger((channel, call) -> {
        System.out.println("Dart <- " + channel + " " + call.method + " " + call.arguments);
        received.add(call);
    });
    final FlutterPlugin.FlutterPluginBinding binding =
            new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
    final SmFraudPlugin plugin = new SmFraudPlugin();

    public SmFraudExample() {
        plugin.onAttachedToEngine(binding);
    }

    /** Sends a call from Dart and returns its answer. */
    Object send(String method, Object arguments) {
        // A one-element array lets the anonymous Result write the answer; a handler that answers
        // after returning leaves "(no answer)".
        Object[] answer = {"(no answer)"};
        messenger.send("sm_fraud", new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void notImplemented() {
                answer[0] = "(not implemented)";
            }
        });
        System.out.println("Dart -> " + method + " " + arguments + " = " + answer[0]);
        return answer[0];
    }

    /** Runs the main looper until Dart has received a call, for three seconds at most. */
    void waitForDart() throws InterruptedException {
        // At most 60 rounds of 50 ms, which makes the three seconds; it stops early once a call is
        // received.
        for (int i = 0; i < 60 && received.isEmpty(); i++) {
            Thread.sleep(50);
            // Robolectric's main looper runs queued tasks only when idled, so posted invocations
            // wait for this.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws InterruptedException {
        // Prints android.util.Log output, such as the plug-in's logs, to standard output.
        ShadowLog.stream = System.out;
        send("getPlatformVersion", null);
        send("getSDKVersion", null);
        send("getDeviceId", null);
        send("create", Map.of("organization", "example-org", "appId", "example-app",
                "channel", "example-channel", "notCollect", List.of("model")));
        waitForDart();
        // Asked again after the server id callback, to show the id that create produced.
        send("getDeviceId", null);
        plugin.onDetachedFromEngine(binding);
    }
}
