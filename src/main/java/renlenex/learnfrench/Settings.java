/*
 * Keeps named string settings in an in-memory map filled from SharedPreferences when constructed;
 * getSetting and setSetting touch only the map, and nothing is stored until saveSettings writes
 * every entry back.
 */
package renlenex.learnfrench;

import android.content.SharedPreferences;

import java.util.HashMap;

public class Settings {
	HashMap <String, String> mSettings;
	SharedPreferences mPreferences;

	public Settings(SharedPreferences pref, String [] settings) {
		mPreferences = pref;
		loadSettings(settings);
	}
	
	public void setSetting(String setting, String value) {
		mSettings.put(setting, value);
	}

	public String getSetting(String setting) {
		return mSettings.get(setting);
	}

	public void loadSettings(String[] settings) {
		mSettings = new HashMap <String, String> ();
		for (String setting : settings) {
			// A key never saved loads as an empty string, not null.
			mSettings.put(setting, mPreferences.getString(setting, ""));
		}		
	}
	
	public void saveSettings() {
		SharedPreferences.Editor editor = mPreferences.edit();
		for (String setting : mSettings.keySet()) {
			editor.putString(setting, mSettings.get(setting));
		}
		// commit writes synchronously before returning.
		editor.commit();
	}
	
}
