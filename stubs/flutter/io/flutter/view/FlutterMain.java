// Stand-in for the Flutter embedding (no Flutter engine runs here; Dart is played by runs and tests): loader start-up checks and the asset bundle path.
package io.flutter.view;

import android.content.Context;

public class FlutterMain {
    private static boolean started;

    /**
     * Only sets a flag; Flutter also loads its engine library.
     */
    public static void startInitialization(Context applicationContext) {
        started = true;
    }

    public static void ensureInitializationComplete(Context applicationContext, String[] args) {
        if (!started) {
            throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
        }
    }

    public static String findAppBundlePath() {
        return "flutter_assets";
    }
}
