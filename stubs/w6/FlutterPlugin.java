// Stand-in for the Flutter engine's FlutterPlugin (the host that loads this plug-in), which no
// registry here serves; in the package that the plug-in's imports name, with only what is called.
package w6;

import android.content.Context;

import e7.BinaryMessenger;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
        }

        public Context getApplicationContext() { return applicationContext; }

        public BinaryMessenger getBinaryMessenger() { return binaryMessenger; }
    }
}
