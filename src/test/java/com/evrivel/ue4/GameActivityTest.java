/*
 * Tests the view stack GameActivity builds and the chat overlay TimSdk opens over it, using the
 * activity and cached engines the base class started. The chat side is checked through the calls
 * sent to the chat engine and the lifecycle events it recorded.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;

public class GameActivityTest extends GameTestBase {

    /**
     * The content frame holds the views from setContentView and addContentView, in the order they
     * were added.
     */
    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void startSetsUpTheGameTheLoadingOverlayAndBothEngines() {
        assertTrue(content().getChildAt(0) instanceof SurfaceView);
        assertSame(activity.flutterLayout, content().getChildAt(1));
        assertSame(activity.flutterView, activity.flutterLayout.getChildAt(0));
        assertSame(loadingEngine, activity.flutterView.getAttachedFlutterEngine());
        assertNotNull(chatEngine);
        assertEquals(List.of("unreal"), sent(loadingEngine, LOADING));
    }

    @Test
    public void launchUIOpensTheChatOverlayOnlyWhenLoggedIn() {
        // launchUI does nothing before login: no overlay opens and no launch call reaches Dart.
        idle();
        TimSdk.launchUI("bob", 1);
        assertFalse(TimSdk.flutterViewOpen);
        assertFalse(sent(chatEngine, CHAT).contains("launch"));

        login();
        TimSdk.launchUI("bob", 1);

        assertEquals(List.of("bob", 1), last(chatEngine, CHAT, "launch").arguments);
        int width = content().getWidth();
        assertTrue(width > 0);
        assertSame(TimSdk.flutterLayout, content().getChildAt(content().getChildCount() - 1));
        assertEquals(width, TimSdk.flutterLayout.getLayoutParams().width);
        assertSame(chatEngine, TimSdk.flutterView.getAttachedFlutterEngine());
        // The left 46% of the width ignores clicks. For example, at width 1000 the bound is 1000 *
        // 46 / 100 = 460, so x = 460 is ignored and x = 461 is not.
        assertTrue(TimSdk.ignoreClick(width * 46 / 100, 0));
        assertFalse(TimSdk.ignoreClick(width * 46 / 100 + 1, 0));
        assertEquals(List.of("onActivityCreated", "onStart", "onResume"), chatEngine.lifecycle());

        // A second launch while the overlay is open only sends launch again. The lifecycle list
        // grows only with the pause, resume, back and trim-memory events forwarded afterwards.
        TimSdk.launchUI("group1", 2);
        assertEquals(List.of("group1", 2), last(chatEngine, CHAT, "launch").arguments);
        controller.pause().resume();
        activity.onBackPressed();
        activity.onTrimMemory(5);
        assertEquals(List.of("onActivityCreated", "onStart", "onResume", "onPause", "onResume", "onPostResume",
                "onBackPressed", "onTrimMemory"), chatEngine.lifecycle());
    }

    @Test
    public void dartSetsFullScreenAndClosesTheChatOverlay() {
        login();
        TimSdk.launchUI("bob", 1);
        // closeUI only asks Dart; the overlay stays until Dart answers with closeFlutterView.
        TimSdk.closeUI();
        assertEquals("closeUI", last(chatEngine, CHAT, "closeUI").method);

        assertEquals("success", chat("setIsFullScreen", true).kind);
        // In full screen every click is ignored, even at x = 10000.
        assertTrue(TimSdk.ignoreClick(10000, 0));

        // Closing removes the overlay from the content frame, clears the open flag and ends the
        // chat view's lifecycle with onDetach.
        assertEquals("success", chat("closeFlutterView", null).kind);
        assertFalse(TimSdk.flutterViewOpen);
        assertFalse(TimSdk.ignoreClick(0, 0));
        assertEquals(-1, content().indexOfChild(TimSdk.flutterLayout));
        assertEquals(List.of("onActivityCreated", "onStart", "onResume", "onPause", "onStop", "onDestroyView", "onDetach"),
                chatEngine.lifecycle());
    }
}
