package com.evrivel.ue4;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.imsdk.TIMManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Starts GameActivity as Android does, with the stand-ins, and plays Dart on its two channels.
 * The bridges keep their state in statics, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * These channel names must match the ones Dart uses.
     */
    static final String LOADING = "com.unreal.module.flutter";
    static final String CHAT = "com.imui.tim";

    ActivityController<GameActivity> controller;
    GameActivity activity;
    FlutterEngine loadingEngine;
    FlutterEngine chatEngine;

    @Before
    public void startGame() {
        // These statics are reset before setup, because onCreate starts the handshake and opens
        // the chat engine.
        FlutterBridge.flutterReady = false;
        TimSdk.flutterViewOpen = false;
        TimSdk.isFullScreen = false;
        ShadowGameActivity.calls.clear();
        // setup runs create, start and resume, as Android would.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Both engines are fetched from the cache under the ids the bridges stored them with.
        loadingEngine = FlutterEngineCache.getInstance().get(FlutterBridge.engineIdKey);
        chatEngine = FlutterEngineCache.getInstance().get(TimSdk.FLUTTER_ENGINE_ID);
    }

    @After
    public void stopIm() {
        // The IM manager is one shared instance, so it is uninitialised after each test to give
        // the next test's init and login a clean start.
        TIMManager.getInstance().unInit();
    }

    /** Starts the IM SDK and logs alice in, as the game does. */
    static void login() {
        TimSdk.init("1400000001");
        TimSdk.login("alice", "sig", "{}");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call from Dart on a channel; its answer lands in the returned reply. */
    static Reply fromDart(FlutterEngine engine, String channel, String method, Object arguments) {
        Reply reply = new Reply();
        engine.callFromDart(channel, method, arguments, reply);
        return reply;
    }

    Reply chat(String method, Object arguments) {
        return fromDart(chatEngine, CHAT, method, arguments);
    }

    /** A "get" call from Dart: func with its JSON arguments. */
    Reply get(String func, String arguments) throws JSONException {
        // func is added to the argument object, replacing any func already in it, and the result
        // is sent as one JSON string.
        return chat("get", new JSONObject(arguments).put("func", func).toString());
    }

    /** The last event of that func sent to Dart through "s2c", or null. */
    JSONObject s2c(String func) throws JSONException {
        JSONObject found = null;
        // The scan keeps going, so the last match wins. Every s2c argument must parse as JSON.
        for (MethodCall call : chatEngine.sentToDart(CHAT)) {
            if (call.method.equals("s2c") && new JSONObject((String) call.arguments).getString("func").equals(func)) {
                found = new JSONObject((String) call.arguments);
            }
        }
        return found;
    }

    /** The names of the calls sent toward Dart on a channel, in order. */
    static List<String> sent(FlutterEngine engine, String channel) {
        List<String> names = new ArrayList<>();
        for (MethodCall call : engine.sentToDart(channel)) {
            names.add(call.method);
        }
        return names;
    }

    /** The last call of that name sent toward Dart, or null. */
    static MethodCall last(FlutterEngine engine, String channel, String method) {
        MethodCall found = null;
        for (MethodCall call : engine.sentToDart(channel)) {
            if (call.method.equals(method)) {
                found = call;
            }
        }
        return found;
    }

    /**
     * kind stays null until Dart's call is answered. code is set only on error, and the error's
     * message goes into value.
     */
    static class Reply implements MethodChannel.Result {
        String kind;
        Object value;
        String code;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            code = errorCode;
            value = errorMessage;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }
    }
}
