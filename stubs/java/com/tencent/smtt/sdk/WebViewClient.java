// Stand-in for Tencent X5 WebView (com.tencent.smtt.sdk), which no registry serves: only the members this app
// calls, handed on to android.webkit.
package com.tencent.smtt.sdk;

/** Told about page events of a WebView; the app overrides what it needs. */
public class WebViewClient {

    public void onPageFinished(WebView view, String url) {
    }
}
