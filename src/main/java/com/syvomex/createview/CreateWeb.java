/*
 * Creates a WebView that loads the given URL with JavaScript, DOM storage, wide viewport and pinch
 * zoom enabled, and hands page events to an onWeb callback. Two nested client classes forward page
 * start, finish, error and progress events and non-web links to onweb, and get returns the view
 * for the caller to place in a layout.
 */
package com.syvomex.createview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.syvomex.Interface.onWeb;

//创建web界面
public class CreateWeb {
	
	WebView webView;
	
	public CreateWeb(Context context,String url,final onWeb onweb) {
		
		webView = new WebView(context);
		
		
		//设置组建在附着布局的参数
		new CreateView().setLayoutParams(context, webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0, new int[]{0, 10, 10, 10});
        
		WebSettings settings = webView.getSettings();

		//设置webView可以加载JavaScript,方便在网页中执行一些操作。
        settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //使得加载网页在本WebView中加载。
        webView.setWebViewClient(new WebViewClient());
		settings.setDomStorageEnabled(true);


		//缩放与焦点设置
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
		webView.setFocusable(true);
      	webView.setFocusableInTouchMode(true);
      	webView.requestFocus(View.FOCUS_DOWN);
  

		//加载页面
		webView.setWebViewClient(new ForwardingWebViewClient(onweb));
		
		// The forwarding WebViewClient set just before replaces the plain one installed earlier,
		// since a WebView keeps a single client; this chrome client reports load progress.
		webView.setWebChromeClient(new ForwardingWebChromeClient(onweb));
		
		//长按时让WebView重新获取焦点
		webView.setOnLongClickListener(new WebViewLongClickListener());
		
		// Loading starts inside the constructor, and both clients call onweb without a null check,
		// so onweb must be non-null.
		webView.loadUrl(url);
				
	}
	
	public WebView get() {
		return this.webView;
	}
	
	 class WebViewLongClickListener implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View view) {
			CreateWeb.this.webView.requestFocus();
			// Returning false leaves the long press unconsumed, so the WebView's own long-press
			// handling still runs after focus is restored.
			return false;
		}
	 }
	
	 class ForwardingWebViewClient extends WebViewClient {

		private final onWeb onweb;

		ForwardingWebViewClient(onWeb onweb) {
			this.onweb = onweb;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;

			// Schemes other than http/https go to onweb.openApp. Returning true stops the WebView
			// from trying to load them itself; http/https return false, so it loads them once.
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				onweb.openApp(view, url);
			} else {
				result = false;
			}
			return result;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			onweb.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			onweb.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			onweb.onPageFinished(view, url);
		}
	}
	
	
	class ForwardingWebChromeClient extends WebChromeClient {

		private final onWeb onweb;
		ForwardingWebChromeClient(onWeb onweb) {
			this.onweb = onweb;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			onweb.onProgressChanged(view, newProgress);
		}

	}

}
