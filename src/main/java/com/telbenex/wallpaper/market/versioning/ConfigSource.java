/*
 * Config source that both loads and reads, identified by a type number.
 */
package com.telbenex.wallpaper.market.versioning;

/**
 * {@link ConfigSource}是配置数据的源地址
 */
public interface ConfigSource extends ConfigReader, ConfigLoader {
	
	int getSourceType();
}
