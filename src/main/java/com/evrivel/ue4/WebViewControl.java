/*
 * Shows a WebView in a full-screen layout laid over the activity's content, and lets the engine
 * move it, load pages, run scripts and check permissions. The constructor builds and attaches the
 * view at once. update only stores the rectangle in the package-visible cur fields and requests a
 * new layout pass from the layout, which was given this control. After onDestroy the view is null,
 * so isReady turns false and every later call returns false or does nothing.
 */
package com.evrivel.ue4;

import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A web page over the game, at the rectangle the engine gives. The engine creates and drives it.
 */
public class WebViewControl implements WebViewInterface
{
    private final GameActivity activity;
    private WebViewLayout webViewLayout;
    WebView webView;
    int curX, curY, curW, curH;

    public WebViewControl( GameActivity activity )
    {
        this.activity = activity;
        webView = new WebView( activity );
        webViewLayout = new WebViewLayout( activity , this );
        webViewLayout.addView( webView );
        activity.addContentView( webViewLayout , new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT ) );
    }

    /**
     * Places the web view at x, y with the given size, and lays it out again.
     */
    public void update( int x , int y , int width , int height )
    {
        curX = x;
        curY = y;
        curW = width;
        curH = height;
        webViewLayout.requestLayout();
    }

    @Override
    public boolean isReady()
    {
        return webView != null;
    }

    @Override
    public boolean loadUrl( final String URL )
    {
        if( !isReady() )
        {
            return false;
        }
        webView.loadUrl( URL );
        return true;
    }

    @Override
    public boolean canGoBack()
    {
        return isReady() && webView.canGoBack();
    }

    @Override
    public boolean runScript( final String[] Args )
    {
        if( !isReady() )
        {
            return false;
        }
        // Scripts run in array order and their results are dropped, since no callback is passed;
        // an empty array still returns true.
        for( String script : Args )
        {
            webView.evaluateJavascript( script , null );
        }
        return true;
    }

    /**
     * Fills ResultArray with whether each permission is granted, and answers whether all are.
     */
    @Override
    public boolean checkPermissions( final String[] Permissions , final boolean[] ResultArray )
    {
        // ResultArray must be at least as long as Permissions. An empty list answers true, and one
        // denied entry makes the answer false while the other entries are still filled in.
        boolean all = true;
        for( int i = 0 ; i < Permissions.length ; i++ )
        {
            ResultArray[i] = activity.getPackageManager().checkPermission( Permissions[i] , activity.getPackageName() ) == PackageManager.PERMISSION_GRANTED;
            all &= ResultArray[i];
        }
        return all;
    }

    @Override
    public void setUrl( final String URL )
    {
        // The loadUrl result is dropped, so after onDestroy this call fails silently.
        loadUrl( URL );
    }

    @Override
    public void onDestroy()
    {
        // Guards a second call, because the first one destroys the view and sets it to null.
        if( !isReady() )
        {
            return;
        }
        ( (ViewGroup) webViewLayout.getParent() ).removeView( webViewLayout );
        webView.destroy();
        webView = null;
    }
}
