/*
 * Serves configuration files as an InputStream or as Properties, from the classpath in local mode
 * or from ZooKeeper in remote mode. The remote path runs through getStringConfig, which maps the
 * file name to its ZK node. It fetches fresh data when the loader reports that node updated, and
 * otherwise reads the cache keyed by basePath plus the node name. A lazily built singleton shares
 * the static loader, which is set once in remote mode. Failures are logged and yield a null stream
 * or empty Properties rather than an exception.
 */
package com.renrafen.core;

import com.renrafen.core.intf.IGetFilesPathValue;
import com.renrafen.monitor.ZkClientMonitorAndLoader;
import com.renrafen.util.CacheMapManager;
import com.renrafen.util.PropertyLoadUtil;
import com.renrafen.util.SysConfig;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @ClassName: GetFilesPathValue 
 * @Description: 获取配置文件键值对接口，支持本地及远程
 */
public final class GetFilesPathValue implements IGetFilesPathValue {

	private static final Logger LOG = LoggerFactory.getLogger(GetFilesPathValue.class);

	private static ZkClientMonitorAndLoader loader = null;
	private String basePath = PathCreator.getConfigPath();
	static {
		// App初始化的时候,启动zk线程
		if (SysConfig.isRemoteMode()) {
			loader = ZkClientMonitorAndLoader.getInstance(SysConfig.APP_ZKADDRESS);
		}
	}

	/**
	 * volatile makes the double-checked locking in getInstance publish a complete instance.
	 */
	private static volatile GetFilesPathValue _instance = null;

	// 将实例化过程,声明为私有,防止外部调用
	private GetFilesPathValue() {

	}

	/**
	 * 
	 * @Title: getInstance 
	 * @Description: 获取单例对象 
	 * @return GetFilesPathValue
	 */
	public static GetFilesPathValue getInstance() {
		// 此处需要二次判断，只在首次创建实例时加锁。
		if (_instance == null) {
			synchronized (GetFilesPathValue.class) {
				if (_instance == null) {
					_instance = new GetFilesPathValue();
				}
			}
		}

		return _instance;
	}

	// 对外提供接口：根据配置文件路径获取配置文件数据，不传编码，默认为utf-8
	public InputStream getInputStreamConfig(String path) {
		return getInputStreamConfig(path,"utf-8");
	}
	// 对外提供接口：根据配置文件路径获取配置文件数据，传编码
	public InputStream getInputStreamConfig(String path,String encoding) {
		InputStream is= null;
		// A null or empty encoding falls back to utf-8; the remote branch uses it to turn the
		// config text into bytes.
		if (StringUtils.isEmpty(encoding)) {
			encoding = "utf-8";
		}
		try {
			if (!SysConfig.isRemoteMode()) {
				LOG.info("getInputStreamConfig()本地模式，不连接ZK,直接本地获取配置信息开始");
				// Yields null when the resource is missing from the classpath.
				is= Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
				LOG.info("getInputStreamConfig()本地模式，不连接ZK,直接本地获取配置信息结束");
			} else {
				LOG.info("getInputStreamConfig()生产模式,连接ZK,获取配置文件信息开始");
				String configData= getStringConfig(path);
				is= new ByteArrayInputStream(configData.getBytes(encoding));
				LOG.info("getInputStreamConfig()生产研发模式,连接ZK,获取配置文件信息结束");
			}
		} catch (Exception e) {
			LOG.error("对外接口getInputStreamConfig根据配置文件路径获取配置文件数据失败",e);
		}

		return is;
	}
	
	// 对外提供接口：根据配置文件路径获取配置文件数据，不传编码，默认为utf-8
	public Properties getPropertiesConfig(String path){
		return getPropertiesConfig(path,"utf-8");
	}
	// 对外提供接口：根据配置文件路径获取配置文件数据，传编码
	public Properties getPropertiesConfig(String path,String encoding) {
		Properties properties = new Properties();
		// The leading slash resolves path from the classpath root; in local mode a missing
		// resource leaves the Properties empty.
		URL resource = getClass().getResource("/" + path);
		if (StringUtils.isEmpty(encoding)) {
			encoding = "utf-8";
		}
		try {
			if (!SysConfig.isRemoteMode()) {
				if (resource != null) {
					// 注意：在Windows下面，getPath方法会自动将路径上的空格转换为%20,必须使用URLDecoder.decode方法装饰以下。
					InputStreamReader fr = new InputStreamReader(new FileInputStream(URLDecoder.decode(resource.getFile(),"utf-8")), encoding);
					try {
						properties = PropertyLoadUtil.getPropertiesByPro(fr);
					} finally {
						fr.close();
					}
					LOG.info("getPropertiesConfig()本地研发模式,不连接ZK,直接本地获取配置信息" + resource);
				}
				
			} else {
				LOG.info("getPropertiesConfig()生产研发模式,连接ZK,获取配置文件信息开始");
				String configData = getStringConfig(path);
				InputStream ins= new ByteArrayInputStream(configData.getBytes(encoding));
				// The bytes are decoded with the same encoding they were encoded with, so
				// non-ASCII values survive the round trip.
				properties.load(new InputStreamReader(ins, encoding));
				ins.close();
				LOG.info("getPropertiesFileByPro()生产研发模式,连接ZK,获取配置文件信息结束");
			}			
		} catch (Exception e) {
			LOG.error("对外接口getPropertiesConfig根据配置文件路径获取配置文件数据失败",e);
		}
		return properties;
	}
	
	
	protected String getStringConfig(String path) throws Exception{
	    // Remote lookups use the mapped node name, both for the update check and for the cache
	    // key.
	    String distPath = GetRelationZnode.getZkNodeName(path);
	    String ZKData;
		// 判断生产配置信息是否有更新，有更新则连接ZK，没更新则返回缓存数据
	    if(loader.isConfigUpdated(distPath)){
			LOG.info("生产模式,连接ZK获取配置信息");
			ZKData = loader.getRemoteConfByIns(basePath + distPath);//获取远程配置信息
			//把获取到的最新配置放入缓存中
			CacheMapManager.addCache(basePath + distPath, ZKData);
		}else{
			LOG.info("生产模式,返回缓存数据");
			ZKData= String.valueOf(CacheMapManager.getCache(basePath + distPath));
		}

		return ZKData;	
	}
	
	
	// 对外提供接口：按系统配置的message.key路径及编码获取配置文件数据
	public InputStream getInputStreamConfig() {
		String path = SysConfig.MESSAGE_KEY;
		String encoding = SysConfig.MESSAGE_ENCODING;
		// This check runs before the try, so a missing message.key throws IllegalArgumentException
		// to the caller instead of returning null.
		Validate.notNull(path, "message.key can't be null");
		InputStream is= null;
		if (StringUtils.isEmpty(encoding)) {
			encoding = "utf-8";
		}
		try {
			if (!SysConfig.isRemoteMode()) {
				LOG.info("getInputStreamConfig()本地模式，不连接ZK,直接本地获取配置信息开始");
				is= Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
				LOG.info("getInputStreamConfig()本地模式，不连接ZK,直接本地获取配置信息结束");
			} else {
				LOG.info("getInputStreamConfig()生产模式,连接ZK,获取配置文件信息开始");
				// getInstance() here returns this same singleton, since the constructor is
				// private.
				String configData= getInstance().getStringConfig(path);
				is= new ByteArrayInputStream(configData.getBytes(encoding));
				LOG.info("getInputStreamConfig()生产研发模式,连接ZK,获取配置文件信息结束");
			}
		} catch (Exception e) {
			LOG.error("对外接口getInputStreamConfig根据配置文件路径获取配置文件数据失败",e);
		}
		return is;
	}
}
