// Stand-in for the Flutter engine's MethodChannel: a named channel over a BinaryMessenger.
package io.flutter.plugin.common;

import android.os.Looper;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** A null handler removes the channel's handler. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    /** Hands the call to the Dart side; like the engine, only from the main thread. */
    public void invokeMethod(String method, Object arguments) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("invokeMethod must run on the main thread: " + method);
        }
        messenger.dartReceiver.accept(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
