/*
 * Checks for a newer release. In the background it fetches the text at pref_update_url, or at the
 * str_update_url resource when that preference is unset. On the UI thread it compares the text
 * with the installed version. If the text is greater, it shows a dialog whose Update button opens
 * the app's market page.
 */
package com.garnolia.bindoo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

public class UpdateCheckTask extends AsyncTask<Void, Void, String> {
	private final Context context;
	private final int installedVersion;

	public UpdateCheckTask(Context context, int installedVersion) {
		this.context = context;
		this.installedVersion = installedVersion;
	}

	@Override
	protected String doInBackground(Void... params) {
		return new HttpHelper().httpRunGet(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_update_url", context.getString(R.string.str_update_url)));
	}

	@Override
	protected void onPostExecute(String latest) {
		// A null reply, or one that is not a whole number, throws, and the catch ends the check
		// with no dialog. For example, with installed version 2, a reply of "3\n" trims to 3 and
		// shows the dialog, while "2" returns.
		try {
			if (Integer.parseInt(latest.trim()) <= installedVersion) return;
		} catch (Exception e) {
			return;
		}
		new AlertDialog.Builder(context).setMessage("A new version is available.").setPositiveButton("Update", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The market URI uses the running package's own id, so builds with another package
				// name open their own page.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
			}
		}).show();
	}
}
