// Stand-in for the anti-fraud device-id SDK, which no registry here serves: own code written from
// the plug-in's calls. The device id is a digest of device fields and the options given; the server
// id callback comes from a thread of its own, as a server's answer would.
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SmAntiFraud {
    /** onError's code when transport is off: nothing may be sent. */
    public static final int ERROR_TRANSPORT_OFF = -1;
    private static String deviceId;

    public interface IServerSmidCallback {
        void onSuccess(String serverId);

        void onError(int code);
    }

    public static class SmOption {
        private final Map<String, Object> values = new TreeMap<>();
        private IServerSmidCallback serverIdCallback;

        public void setServerIdCallback(IServerSmidCallback callback) { serverIdCallback = callback; }
        public void setOrganization(String organization) { values.put("organization", organization); }
        public void setAppId(String appId) { values.put("appId", appId); }
        public void setPublicKey(String publicKey) { values.put("publicKey", publicKey); }
        public void setArea(String area) { values.put("area", area); }
        public void setChannel(String channel) { values.put("channel", channel); }
        public void setUrl(String url) { values.put("url", url); }
        public void setConfUrl(String confUrl) { values.put("confUrl", confUrl); }
        public void setCloudConf(boolean cloudConf) { values.put("cloudConf", cloudConf); }
        public void setTransport(boolean transport) { values.put("transport", transport); }
        public void setUsingHttps(boolean usingHttps) { values.put("usingHttps", usingHttps); }
        public void setNotCollect(Set<String> notCollect) { values.put("notCollect", notCollect); }
    }

    public static String getSDKVersion() {
        return "3.0.0";
    }

    /** The id of the last create that returned true; null before one. */
    public static String getDeviceId() {
        return deviceId;
    }

    public static boolean create(Context context, SmOption option) {
        if (!option.values.containsKey("organization")) {
            return false;
        }
        Map<String, Object> fields = new TreeMap<>();
        fields.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        fields.put("model", Build.MODEL);
        fields.put("brand", Build.BRAND);
        fields.keySet().removeAll((Set<?>) option.values.getOrDefault("notCollect", Set.of()));
        fields.putAll(option.values);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(fields.toString().getBytes(StandardCharsets.UTF_8));
            deviceId = String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String id = deviceId;
        new Thread(() -> {
            if (Boolean.FALSE.equals(option.values.get("transport"))) {
                option.serverIdCallback.onError(ERROR_TRANSPORT_OFF);
            } else {
                option.serverIdCallback.onSuccess(id);
            }
        }).start();
        return true;
    }
}
