/*
 * Fetches the URL passed first to execute on a background thread with HttpHelper.httpRunGet and
 * hands back what that call returns.
 */
package com.garnolia.bindoo;

import android.os.AsyncTask;

public class HttpGetTask extends AsyncTask<String, Void, String> {
	@Override
	protected String doInBackground(String... urls) {
		return new HttpHelper().httpRunGet(urls[0]);
	}
}
