/*
 * Builds a WebView in code as the activity's only view and loads the requested address into it.
 */
package com.evdanix.video;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the web page given in the extra "qqUrl". */
public class VideoWebActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// With a plain WebViewClient set, link taps load inside this WebView and are not handed to
		// an outside browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("qqUrl"));
	}
}
