/*
 * Declares file-layer lookups returning the configuration named by a key, either as a raw stream
 * or as Properties.
 */
package com.renrafen.core.intf;

import java.io.InputStream;
import java.util.Properties;

/**
 * Files层的功能接口以及获取配置值
 */
public interface IGetFilesPathValue extends IGetConfigValue {

	/**
	 * 通过读取config-config.xml中的路径,直接读取配置文件成为输入流,不专入Files层实现
	 * @param keyString
	 */
	InputStream getInputStreamConfig(String keyString);

	Properties getPropertiesConfig(String keyString);

}
