package com.telbenex.wallpaper.market.versioning;

/**
 * {@link ResultCallback}用于接收配置加载的结果
 */
public interface ResultCallback {

	/**
	 * 配置加载完成时回调
	 * 
	 * @param verIndex
	 *            配置源的类型
	 * @param success
	 *            是否成功
	 */
	void onResult(int verIndex, boolean success);
}
