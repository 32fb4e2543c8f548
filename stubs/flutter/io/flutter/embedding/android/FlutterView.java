// Stand-in for the Flutter embedding (no Flutter engine runs here; Dart is played by runs and tests): a plain FrameLayout that remembers which engine it is attached to.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {
    public enum RenderMode { surface, texture, image }

    public enum TransparencyMode { opaque, transparent }

    private FlutterEngine engine;

    public FlutterView(Context context) {
        super(context);
    }

    /**
     * Both modes are ignored in this stub; Flutter picks its render surface from them.
     */
    public FlutterView(Context context, RenderMode renderMode, TransparencyMode transparencyMode) {
        super(context);
    }

    public void attachToFlutterEngine(FlutterEngine flutterEngine) {
        if (engine == flutterEngine) {
            return;
        }
        if (engine != null) {
            detachFromFlutterEngine();
        }
        engine = flutterEngine;
    }

    public void detachFromFlutterEngine() {
        engine = null;
    }

    /** Stand-in: the engine this view is attached to, or null when detached. */
    public FlutterEngine getAttachedFlutterEngine() {
        return engine;
    }
}
