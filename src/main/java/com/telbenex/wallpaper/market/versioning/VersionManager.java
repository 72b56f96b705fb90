/*
 * Facade over VersionDatabase for version reads and writes, plus a lookup of bundled version
 * numbers. getVersionIndex loads the asset update_version, a JSON object mapping names to
 * integers, into a map on first use. It answers from that map, returning the number as a string or
 * null for an unknown name.
 */
package com.telbenex.wallpaper.market.versioning;

import com.telbenex.wallpaper.market.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class VersionManager extends CacheThreadRunner {
	
	private VersionDatabase database;
	
	private Map<String, Integer> versionIndex = new HashMap<String, Integer>();

	public VersionManager(VersionSaver saver) {
		database = new VersionDatabase(saver);
	}

	public long insertVersion(String name, String ver) {
		return database.insertVersion(name, ver);
	}

	public String getVersion(String name) {
		return database.getVersion(name);
	}

	public long updateVersion(String name, String ver) {
		return database.updateVersion(name, ver);
	}

	public VersionSchema getDatabase() {
		return database;
	}
	
	public String getVersionIndex(String name) {
		String index = null;
		
		try {
			// An empty map triggers another load, so a missing or empty asset is re-read on every
			// call.
			if(versionIndex.isEmpty()) {
				loadVersions();
			}
			
			if(versionIndex.containsKey(name)) {
				index = String.valueOf(versionIndex.get(name));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return index;
	}
	
	private void loadVersions() {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		
		try {
			is = MainApplication.getAppContext().getAssets().open("update_version");
			
			baos = new ByteArrayOutputStream();
			int value; 
			while((value = is.read()) != -1) {
				baos.write(value);
			}
			
			// The bytes are decoded with the platform default charset.
			String jsonString = new String(baos.toByteArray());
			JSONObject json = new JSONObject(jsonString);
			if(json != null) {
				Iterator<String> keys = json.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					// optInt gives 0 for a value that is not a number, so such names map to "0"
					// rather than being skipped.
					int ver = json.optInt(key);
					versionIndex.put(key, ver);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(baos != null) 
					baos.close();
				if(is != null) 
					is.close();
			} catch (IOException e) {
			}
		}
	}
}
