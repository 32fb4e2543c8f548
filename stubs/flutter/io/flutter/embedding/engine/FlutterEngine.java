// Stand-in for the Flutter embedding (no Flutter engine runs here; Dart is played by runs and tests): owns a DartExecutor and records delegate lifecycle calls.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final List<String> lifecycle = new ArrayList<>();

    public FlutterEngine(Context context) {
        this(context, null);
    }

    /**
     * Does nothing and ignores dartVmArgs, unlike Flutter, whose engine loads and starts its
     * native runtime here.
     */
    public FlutterEngine(Context context, String[] dartVmArgs) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /** Stand-in: live list of the calls native code sent toward Dart on the channel, in order. */
    public List<MethodCall> sentToDart(String channel) {
        return dartExecutor.sentToDart(channel);
    }

    /** Stand-in: Dart's handler for the channel; waiting calls are delivered to it in order. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartExecutor.setDartHandler(channel, handler);
    }

    /** Stand-in: a call from Dart to the native handler of the channel (notImplemented if none). */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result reply) {
        dartExecutor.callFromDart(channel, method, arguments, reply);
    }

    /** Stand-in: live list of the lifecycle names recorded by the delegate, in order. */
    public List<String> lifecycle() {
        return lifecycle;
    }
}
