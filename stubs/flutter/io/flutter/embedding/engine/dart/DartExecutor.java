// Stand-in for the Flutter embedding (no Flutter engine runs here; Dart is played by runs and tests): records the entry point and routes channel calls between native and Dart handlers.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterMain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private static final MethodChannel.Result NO_REPLY = new MethodChannel.Result() {
        public void success(Object result) {}

        public void error(String errorCode, String errorMessage, Object errorDetails) {}

        public void notImplemented() {}
    };

    private record Pending(MethodCall call, MethodChannel.Result reply) {}

    private final Map<String, List<MethodCall>> sent = new HashMap<>();
    private final Map<String, List<Pending>> waiting = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    private DartEntrypoint executed;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        // A second call replaces the recorded entry point, whereas Flutter's DartExecutor ignores
        // any call after the first and logs a warning.
        executed = entrypoint;
    }

    /** Stand-in: the entry point passed to executeDartEntrypoint, or null before. */
    public DartEntrypoint getExecutedDartEntrypoint() {
        return executed;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void sendMethodCall(String channel, MethodCall call, MethodChannel.Result reply) {
        sentToDart(channel).add(call);
        MethodChannel.MethodCallHandler dart = dartHandlers.get(channel);
        if (dart == null) {
            waiting.computeIfAbsent(channel, k -> new ArrayList<>()).add(new Pending(call, reply));
        } else {
            // Dart's handler runs at once on the calling thread, so the reply can arrive before
            // sendMethodCall returns; in Flutter the call crosses to the Dart isolate and the
            // reply comes back later.
            dart.onMethodCall(call, reply == null ? NO_REPLY : reply);
        }
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        nativeHandlers.put(channel, handler);
    }

    // Stand-in, see FlutterEngine.
    public List<MethodCall> sentToDart(String channel) {
        return sent.computeIfAbsent(channel, k -> new ArrayList<>());
    }

    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
        List<Pending> queued = handler == null ? null : waiting.remove(channel);
        if (queued != null) {
            for (Pending p : queued) {
                handler.onMethodCall(p.call(), p.reply() == null ? NO_REPLY : p.reply());
            }
        }
    }

    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result reply) {
        MethodChannel.Result r = reply == null ? NO_REPLY : reply;
        MethodChannel.MethodCallHandler handler = nativeHandlers.get(channel);
        if (handler == null) {
            r.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), r);
        }
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint(FlutterMain.findAppBundlePath(), "main");
        }
    }
}
