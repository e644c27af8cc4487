/*
 * Runs blocking HTTP POST and GET requests with the Apache client and returns the response body as
 * a string, or null when anything throws. Each call builds its own DefaultHttpClient and shuts its
 * connection manager down in finally, so no connection state carries over between calls and each
 * call blocks until the whole body is read.
 */
package com.garnolia.bindoo;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	public String httpRunPost(String  strUrl, List<NameValuePair> data){
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(strUrl);
		try {
			// A null data list sends the POST with no body; any exception, from encoding through
			// reading the entity, is printed and turned into null, so callers must check for null.
			if(data != null) httppost.setEntity(new UrlEncodedFormEntity(data));
			HttpResponse response = httpclient.execute(httppost);
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	public String httpRunGet(String  strUrl){
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(strUrl);
		try {
			HttpResponse response = httpclient.execute(httpget);
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
