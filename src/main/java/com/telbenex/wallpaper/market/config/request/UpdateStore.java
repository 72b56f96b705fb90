/*
 * Persists update results in two places. The payload goes to a per-name file under the app data
 * directory. A JSON object in LauncherSettings maps each PREF_NAMES entry to its "ver" and "path".
 * saveUpdate writes the file, then merges both keys into that entry via writeEntry; getVersion and
 * getPath read them back and return "" when a key is absent or the JSON does not parse. Every
 * index goes straight into PREF_NAMES, so it must be 0 or 1.
 */
package com.telbenex.wallpaper.market.config.request;

import android.text.TextUtils;

import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.MainApplication;
import com.telbenex.wallpaper.market.userbehavior.AppUtils;
import com.telbenex.wallpaper.market.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateStore {
	
	private static UpdateStore instance;
	
	public static UpdateStore getInstance() {
		if (instance == null) {
			instance = new UpdateStore();
		}
		
		return instance;
	}

	public void saveUpdate(int index, String version, String entity) {
		String path = getFilePath(index);
		
		// An empty entity leaves any earlier file in place, yet the version and path are still
		// recorded below.
		if(!TextUtils.isEmpty(entity)) {
			try {
				FileUtils.writeStreamToFile(new ByteArrayInputStream(entity.getBytes("UTF-8")), new File(path));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		Map<String, String> item = new HashMap<String, String>();
		item.put("ver", version);
		item.put("path", path);
		
		writeEntry(index, item);
	}

	public String getVersion(int index) {
		String json = readJson();
		JSONTokener tokener = new JSONTokener(json);
		
		String value = "";
		try {
			JSONObject jobject = (JSONObject) tokener.nextValue();
			if(jobject.isNull(UpdateTask.PREF_NAMES[index])) {
				value = "";
			} else {
				JSONObject item = jobject.getJSONObject(UpdateTask.PREF_NAMES[index]);
				if(item.isNull("ver")) {
					value = "";
				} else {
					value = item.getString("ver");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			value = "";
		} finally {
			// The finally block returns value, so a JSONException yields "" rather than
			// propagating.
			return value;
		}
	}

	public String getPath(int index) {
		String json = readJson();
		JSONTokener tokener = new JSONTokener(json);
		
		String value = "";
		try {
			JSONObject jobject = (JSONObject) tokener.nextValue();
			if(jobject.isNull(UpdateTask.PREF_NAMES[index])) {
				value = "";
			} else {
				JSONObject item = jobject.getJSONObject(UpdateTask.PREF_NAMES[index]);
				if(item.isNull("path")) {
					value = "";
				} else {
					value = item.getString("path");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			value = "";
		} finally {
			return value;
		}
	}

	public String getFilePath(int index) {
		// For index 1 this gives the data dir followed by update/wp_preferences/, and the returned
		// file is that directory plus wp_preferences.dat. The directory is created on demand, so
		// even a read-only caller creates it.
		String dir = AppUtils.getDataDir(MainApplication.getAppContext()) + String.format("update%s%s%s", File.separator, UpdateTask.PREF_NAMES[index], File.separator);
		
		File file = new File(dir);
		if(!file.exists()) {
			file.mkdirs();
		}
		
		return dir + UpdateTask.PREF_NAMES[index] + ".dat";
	}
	
	private void writeEntry(int index, Map<String, String> kvs) {
		String json = readJson();
		JSONTokener tokener = new JSONTokener(json);
		
		try {
			JSONObject jobject = (JSONObject) tokener.nextValue();
			// A missing entry is created empty; keys not in kvs stay untouched, so the entry is
			// merged rather than replaced.
			if(jobject.isNull(UpdateTask.PREF_NAMES[index])) {
				jobject.put(UpdateTask.PREF_NAMES[index], new JSONObject());
			}
			JSONObject item = jobject.getJSONObject(UpdateTask.PREF_NAMES[index]);
			for (String key : kvs.keySet()) {
				item.put(key, kvs.get(key));
			}
			
			writeJson(jobject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String readJson() {
		// The whole map is stored as one JSON string, so each write re-reads and rewrites all
		// entries.
		return LauncherSettings.getInstance().getUpdateVersionInfo();
	}
	
	private void writeJson(String value) {
		LauncherSettings.getInstance().setUpdateVersionInfo(value);
	}
}
