/*
 * Robolectric tests of WebViewControl on a fresh GameActivity per test: placing the web view by a
 * rectangle once the main looper runs, loading a URL, checking permissions one by one, and that
 * after onDestroy the view is destroyed, its container is detached and the tested calls return
 * false.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewControlTest {
    private WebViewControl control;

    @Before
    public void setUp() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        control = new WebViewControl(activity);
    }

    @Test
    public void showsTheWebViewAtItsRectangleAndLoadsAUrl() {
        // Robolectric's WebView keeps no frame, so this one tells where it was placed.
        int[] placed = new int[4];
        // Swapped in before update and built on the old view's context, so the placement that
        // update makes lands in this override.
        control.webView = new WebView(control.webView.getContext()) {
            @Override
            protected boolean setFrame(int l, int t, int r, int b) {
                placed[0] = l;
                placed[1] = t;
                placed[2] = r;
                placed[3] = b;
                return true;
            }
        };
        control.update(10, 20, 300, 200);
        // Runs the tasks queued on the main looper, so a placement made by posted work is seen by
        // the check below.
        shadowOf(Looper.getMainLooper()).idle();

        // The last two update arguments are a size: right is 10 + 300 = 310 and bottom is 20 + 200
        // = 220.
        assertArrayEquals(new int[]{10, 20, 310, 220}, placed);
        assertTrue(control.isReady());
        assertTrue(control.loadUrl("https://example.com/"));
        assertEquals("https://example.com/", shadowOf(control.webView).getLastLoadedUrl());
    }

    @Test
    public void checkPermissionsTellsEachPermission() {
        // One slot per permission, filled in the same order as the names.
        boolean[] granted = new boolean[2];
        assertFalse(control.checkPermissions(new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA}, granted));
        assertArrayEquals(new boolean[]{true, false}, granted);
    }

    @Test
    public void afterOnDestroyTheControlIsNotReady() {
        // Held before onDestroy so the destroyed view can still be checked afterward.
        WebView view = control.webView;
        control.onDestroy();

        assertTrue(shadowOf(view).wasDestroyCalled());
        // The view keeps its direct parent, but that container must be out of the layout.
        assertNull(view.getParent().getParent());
        assertFalse(control.isReady());
        assertFalse(control.loadUrl("https://example.com/"));
        assertFalse(control.canGoBack());
        assertFalse(control.runScript(new String[]{"1"}));
    }
}
