/*
 * ViewGroup that places its control's WebView at the control's curX, curY, curW and curH on every
 * layout pass, ignoring the bounds it gets itself.
 */
package com.evrivel.ue4;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

class WebViewLayout extends ViewGroup
{
    private WebViewControl webViewControl;

    public WebViewLayout( Context context , WebViewControl webViewControl )
    {
        super( context );
        this.webViewControl = webViewControl;
    }

    @Override
    protected void onLayout( boolean bChanged , int left , int top , int right , int bottom )
    {
        WebView view = webViewControl.webView;
        // Right and bottom come from width and height: curX 10 with curW 300 gives a right edge of
        // 310.
        view.layout( webViewControl.curX , webViewControl.curY , webViewControl.curX + webViewControl.curW , webViewControl.curY + webViewControl.curH );
    }
}
