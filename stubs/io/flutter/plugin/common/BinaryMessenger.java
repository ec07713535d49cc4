// Stand-in for the Flutter engine's side of the channels: one platform handler per channel name,
// and a Dart-side receiver, given when it is made, for the calls that the platform invokes.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    final BiConsumer<String, MethodCall> dartReceiver;

    public BinaryMessenger(BiConsumer<String, MethodCall> dartReceiver) {
        this.dartReceiver = dartReceiver;
    }

    /** A call from Dart: goes to the channel's handler, or answers notImplemented where none is set. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
