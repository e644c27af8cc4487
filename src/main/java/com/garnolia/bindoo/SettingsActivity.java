/*
 * Shows the preference screen from R.xml.preferences and keeps the window's fullscreen state in
 * step with the "fullscreen" checkbox while the screen is open. The stored value is applied before
 * the preferences load, and the listener applies each change immediately; MainActivity reads the
 * same key on resume. The "youtube" option is greyed out when its package has no launch intent.
 */
package com.garnolia.bindoo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class SettingsActivity extends PreferenceActivity{
	protected SharedPreferences sharedPref;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
		toggleFullScreen(sharedPref.getBoolean("fullscreen", false));
		addPreferencesFromResource(R.xml.preferences);

		//add handler listener for fullscreen preference
		CheckBoxPreference chkFullScreen = (CheckBoxPreference) getPreferenceManager().findPreference("fullscreen");
		chkFullScreen.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean returnValue = false;
						try	{
							// Returning true lets the checkbox store the new value; a failed cast
							// returns false and keeps the old one.
							toggleFullScreen((Boolean) newValue);
							returnValue = true;
						} 
						catch (Exception e)	{	}
						return returnValue;
					}
				}
				);

		CheckBoxPreference chkYoutube = (CheckBoxPreference) getPreferenceManager().findPreference("youtube");
		chkYoutube.setEnabled(isAppInstalled("com.google.android.youtube"));
	}

	private void toggleFullScreen(boolean pref){
		if(pref){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
	
	protected boolean isAppInstalled(String packageName) {
		// A package installed without a launcher activity also counts as not installed here.
		return getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}
}
