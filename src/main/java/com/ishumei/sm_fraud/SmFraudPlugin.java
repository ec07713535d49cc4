/*
 * Bridges a Flutter method channel named "sm_fraud" to the SmAntiFraud SDK on Android.
 * onAttachedToEngine stores the application context, opens the channel and creates a main-thread
 * Handler, and onMethodCall uses all three. A "create" call turns the Dart option map into an SDK
 * option and starts the SDK; "getDeviceId", "getSDKVersion" and "getPlatformVersion" answer
 * straight from the SDK or the OS. Server id results come back later through a callback, which
 * pushes "onSuccess" or "onError" to Dart on the same channel.
 */
package com.ishumei.sm_fraud;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ishumei.smantifraud.SmAntiFraud;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SmFraudPlugin
        implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private final static String TAG = "SmFltLog";
    /**
     * Bound to the main looper in onAttachedToEngine; it moves SDK callbacks onto the thread that
     * Flutter channel calls must use.
     */
    private Handler mainHandler;
    /**
     * Application context from the engine binding; it is null until attach, and onMethodCall still
     * goes on in that case.
     */
    private Context mCtx;
    /**
     * Used both to receive calls from Dart and to push server id results back to Dart.
     */
    private MethodChannel channel;

    /**
     * Values compared against call.method in onMethodCall.
     */
    private static final String Method_ID_SmAntiFraud_create = "create";
    private static final String Method_ID_SmAntiFraud_getDeviceId = "getDeviceId";
    private static final String Method_ID_SmAntiFraud_getSDKVersion = "getSDKVersion";

    /**
     * Keys read from the map Dart sends with "create".
     */
    private static final String OPTION_ORG = "organization";
    private static final String OPTION_APPID = "appId";
    private static final String OPTION_AINFO_KEY = "aInfoKeyAndroid";
    private static final String OPTION_AINFOKEY = "ainfoKey";
    private static final String OPTION_PUBLICKEY = "publicKeyAndroid";
    private static final String OPTION_AREA = "area";
    private static final String OPTION_CHANNEL = "channel";
    private static final String OPTION_URL = "url";
    private static final String OPTION_CONFURL = "confUrl";
    private static final String OPTION_CLOUDCONF = "cloudConf";
    private static final String OPTION_TRANSPORT = "transport";
    private static final String OPTION_USE_HTTPS = "useHttps";
    private static final String OPTION_ENCRYPTVER = "encryptVer";
    private static final String OPTION_NOTCOLLECT = "notCollect";

    // Builds an SmOption from the map passed by Dart and creates the SmAntiFraud instance.
    // Server id results are sent back to Dart as "onSuccess" / "onError" calls.
    // Returns true when the SDK was created successfully.
    private boolean initSmSDK(Map option) {
        SmAntiFraud.SmOption smOption = new SmAntiFraud.SmOption();
        // The callback is set on the option object before create, so the SDK receives it with the
        // rest of the configuration.
        smOption.setServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
            @Override
            public void onError(int errorCode) {
                // Dart receives a map with one entry, for example {errorCode: -1} for code -1.
                HashMap retToDart = new HashMap();
                retToDart.put("errorCode", errorCode);
                // The callback thread is not controlled here, so invokeMethod is posted to the
                // main looper, where Flutter requires channel calls to run.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        channel.invokeMethod("onError", retToDart);
                    }
                });
            }

            @Override
            public void onSuccess(String serverId) {
                HashMap retToDart = new HashMap();
                retToDart.put("serverId", serverId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        channel.invokeMethod("onSuccess", retToDart);
                    }
                });
            }
        });

        // Each string option is set only when its value is a non-empty String; if it is missing,
        // null, "" or not a String, the SDK keeps its default.
        if (isNotEmptyStr(option, OPTION_ORG)) {
            smOption.setOrganization((String) option.get(OPTION_ORG));
        }
        if (isNotEmptyStr(option, OPTION_APPID)) {
            smOption.setAppId((String) option.get(OPTION_APPID));
        }
        if (isNotEmptyStr(option, OPTION_PUBLICKEY)) {
            smOption.setPublicKey((String) option.get(OPTION_PUBLICKEY));
        }
        if (isNotEmptyStr(option, OPTION_AREA)) {
            smOption.setArea((String) option.get(OPTION_AREA));
        }
        if (isNotEmptyStr(option, OPTION_CHANNEL)) {
            smOption.setChannel((String) option.get(OPTION_CHANNEL));
        }
        if (isNotEmptyStr(option, OPTION_URL)) {
            smOption.setUrl((String) option.get(OPTION_URL));
        }
        if (isNotEmptyStr(option, OPTION_CONFURL)) {
            smOption.setConfUrl((String) option.get(OPTION_CONFURL));
        }
        // Boolean options are applied whenever the key is present; a value of another type throws
        // ClassCastException, which the create case catches, logs and answers with false.
        if (option.containsKey(OPTION_CLOUDCONF)) {
            smOption.setCloudConf((Boolean) option.get(OPTION_CLOUDCONF));
        }
        if (option.containsKey(OPTION_TRANSPORT)) {
            smOption.setTransport((Boolean) option.get(OPTION_TRANSPORT));
        }
        if (option.containsKey(OPTION_USE_HTTPS)) {
            smOption.setUsingHttps((Boolean) option.get(OPTION_USE_HTTPS));
        }
        // The list is copied into a HashSet, so duplicates collapse, for example
        // ["imei","imei","mac"] becomes two entries; a null or empty list leaves the option unset.
        if (option.containsKey(OPTION_NOTCOLLECT)) {
            List notCollect = (List) option.get(OPTION_NOTCOLLECT);
            if (notCollect != null && !notCollect.isEmpty()) {
                smOption.setNotCollect(new HashSet(notCollect));
            }
        }

        // SDK 2.x result of create is not used; creation is treated as successful
        if (SmAntiFraud.getSDKVersion().startsWith("2")) {
            SmAntiFraud.create(mCtx, smOption);    //Init Sm SDK
            return true;
        }
        // On other SDK versions the boolean returned by create is passed through to Dart.
        return SmAntiFraud.create(mCtx, smOption);  //Init Sm SDK
    }

    /**
     * Returns true only for a non-empty String value. A null map throws NullPointerException at
     * option.get, which the create case turns into false.
     */
    private boolean isNotEmptyStr(final Map option, String key) {
        Object o = option.get(key);
        if (null == o) {
            return false;
        }
        if (o instanceof String && !((String) o).isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The application context is kept, so no Activity is held.
        mCtx = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "sm_fraud");
        channel.setMethodCallHandler(this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Only logged: the switch still runs, so "create" would pass a null context to the SDK.
        if (mCtx == null) {
            Log.e(TAG, "MethodeId: " + call.method + ", ctx is null.");
        }

        switch (call.method) {
            case Method_ID_SmAntiFraud_create:
                try {
                    // A missing or non-map argument fails inside initSmSDK and is answered with
                    // false, so Dart always gets a boolean.
                    result.success(initSmSDK((Map) call.arguments));  //Init Sm SDK
                } catch (Exception ex) {
                    Log.e(TAG, "Method_ID_SmAntiFraud_create: ", ex);
                    result.success(false);
                }
                break;
            case Method_ID_SmAntiFraud_getDeviceId:  //Get the device id
                // An empty or null id is logged but still returned, so Dart must handle it.
                String deviceId = SmAntiFraud.getDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    Log.e(TAG, "Method_ID_SmAntiFraud_getDeviceId: deviceId is null.");
                }
                result.success(deviceId);
                break;
            case Method_ID_SmAntiFraud_getSDKVersion:  //Get the SDK version
                result.success(SmAntiFraud.getSDKVersion());
                break;
            case "getPlatformVersion":
                // For example "Android 13" on a device whose release string is "13".
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            default:
                // Any other method name, including misspelled ones, is reported to Dart as not
                // implemented.
                result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Only the call handler is removed; the channel field stays set and can still be used by
        // server id callbacks posted later.
        channel.setMethodCallHandler(null);
    }
}
