/*
 * Reads a tag-bar config JSON file and copies three optional values into LauncherSettings: whether
 * star scores show, the tag order, and the default tag index. load and readConfig share
 * parseConfig, which fails only on an empty path, an empty file or invalid JSON. load also reports
 * source type 1 and the outcome to the callback.
 */
package com.telbenex.wallpaper.market.tagconfig;

import android.text.TextUtils;

import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.versioning.ConfigSource;
import com.telbenex.wallpaper.market.versioning.ResultCallback;
import com.telbenex.wallpaper.market.util.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * tag栏配置加载器
 */
public class TagConfigLoader implements ConfigSource {

	@Override
	public int getSourceType() {
		return 1;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void load(String cfgFilePath, ResultCallback cb) {
		boolean success = parseConfig(cfgFilePath);

		if (cb != null) {
			cb.onResult(getSourceType(), success);
		}
	}

	@Override
	public boolean readConfig(String cfgFilePath) {
		return parseConfig(cfgFilePath);
	}

	@Override
	public void reset() {

	}

	private boolean parseConfig(String cfgFilePath) {
		boolean success = false;

		if (TextUtils.isEmpty(cfgFilePath)) {
			return success;
		}

		String fileContent = DeviceUtils.readFileText(cfgFilePath);
		if (fileContent == null || fileContent.length() == 0) {
			return success;
		}

		JSONObject json = null;
		try {
			json = new JSONObject(fileContent);
		} catch (JSONException e) {
			return success;
		}

		applyStarsScore(json);
		applyTagOrder(json);
		applyDefaultTag(json);
		// Success means the JSON parsed, not that any key was found; each apply method ignores a
		// missing or mistyped key on its own.
		success = true;

		return success;
	}

	/**
	 * 从json中解析出默认显示的tag
	 */
	void applyDefaultTag(final JSONObject json) {
		try {
			int defaultTagIndex = json.getInt("default_tag");
			// The index is stored as is; nothing here checks it against the length of the tag
			// order.
			LauncherSettings.getInstance().setDefaultTag(defaultTagIndex);
		} catch (Exception ex) {
		}
	}

	/**
	 * 从json中解析出stars score show
	 */
	void applyStarsScore(final JSONObject json) {
		try {
			boolean starsScoreShow = json.getBoolean("stars_score_show");
			LauncherSettings.getInstance().setStarsScoreShow(starsScoreShow);
		} catch (Exception ex) {
		}
	}

	/**
	 * 从json中解析出tag栏的排列顺序
	 */
	void applyTagOrder(final JSONObject json) {
		try {
			JSONArray jsonArray = json.getJSONArray("tag_order");
			// An empty array keeps the previous order; otherwise the array is saved as its JSON
			// text, e.g. ["a","b"].
			if (jsonArray.length() > 0) {
				LauncherSettings.getInstance().setTagOrder(jsonArray.toString());
			}
		} catch (Exception ex) {
		}
	}
}
