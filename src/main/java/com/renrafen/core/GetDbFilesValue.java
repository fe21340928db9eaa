/*
 * Reads database configuration tables kept as JSON in ZooKeeper, in remote mode only. Each lookup
 * goes through getStringConfig, which fetches from ZK when the loader reports the path updated and
 * otherwise serves the cached copy. getDBFileByJson returns the raw JSON and getDBFileByList turns
 * it into maps. getDBConfig maps each JSON object onto a new bean, renaming underscore columns to
 * camelCase unless fieldMap supplies a name; in local mode it defers to the caller's IDbCommander.
 */
package com.renrafen.core;

import com.renrafen.core.intf.IDbCommander;
import com.renrafen.core.intf.IGetDbFilesValue;
import com.renrafen.monitor.ZkClientMonitorAndLoader;
import com.renrafen.util.CacheMapManager;
import com.renrafen.util.JsonToList;
import com.renrafen.util.SysConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Array;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.commons.beanutils.converters.DateTimeConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/******************************************************************************
 * 功能描述： 获取资源配置文件DB数据
 ******************************************************************************/
public class GetDbFilesValue implements IGetDbFilesValue {
	private static final Logger LOG = LoggerFactory.getLogger(GetDbFilesValue.class);
	private static ZkClientMonitorAndLoader loader = null;
	static {
		// App初始化的时候,启动zk线程
		if (SysConfig.isRemoteMode()) {
			loader = ZkClientMonitorAndLoader.getInstance(SysConfig.APP_ZKADDRESS);
		}
	}

	// 构造器仅包内可见,外部通过getInstance获取实例
	GetDbFilesValue() {

	}

	/**
	 * Returns a fresh object on each call, so a fieldMap set on one instance does not apply to
	 * another.
	 */
	public static GetDbFilesValue getInstance() {
		return new GetDbFilesValue();
	}
	
	// 对外提供接口：根据数据库配置表获取数据库配置表数据，获取格式为JSON字符串
	public String getDBFileByJson(String path) {
		// Stays null in local mode or when the fetch fails, since errors are only logged.
		String dbJson = null;
		try {
			if (SysConfig.isRemoteMode()) {
				LOG.info("getDBFileByJson()生产研发模式,连接ZK,获取数据库配置表信息开始");
				dbJson = getStringConfig(path);
				LOG.info("getDBFileByJson()生产研发模式,连接ZK,获取数据库配置表信息结束");
			}
		} catch (Exception e) {
			LOG.error("对外接口getDBFileByJson根据数据库配置表获取数据库配置表数据失败",e);
		}
		return dbJson;
	}
	// 对外提供接口：根据数据库配置表获取数据库配置表数据，获取格式为Map
	public List<Map<String, Object>> getDBFileByList(String path){
		List<Map<String, Object>> ls = null;
		try {
			if (SysConfig.isRemoteMode()) {
				LOG.info("getDBFileByList()生产研发模式,连接ZK,获取数据库配置表信息开始");
				String ZKData = getStringConfig(path);
				ls = JsonToList.jsonTolistKeyMaps(ZKData);
				LOG.info("getDBFileByList()生产研发模式,连接ZK,获取数据库配置表信息结束");
			}
		} catch (Exception e) {
			LOG.error("对外接口 getDBFileByList 根据数据库配置表获取数据库配置表数据失败",e);
		}
		return ls;
	}
	
	/**
	 * Unlike the two methods above, failures here propagate to the caller.
	 */
	public <T> T [] getDBConfig(String tableName,Class<T> clazz, IDbCommander<T> commander) throws Exception {
		if (SysConfig.isRemoteMode()) {
			String jsonValue = getStringConfig(tableName);
			return this.getDBConfigByJson(jsonValue, clazz);
		} else {
			return commander.command();
		}
	}
	
	@SuppressWarnings({ "unchecked", "deprecation" })
	private <T> T [] getDBConfigByJson(String jsonValue, Class<T> clazz) throws Exception {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		DateTimeConverter dtConverter = new DateConverter(); 
		dtConverter.setPattern("yyyy-MM-dd HH:mm:ss");
		ConvertUtilsBean convertUtilsBean = 
				new ConvertUtilsBean();
		// Replaces the java.sql.Date converter with one that uses the same pattern as Gson, so
		// date strings in the JSON can populate java.sql.Date properties.
		convertUtilsBean.deregister(Date.class);
		convertUtilsBean.register(dtConverter, 
				Date.class);       
		BeanUtilsBean beanUtilsBean = new BeanUtilsBean(convertUtilsBean);

		// Gson reads each JSON object as a map; a JSON null gives a null list and thus an empty
		// array.
		List<Object> objList = gson.fromJson(jsonValue, new TypeToken<List<Object>>(){}.getType());
		int size = objList == null ? 0 : objList.size();
		T [] result = (T[])Array.newInstance(clazz, size);
		
		if (objList != null && !objList.isEmpty()) {
			int index = 0;
			for (Object item : objList) {
				Map<String, Object> valueMap = clonePopulateMap((Map<String, Object>)item);
				// Each element must be a JSON object, and clazz needs a public no-arg constructor.
				T newItem = clazz.newInstance();
				beanUtilsBean.populate(newItem, valueMap);
				result[index] = newItem;
				index ++;
			}
		}
		return result;
	}

	
	/**
	 * 复制数据，并将字段名转换为属性名，供populate使用
	 * @param source
	 * @return
	 */
	private Map<String, Object> clonePopulateMap(Map<String, Object> source) {
		Map<String, Object> dest = new HashMap<String, Object>();
		Iterator<?> it=source.entrySet().iterator();
		while(it.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
			String key = entry.getKey();
			Object val = entry.getValue();
			String newKey = getMappedField(key);
			// If two keys map to the same property, the later one in iteration order wins.
			dest.put(newKey, val);
		}
		return dest;
	}

	
	/**
	 *  下划线格式字符串转换为驼峰格式字符串
	 * 
	 * @param name
	 * @param firstUpperCase
	 * @return
	 */
	private static String getCamelCaseString(String name, boolean firstUpperCase) {
		StringBuilder sb = new StringBuilder();
		boolean nextUpperCase = firstUpperCase;
		// Uppercasing first means letter case comes only from underscores: "USER_NAME" yields u,
		// s, e, r, then the underscore forces "N", then "ame", giving "userName".
		name = name.toUpperCase();
		for (int i = 0; i < name.length(); i++) {
			if (name.charAt(i) == '_') {
				nextUpperCase = true;
			} else if (nextUpperCase) {
				sb.append(String.valueOf(name.charAt(i)).toUpperCase());
				nextUpperCase = false;
			} else {
				sb.append(String.valueOf(name.charAt(i)).toLowerCase());
			}
		}
		return sb.toString();
	}
	
	private Map<String,String> fieldMap;

	public void setFieldMap(Map<String, String> fieldMap) {
		this.fieldMap = fieldMap;
	}
	
	private String getMappedField(String fieldName) {
		/** 表字段中包含下划线,自动转换为 驼峰命名法 */
		if ( fieldMap != null && fieldMap.containsKey(fieldName) ) {
			return fieldMap.get(fieldName);
		}
		return getCamelCaseString(fieldName, false);
	}
	
	private static String getStringConfig(String path) throws Exception{
		// The table name is used as the node path as given, without GetRelationZnode mapping; the
		// cache key is basePath plus that path.
		String basePath = PathCreator.getConfigPath();
		String ZKData;
		// 判断生产配置信息是否有更新，有更新则连接ZK，没更新则返回缓存数据
		if(loader.isConfigUpdated(path)){
			LOG.info("生产模式,连接ZK获取配置信息");
			ZKData= loader.getRemoteConfByIns(basePath + path);//获取远程配置信息
			//把获取到的最新配置放入缓存中
			CacheMapManager.addCache(basePath + path, ZKData);
		}else{
			LOG.info("生产模式,返回缓存数据");
			// With nothing cached this yields the text "null", which Gson parses to null and
			// getDBConfig turns into an empty array.
			ZKData= String.valueOf(CacheMapManager.getCache(basePath + path));
		}

		return ZKData;	
	}
	
}
