/*
 * Looks up the znode name a configuration file is watched under, from the relationinfo list of
 * entries with path, m_id and dist_path. addListener in ZkClientMonitorAndLoader calls it before
 * registering a watch, and an empty result means no entry matched this machine.
 */
package com.renrafen.core;

import com.renrafen.monitor.ZkClientMonitorAndLoader;
import com.renrafen.util.CacheMapManager;
import com.renrafen.util.JsonToList;
import com.renrafen.util.SysConfig;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取文件更新后在zk上的路径
 */
public final class GetRelationZnode {

	private static final Logger LOG = LoggerFactory.getLogger(GetRelationZnode.class);

	/**
	 * Assigned only when SysConfig reports remote mode; getZkNodeName reads through it only when
	 * relationinfo is not cached yet.
	 */
	private static ZkClientMonitorAndLoader loader = null;
	
	static {
		if(SysConfig.isRemoteMode()) {
			loader = ZkClientMonitorAndLoader.getInstance(SysConfig.APP_ZKADDRESS);
		}
	}
	
	private GetRelationZnode(){}
	
	public static String getZkNodeName(String fileName){
		String returnDistPath = "";
		String json = "";
		if("relationinfo".equals(fileName)){
			return fileName;
		}else{
			// The relationinfo JSON is fetched once from the config path and then served from the
			// cache, so later changes to that node are not seen here unless the cache entry is
			// replaced or removed.
			if(CacheMapManager.getCache("relationinfo") == null){
				json = loader.getRemoteConfByIns(PathCreator.getConfigPath()+"relationinfo");
				CacheMapManager.addCache("relationinfo", json);
			}else{
				json = String.valueOf(CacheMapManager.getCache("relationinfo"));
			}
			
			//获取需要监控的路径
			List<Map<String,Object>> ls = JsonToList.jsonTolistKeyMaps(json);
			
			// Every entry is checked and a later match overwrites an earlier one, so entry order
			// decides: a 0000 entry followed by an own-machine entry for the same path yields the
			// own-machine dist_path, and the reverse order yields the 0000 one.
			for(int i=0;i<ls.size();i++){
				Map<String, Object> rMap = ls.get(i);
				//0000相当于全集,能适应所有机器
				if("0000".equals(rMap.get("m_id").toString())){
					if(rMap.get("path").toString().equals(fileName)){
						returnDistPath=rMap.get("dist_path").toString();
					}
				}
				//即判断当前的机器
				if(rMap.get("m_id").toString().equals(SysConfig.APP_MID)){
					if(rMap.get("path").toString().equals(fileName)){
						returnDistPath=rMap.get("dist_path").toString();
					}
				}
			}
		}
		LOG.debug("config=[{}], dist_path=[{}]", fileName, returnDistPath);
		return returnDistPath;
	}
	
}
