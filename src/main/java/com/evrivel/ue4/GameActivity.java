/*
 * Sets up the game's screen as a stack of views and passes the activity's lifecycle on to the chat
 * overlay. On creation it places the engine's surface first. It then adds a full-screen frame
 * holding a Flutter view attached to the loading engine that FlutterBridge.init prepares, and last
 * it starts the chat engine through TimSdk. The public flutterLayout and flutterView fields are
 * shared state: as the tests show, the loading bridge later hides the frame and clears or replaces
 * the view when load messages arrive.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationHandler;

import io.flutter.embedding.android.FlutterView;

/**
 * The activity Android starts. The game engine draws on its surface and calls back through the
 * native methods; the loading screens and the chat view are Flutter views drawn over the game.
 */
public class GameActivity extends Activity {
    static {
        // Runs when the class loads, so the native methods below can be bound before onCreate or
        // any callback uses them.
        System.loadLibrary("UE4");
    }

    public final Logger LOG = new Logger("UE4", "GameActivity");
    public FrameLayout flutterLayout;
    public FlutterView flutterView;

    /**
     * These bodies live in the native library loaded above. Calls hand results to the engine as a
     * success flag with a description, or hand over JSON strings.
     */
    public static native String nativeJavaMessage(String json);
    public static native void nativeTimLoginResult(boolean success, String desc);
    public static native void nativeTimLogoutResult(boolean success, String desc);
    public static native void nativeTimItemFromChat(String json);
    public static native void nativeTimUnreadUpdate(String json);
    public static native void nativeTimSetSelfProfileResult(boolean success, String desc);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the game's surface, where the engine draws
        setContentView(new SurfaceView(this));
        // A new holder replaces any earlier one, so after the activity is re-created the static
        // instance points at the current activity.
        ActivityHolder.instance = new ActivityHolder();
        ActivityHolder.instance.setActivity(this, LOG);

        // Must run before the view is attached below, because the view binds to
        // FlutterBridge.flutterEngine, which this call prepares.
        FlutterBridge.init(getApplication());
        // the init loading screen over the game, until CloseInitLoading
        flutterLayout = new FrameLayout(this);
        // Added after the surface, so it sits above the game in the content frame and covers the
        // whole screen.
        addContentView(flutterLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        flutterView = new FlutterView(this);
        flutterView.attachToFlutterEngine(FlutterBridge.flutterEngine);
        flutterLayout.addView(flutterView);

        // Runs last and only prepares the chat engine; the chat overlay is added later, by
        // launchUI.
        TimSdk.initFlutterEngine(this);
    }

    public FlutterView.RenderMode getRenderMode() {
        return FlutterView.RenderMode.texture;
    }

    public FlutterView.TransparencyMode getTransparencyMode() {
        return FlutterView.TransparencyMode.transparent;
    }

    /**
     * Answers the chat view's Flutter delegate: its engine is the cached chat engine and its
     * context is this activity.
     */
    public InvocationHandler getHostProxy() {
        // Each call on a proxy built with this handler is chosen by method name alone, so
        // overloads are not told apart, and every method other than the two named here gets null.
        return (proxy, method, args) -> {
            switch (method.getName()) {
                case "getCachedEngineId":
                    return TimSdk.FLUTTER_ENGINE_ID;
                case "getContext":
                    return GameActivity.this;
                default:
                    return null;
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        TimSdk.flutterViewOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TimSdk.flutterViewOnResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        TimSdk.flutterViewOnPostResume();
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy reach the chat view before super, while the start-up callbacks
        // go after super. The chat view's lifecycle therefore nests inside the activity's.
        TimSdk.flutterViewOnPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        TimSdk.flutterViewOnStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        TimSdk.flutterViewOnDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TimSdk.flutterViewOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // while the chat is open, back goes to the chat
        if (TimSdk.flutterViewOpen) {
            TimSdk.flutterViewOnBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TimSdk.flutterViewOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TimSdk.flutterViewOnNewIntent(intent);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        TimSdk.flutterViewOnLeaveHint();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        TimSdk.flutterViewOnTrimMemory(level);
    }
}
