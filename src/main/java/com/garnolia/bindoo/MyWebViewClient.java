/*
 * Decides where a link followed in the main web view goes. An open popup is always closed first. A
 * YouTube link opens the YouTube app when the "youtube" preference is on. Every other URL loads in
 * the same view.
 */
package com.garnolia.bindoo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

public class MyWebViewClient extends WebViewClient {
	private final PopupWindow popup;

	public MyWebViewClient(PopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (popup.isShowing()) popup.dismiss();
		Context context = view.getContext();
		// String.valueOf turns a missing host into the text "null", so endsWith and equals never
		// run on null.
		String host = String.valueOf(Uri.parse(url).getHost());
		// The preference defaults to false, so YouTube links stay in the web view until the box is
		// ticked.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("youtube", false)
				&& (host.endsWith("youtube.com") || host.equals("youtu.be"))) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.google.android.youtube"));
		}
		else view.loadUrl(url);
		// Returning true means WebView does not load the URL itself, since either loadUrl or the
		// YouTube intent has already handled it.
		return true;
	}
}
