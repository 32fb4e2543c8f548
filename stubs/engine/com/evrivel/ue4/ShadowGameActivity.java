// Stand-in for the game engine's native library (not rebuilt): a Robolectric shadow that answers GameActivity's native methods.
package com.evrivel.ue4;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowActivity {
    private static final String[] TIPS = {"Tip 1", "Tip 2", "Tip 3"};
    private static int tip;
    private static int enginePercent;
    private static int mapPercent;
    /** The result methods' calls, in order, as "name(arg, arg)". */
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void __staticInitializer__() {
        // the engine's library is not loaded here
    }

    @Implementation
    protected static String nativeJavaMessage(String json) throws JSONException {
        switch (new JSONObject(json).getString("_message")) {
            case "NextTip":
                return TIPS[tip++ % TIPS.length];
            case "EngineInitPercent":
                enginePercent = Math.min(100, enginePercent + 25);
                return String.valueOf(enginePercent);
            case "MapPercent":
                mapPercent = Math.min(100, mapPercent + 25);
                return String.valueOf(mapPercent);
            default:
                return "";
        }
    }

    @Implementation
    protected static void nativeTimLoginResult(boolean success, String desc) {
        calls.add("nativeTimLoginResult(" + success + ", " + desc + ")");
    }

    @Implementation
    protected static void nativeTimLogoutResult(boolean success, String desc) {
        calls.add("nativeTimLogoutResult(" + success + ", " + desc + ")");
    }

    @Implementation
    protected static void nativeTimItemFromChat(String json) {
        calls.add("nativeTimItemFromChat(" + json + ")");
    }

    @Implementation
    protected static void nativeTimUnreadUpdate(String json) {
        calls.add("nativeTimUnreadUpdate(" + json + ")");
    }

    @Implementation
    protected static void nativeTimSetSelfProfileResult(boolean success, String desc) {
        calls.add("nativeTimSetSelfProfileResult(" + success + ", " + desc + ")");
    }
}
