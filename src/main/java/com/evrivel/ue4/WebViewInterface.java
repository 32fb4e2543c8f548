/*
 * Contract for a web view wrapper; most operations report success as a boolean, and
 * checkPermissions also takes a caller-supplied boolean array.
 */
package com.evrivel.ue4;

public interface WebViewInterface
{
    public boolean isReady();
    public boolean loadUrl(final String URL);
    public boolean canGoBack();
    public boolean runScript(final String[] Args);
    public boolean checkPermissions(final String[] Permissions, final boolean[] ResultArray);
    public void setUrl(final String URL);
    public void onDestroy();
}
