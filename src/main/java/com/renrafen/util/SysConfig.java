/*
 * Reads amber.properties from the classpath when the class is first initialised and exposes its
 * entries as constants. Fixed settings such as the buffer size, cache keys and encoding sit
 * alongside them. A missing key yields an empty string.
 */
package com.renrafen.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SysConfig {
	
	private static final Logger LOG = LoggerFactory.getLogger(SysConfig.class);
	private static Configuration config;
	
	static {
		// 加载配置文件
		try {
			// DIS_FILE is a compile-time constant, so it is usable here even though it is declared
			// further down. This block must stay above the config-based constants, because static
			// fields are initialised in textual order.
			config = new Configuration(SysConfig.DIS_FILE);
		} catch (Exception e) {
			LOG.error("SysConfig初始化异常",e);
		}
	}
	
	public static final String APP_NAME = config.getValue("app.name");
	public static final String APP_VERSION = config.getValue("app.version");
	public static final String APP_ENV = config.getValue("app.env");
	public static final String APP_ZKADDRESS = config.getValue("app.zkaddress");
	public static final String APP_REMOTE = config.getValue("app.remote");
	public static final String APP_MID = config.getValue("app.m_id");
	public static final String APP_CALLBACKPATH = config.getValue("app.callbackpath");
	
	public static final String MESSAGE_KEY = config.getValue("message.key");
	public static final String MESSAGE_ENCODING = config.getValue("message.encoding");
	
	//参数设置
	private static final String DIS_FILE = "amber.properties";
	public static final int BUFFER_SIZE = 2048;
	public static final int LEFT_TRIM_SIZE = 14;
	public static final String RELATION_INFO = "relationinfo";
	public static final String SELECTED_MACHINE = "selectedmachine";
	public static final String ENCODING_UTF8 = "utf-8";
	
	private SysConfig(){
	}
	
	public static boolean isRemoteMode(){
		// Only the exact string "1" turns remote mode on; any other value, including empty, gives
		// false.
		if ("1".equals(APP_REMOTE)) {
			return true;
		}else {
			return false;
		}
	}

}
