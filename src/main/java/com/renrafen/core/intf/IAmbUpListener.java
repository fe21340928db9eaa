/*
 * Callback handed the updated configuration content as a stream.
 */
package com.renrafen.core.intf;

import java.io.InputStream;

/**
 * 说明：
 * 配置更新后的回调,收到回调后使用新的配置重新生成业务对象如：Map,List等
 */
public interface IAmbUpListener {

	void reload(InputStream inputStream);
	
}
