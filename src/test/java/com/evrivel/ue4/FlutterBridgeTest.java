/*
 * Tests the loading-screen bridge on its Flutter channel. The base class has already started the
 * activity, so the first handshake call, unreal, has been sent. The tests play Dart by installing
 * handlers on the loading engine and by calling into Java as Dart would, then read back the calls
 * sent toward Dart. Engine messages and posted work run on the main looper, so each step idles it
 * before checking the overlay's views and visibility.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import io.flutter.embedding.android.FlutterView;
import io.flutter.plugin.common.MethodCall;

public class FlutterBridgeTest extends GameTestBase {

    /**
     * Completes the handshake: every call on the loading channel, including a repeated unreal, is
     * answered with success.
     */
    private void dartAnswersHandshake() {
        loadingEngine.setDartHandler(LOADING, (call, result) -> result.success("ok"));
    }

    @Test
    public void initCachesTheEngineAndRepeatsTheHandshakeUntilDartAnswers() {
        assertEquals("main", loadingEngine.getDartExecutor().getExecutedDartEntrypoint().dartEntrypointFunctionName);
        assertEquals(List.of("unreal"), sent(loadingEngine, LOADING));
        assertFalse(FlutterBridge.flutterReady);

        int[] asked = {0};
        // The first answer is notImplemented, which does not count, so the bridge sends unreal
        // again. The second is a success with a null value, and that alone is enough to set
        // flutterReady.
        loadingEngine.setDartHandler(LOADING, (call, result) -> {
            if (asked[0]++ == 0) {
                result.notImplemented();
            } else {
                result.success(null);
            }
        });

        assertEquals(List.of("unreal", "unreal"), sent(loadingEngine, LOADING));
        assertTrue(FlutterBridge.flutterReady);
    }

    @Test
    public void aHandshakeErrorLeavesFlutterNotReady() {
        // Unlike notImplemented, an error answer brings no second unreal and leaves flutterReady
        // false.
        loadingEngine.setDartHandler(LOADING, (call, result) -> result.error("1", "no", null));

        assertEquals(List.of("unreal"), sent(loadingEngine, LOADING));
        assertFalse(FlutterBridge.flutterReady);
    }

    @Test
    public void dartAsksTheEngineForTipsAndProgress() {
        // Each NextTip gives a different tip. The percentages come back as strings that must parse
        // to a value from 1 through 100.
        String tip = (String) fromDart(loadingEngine, LOADING, "NextTip", null).value;
        assertTrue(tip.startsWith("Tip "));
        assertNotEquals(tip, fromDart(loadingEngine, LOADING, "NextTip", null).value);
        int percent = Integer.parseInt((String) fromDart(loadingEngine, LOADING, "EngineInitPercent", null).value);
        assertTrue(percent > 0 && percent <= 100);
        percent = Integer.parseInt((String) fromDart(loadingEngine, LOADING, "MapPercent", null).value);
        assertTrue(percent > 0 && percent <= 100);
        assertEquals("1", fromDart(loadingEngine, LOADING, "GameActivity", null).value);
        assertEquals("notImplemented", fromDart(loadingEngine, LOADING, "Unknown", null).kind);
    }

    @Test
    public void unrealMessagesShowRouteAndHideTheLoadingView() {
        dartAnswersHandshake();
        String tip = "{\"_message\":\"UpdateTip\",\"tip\":\"t\"}";
        // An UpdateTip message goes on as a PageAction for /InitLoading, whose action is the
        // _message value and whose json is the whole message text.
        FlutterBridge.onUnrealMessage(activity, tip);
        idle();
        MethodCall pageAction = last(loadingEngine, LOADING, "PageAction");
        assertEquals(Map.of("page", "/InitLoading", "action", "UpdateTip", "json", tip), pageAction.arguments);

        FlutterView initView = activity.flutterView;
        // Closing detaches the view from the engine, removes it, clears the field and hides the
        // frame. The engine itself stays cached, as the next load shows.
        FlutterBridge.onUnrealMessage(activity, "{\"_message\":\"CloseInitLoading\"}");
        idle();
        assertNull(activity.flutterView);
        assertNull(initView.getAttachedFlutterEngine());
        assertEquals(0, activity.flutterLayout.getChildCount());
        assertEquals(View.INVISIBLE, activity.flutterLayout.getVisibility());

        // A map load builds a fresh view on the same loading engine, shows the frame and routes
        // Dart to /MapLoading.
        FlutterBridge.onUnrealMessage(activity, "{\"_message\":\"BeginLoadMap\"}");
        idle();
        assertEquals(View.VISIBLE, activity.flutterLayout.getVisibility());
        assertSame(loadingEngine, activity.flutterView.getAttachedFlutterEngine());
        assertSame(activity.flutterView, activity.flutterLayout.getChildAt(0));
        assertEquals("/MapLoading", last(loadingEngine, LOADING, "route").arguments);

        // EndLoadMap first tells Dart through a PageAction, then tears the view down the same way
        // CloseInitLoading does.
        FlutterBridge.onUnrealMessage(activity, "{\"_message\":\"EndLoadMap\"}");
        idle();
        assertEquals("EndLoadMap", ((Map<?, ?>) last(loadingEngine, LOADING, "PageAction").arguments).get("action"));
        assertNull(activity.flutterView);
        assertEquals(0, activity.flutterLayout.getChildCount());
        assertEquals(View.INVISIBLE, activity.flutterLayout.getVisibility());
    }

    @Test
    public void beginLoadMapReusesAViewLeftFromAnEarlierLoad() {
        FlutterView initView = activity.flutterView;
        // With no close in between, the init view is still there, so it is reused rather than
        // stacked: one child, the same view and the same engine.
        FlutterBridge.onUnrealMessage(activity, "{\"_message\":\"BeginLoadMap\"}");
        idle();

        assertSame(initView, activity.flutterView);
        assertEquals(1, activity.flutterLayout.getChildCount());
        assertSame(loadingEngine, initView.getAttachedFlutterEngine());
    }

    @Test
    public void sendRoutePollsEvery100msUntilTheHandshake() {
        // Before the handshake the route is held back: none of the three 100 ms polls in 300 ms
        // sends it.
        FlutterBridge.sendRoute(activity, "/MapLoading");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(last(loadingEngine, LOADING, "route"));

        // Finishing the handshake does not send the route at once. The next poll, within 100 ms,
        // sends it, after the handshake call.
        dartAnswersHandshake();
        assertNull(last(loadingEngine, LOADING, "route"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("unreal", "route"), sent(loadingEngine, LOADING));
    }

    @Test
    public void unknownMessagesAndANullActivityAreDropped() {
        // A null activity and an unknown message both change nothing: the view stays, the frame
        // stays visible and only the handshake has been sent.
        FlutterBridge.onUnrealMessage(null, "{\"_message\":\"CloseInitLoading\"}");
        FlutterBridge.onUnrealMessage(activity, "{\"_message\":\"Other\"}");
        idle();

        assertNotNull(activity.flutterView);
        assertEquals(View.VISIBLE, activity.flutterLayout.getVisibility());
        assertEquals(List.of("unreal"), sent(loadingEngine, LOADING));
    }
}
