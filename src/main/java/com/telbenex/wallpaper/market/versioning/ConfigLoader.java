package com.telbenex.wallpaper.market.versioning;

/**
 * {@link ConfigLoader}是配置数据的加载器
 */
public interface ConfigLoader {

	/**
	 * 加载cfgFile指定的配置文件，结果通过cb返回
	 */
	void load(String cfgFile, ResultCallback cb);
}
