// The start here: Robolectric stands in for the device. It creates GameActivity through its lifecycle with the stand-ins, answers the loading screen's handshake as Dart would, and prints what the activity set up.
package com.evrivel.ue4;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        FlutterEngine loading = FlutterEngineCache.getInstance().get(FlutterBridge.engineIdKey);
        FlutterEngine chat = FlutterEngineCache.getInstance().get(TimSdk.FLUTTER_ENGINE_ID);
        loading.setDartHandler("com.unreal.module.flutter", (call, result) -> {
            if (call.method.equals("unreal")) {
                result.success("ready");
            } else {
                result.notImplemented();
            }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        System.out.println("GameActivity started; loading screen ready: " + FlutterBridge.flutterReady);
        print(activity.findViewById(android.R.id.content), "  ");
        print("com.unreal.module.flutter", loading);
        print("com.imui.tim", chat);
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void print(String channel, FlutterEngine engine) {
        System.out.println("calls toward Dart on " + channel + ":");
        for (MethodCall call : engine.sentToDart(channel)) {
            System.out.println("  " + call.method + " " + call.arguments);
        }
    }
}
