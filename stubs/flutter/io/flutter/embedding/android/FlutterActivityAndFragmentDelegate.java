// Stand-in for the Flutter embedding (no Flutter engine runs here; Dart is played by runs and tests): takes the cached engine on attach and records each lifecycle forward on it.
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivityAndFragmentDelegate {
    public interface Host {
        String getCachedEngineId();

        Context getContext();
    }

    private final Host host;
    private FlutterEngine flutterEngine;
    private FlutterView flutterView;

    FlutterActivityAndFragmentDelegate(Host host) {
        this.host = host;
    }

    private void record(String name) {
        if (flutterEngine != null) {
            flutterEngine.lifecycle().add(name);
        }
    }

    void onAttach(Context context) {
        // A cached engine id missing from the cache leaves flutterEngine null here, and every
        // later record is then skipped, whereas Flutter's delegate throws IllegalStateException.
        flutterEngine = FlutterEngineCache.getInstance().get(host.getCachedEngineId());
    }

    void onActivityCreated(Bundle savedInstanceState) { record("onActivityCreated"); }

    void onStart() { record("onStart"); }

    void onResume() { record("onResume"); }

    void onPostResume() { record("onPostResume"); }

    void onPause() { record("onPause"); }

    void onStop() { record("onStop"); }

    void onDestroyView() {
        record("onDestroyView");
        if (flutterView != null) {
            flutterView.detachFromFlutterEngine();
        }
    }

    void onDetach() {
        record("onDetach");
        flutterEngine = null;
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) { record("onActivityResult"); }

    void onBackPressed() { record("onBackPressed"); }

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult");
    }

    void onNewIntent(Intent intent) { record("onNewIntent"); }

    void onUserLeaveHint() { record("onUserLeaveHint"); }

    void onTrimMemory(int level) { record("onTrimMemory"); }
}
