/*
 * Decides where a link followed inside the popup web view goes. A link on the same host as the
 * main view's current page closes the popup and loads in the main view. Any other link stays in
 * the popup.
 */
package com.garnolia.bindoo;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

public class WebViewClientPopup extends WebViewClient {
	private final WebView main;
	private final PopupWindow popup;

	public WebViewClientPopup(WebView main, PopupWindow popup) {
		this.main = main;
		this.popup = popup;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String host = Uri.parse(url).getHost();
		// Both null checks are needed because a URL without a host, or a main view that has loaded
		// nothing yet, would fail the comparison; such links load in the popup.
		if (host != null && main.getUrl() != null && host.equals(Uri.parse(main.getUrl()).getHost())) {
			popup.dismiss();
			main.loadUrl(url);
		}
		else view.loadUrl(url);
		return true;
	}
}
