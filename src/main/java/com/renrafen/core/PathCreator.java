/*
 * Builds the ZooKeeper path prefixes for this application from the name, version and environment
 * copied from SysConfig when the class loads. Every getter starts from getBasePath, so each one
 * throws when any of the three is blank.
 */
package com.renrafen.core;

import com.renrafen.util.SysConfig;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PathCreator {

	private static final Logger LOG = LoggerFactory.getLogger(PathCreator.class);

	/**根路径*/
	public static final String BASE_PATH = "/amber/";
	/**项目配置路径*/
	private static final String CONFIG_PATH = "/config/";
	/**客户端与server的交换数据路径*/
	private static final String EXCHANGE_PATH = "/exchange";
	/**注册应用节点信息的路径*/
	private static final String APP_NODE_PATH = "/appNode";
	/**拼接符*/
	public static final String CONCAT_CHAR = "_";
	/**路径分隔符*/
	public static final String PATH_CHAR = "/";

	/**
	 * Read once at class initialisation, so a later reassignment of the SysConfig fields is not
	 * seen here.
	 */
	private static String app = SysConfig.APP_NAME;
	private static String version = SysConfig.APP_VERSION;
	private static String env = SysConfig.APP_ENV;

	private PathCreator() {
	}

	/**
	 * 获取应用根目录
	 */
	public static String getBasePath() {
		if (StringUtils.isBlank(app) || StringUtils.isBlank(version) || StringUtils.isBlank(env)) {
			throw new IllegalArgumentException("the config of app,version,env is missing,check your config files!");
		}

		// For app demo, version 1.0 and env dev this gives /amber/demo/1.0_dev; getConfigPath then
		// ends in /config/ with a trailing slash so callers append names directly, and
		// getAppNodePath yields /amber/demo/1.0_dev/exchange/appNode.
		return BASE_PATH + app + PATH_CHAR + version + CONCAT_CHAR + env;
	}

	/**
	 * 获取项目配置路径
	 */
	public static String getConfigPath() {
		return getBasePath() + CONFIG_PATH;
	}

	/**
	 * 获取交换数据路径
	 */
	public static String getExchangePath() {
		return getBasePath() + EXCHANGE_PATH;
	}

	/**
	 * 获取应用注册节点路径,不包含IP地址
	 */
	public static String getAppNodePath() {
		return getExchangePath() + APP_NODE_PATH;
	}

}
