// Stand-in for the Flutter embedding (no Flutter engine runs here; Dart is played by runs and tests): carries method calls between native channels and the Dart side.
package io.flutter.plugin.common;

/**
 * Flutter's messenger sends ByteBuffer messages, not method calls.
 */
public interface BinaryMessenger {
    /** Sends a call toward Dart on a channel; Dart's answer goes to reply (may be null). */
    void sendMethodCall(String channel, MethodCall call, MethodChannel.Result reply);

    /** Sets (or clears, with null) the native handler for calls coming from Dart on a channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
