package com.renrafen.monitor;

/**
 * zk 的配置加载,主要实现根据节点路径获取配置的值
 */
public interface RemoteConfLoader {

	/**
	 * 按路径获配置文件
	 * 
	 * @param path
	 */
	String getRemoteConfByIns(String path);

}
