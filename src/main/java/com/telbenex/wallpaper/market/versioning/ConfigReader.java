/*
 * Parses an already downloaded config file and can reset its data.
 */
package com.telbenex.wallpaper.market.versioning;

/**
 * {@link ConfigReader}是配置数据的解析器
 */
public interface ConfigReader {
	
	boolean isEnabled();
	
	/**
	 * 读取本地的已经存在的配置文件并解析
	 */
	boolean readConfig(String cfgFilePath);
	
	/**
	 * 重置配置项数据
	 */
	void reset();
}
