package com.renrafen.core.intf;

import java.util.List;
import java.util.Map;

/**
 * DbFiles层的功能接口
 */
public interface IGetDbFilesValue {
	
	/**
	 * The element type of the returned array is fixed by clazz, and failures are thrown to the
	 * caller.
	 */
	public <T extends Object> T[] getDBConfig(final String tableName, final Class<T> clazz, IDbCommander<T> commander) throws Exception;
	
	/**
	 * sql配置文件Json转为Json字符串
	 * @param keyString
	 */
	String getDBFileByJson(final String keyString);
	
	/**
	 * 获取sql配置的值
	 * @param keyString
	 */
	List<Map<String, Object>> getDBFileByList(final String keyString);
	
	void setFieldMap(Map<String, String> fieldMap);
	
}
