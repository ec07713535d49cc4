/*
 * Checks the plug-in's answers and callbacks through SmFraudExample, which JUnit builds anew for
 * each test, so received always starts empty. Options are built from an organization plus one
 * changed key, and tests wait for Dart through waitForDart.
 */
package com.ishumei.sm_fraud;

import static org.junit.Assert.*;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Drives the plug-in through the engine stand-in as the example does. */
@RunWith(RobolectricTestRunner.class)
public class SmFraudPluginTest {
    private final SmFraudExample dart = new SmFraudExample();

    private static Map<String, Object> option(String key, Object value) {
        // A HashMap copy, since Map.of gives an immutable map that put would reject.
        Map<String, Object> option = new HashMap<>(Map.of("organization", "org"));
        option.put(key, value);
        return option;
    }

    /**
     * Fails unless the first call that reached Dart within the wait has this method name.
     */
    private Map<?, ?> firstReceived(String method) throws InterruptedException {
        dart.waitForDart();
        assertEquals(method, dart.received.get(0).method);
        return (Map<?, ?>) dart.received.get(0).arguments;
    }

    @Test
    public void createSendsServerIdOnMainLooperAndKeepsIt() throws InterruptedException {
        assertEquals(true, dart.send("create", option("appId", "app")));
        // The callback comes from another thread, but nothing should reach Dart before the main
        // looper is idled.
        Thread.sleep(100);
        assertTrue(dart.received.isEmpty());
        Object serverId = firstReceived("onSuccess").get("serverId");
        assertNotNull(serverId);
        // The expected device id is the same one that the server callback reported.
        assertEquals(serverId, dart.send("getDeviceId", null));
    }

    @Test
    public void transportOffSendsErrorCode() throws InterruptedException {
        assertEquals(true, dart.send("create", option("transport", false)));
        assertNotNull(firstReceived("onError").get("errorCode"));
    }

    @Test
    public void organizationCountsOnlyAsNonEmptyString() throws InterruptedException {
        // An empty string or a value that is not a string is expected to be refused before
        // anything is sent.
        assertEquals(false, dart.send("create", option("organization", "")));
        assertEquals(false, dart.send("create", option("organization", 42)));
        dart.waitForDart();
        assertTrue(dart.received.isEmpty());
    }

    @Test
    public void booleanOptionOfOtherTypeIsLoggedAndAnsweredFalse() {
        assertEquals(false, dart.send("create", option("cloudConf", "yes")));
        // The expected rejection is logged under the tag SmFltLog, with a ClassCastException as
        // its throwable.
        assertTrue(ShadowLog.getLogsForTag("SmFltLog").get(0).throwable instanceof ClassCastException);
    }

    @Test
    public void answersVersionsAndNotImplementedUntilDetached() {
        assertEquals("3.0.0", dart.send("getSDKVersion", null));
        assertEquals("Android " + Build.VERSION.RELEASE, dart.send("getPlatformVersion", null));
        assertEquals("(not implemented)", dart.send("unknown", null));
        dart.plugin.onDetachedFromEngine(dart.binding);
        // Once detached, the channel has no handler, so the messenger itself answers
        // notImplemented.
        assertEquals("(not implemented)", dart.send("getSDKVersion", null));
    }
}
