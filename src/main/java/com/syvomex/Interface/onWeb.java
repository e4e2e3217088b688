/*
 * Hooks that mirror WebView events (page start, page finish, progress and load error), plus
 * openApp, which receives the view and an intent string.
 */
package com.syvomex.Interface;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface onWeb {
    void onPageStarted(WebView view, String url, Bitmap favicon);
    void onPageFinished(WebView view,String url);
    void onProgressChanged(WebView view,int newProgress);
    void onReceivedError(WebView view,int errorCode,String description,String failing);
    void openApp(WebView view,String intent);
}
