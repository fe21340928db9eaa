/*
 * Holds the process-wide ZooKeeper client and builds configuration reads, change watches and
 * ephemeral registration nodes on it. addListener resolves a file's znode through
 * GetRelationZnode, wraps the callback in an IZkDataListenerAdapter and registers it permanently.
 * Two maps remember each listener's watched path and adapter so removeListener and
 * removeAllListener can detach them. Reads use the client's cached data and return an empty string
 * instead of throwing. getInstance must run first, since the constructor is what sets the static
 * client.
 */
package com.renrafen.monitor;

import com.ai.aif.csf.zookeeper.client.curator.CuratorZkClient;
import com.ai.aif.csf.zookeeper.client.curator.Passport;
import com.ai.aif.csf.zookeeper.client.instance.ZkClientHolder;
import com.renrafen.core.GetRelationZnode;
import com.renrafen.core.PathCreator;
import com.renrafen.core.intf.IAmbUpListener;
import com.renrafen.util.SysConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZkClientMonitorAndLoader implements RemoteConfLoader, ZkConfMonitor {

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile ZkClientMonitorAndLoader instance;

	private static final Logger LOG = LoggerFactory.getLogger(ZkClientMonitorAndLoader.class);

	/** 记录注册的监听器，便于注销 */
	private Map<IAmbUpListener, String> listenersRecord = new ConcurrentHashMap<IAmbUpListener, String>();
	/**
	 * 监听器与放入监听的IZkDataListenerAdapter的映射
	 */
	private Map<IAmbUpListener, IZkDataListenerAdapter> adaptersMapping = new ConcurrentHashMap<IAmbUpListener, IZkDataListenerAdapter>();
	/** ZOOKEEPER连接客户端 */
	private static CuratorZkClient client;

	private ZkClientMonitorAndLoader(String connectionString) {
		client = ZkClientHolder.getInstance(connectionString, new Passport("amber", "PASSWORD_PLACEHOLDER"));
	}

	/**
	 * 创建配置监控实例
	 */
	public static ZkClientMonitorAndLoader getInstance(String connectionString) {
		// Only the first call's connectionString is used; later calls return the existing instance
		// whatever address they pass.
		if (null == instance) {
			synchronized (ZkClientMonitorAndLoader.class) {
				if (null == instance)
					instance = new ZkClientMonitorAndLoader(connectionString);
			}
		}
		return instance;
	}

	/**
	 * 添加文件监控
	 * 
	 * @param basePath
	 * @param listener
	 * @param fileName
	 */
	public void addListener(String basePath, IAmbUpListener listener, String fileName) {
		LOG.info("添加监控, => {}", listener.getClass().getCanonicalName());
		// 获取当前机器配置变化的节点
		String distPath = GetRelationZnode.getZkNodeName(fileName);

		if (StringUtils.isEmpty(distPath)) {
			LOG.info("当前服务器没有监听配置, ==> {}", fileName);
			return;
		}
		// Stores the exact path registered below, which removeListener needs to detach the watch.
		listenersRecord.put(listener, basePath + distPath);
		IZkDataListenerAdapter listenerAdapter = null;
		// A listener added again keeps its first adapter and that adapter's distPath, while the
		// recorded path above is overwritten with the new one.
		if (adaptersMapping.containsKey(listener)) {
			// 此前已经注册过，找到已经进行监控的IZkDataListenerAdapter对象
			listenerAdapter = adaptersMapping.get(listener);
		} else {
			// 此前没有注册过，进行注册
			listenerAdapter = new IZkDataListenerAdapter(listener, distPath);
			//记录IZkDataListenerAdapter到需监听IAmbUpListener的映射
			adaptersMapping.put(listener, listenerAdapter);
		}

		// 注册监听（注册等同于数据初始化）
		if ("relationinfo".equals(fileName)) {
			// For relationinfo getZkNodeName returns the file name itself, so both branches
			// register basePath plus relationinfo.
			client.getDataAndRegisterForeverListener(basePath + fileName, listenerAdapter);
		} else {
			// 根据distpath 返回监控目录,只有对应的机器id里面的配置需要更新，所有监控的是机器ID里面的
			client.getDataAndRegisterForeverListener(basePath + distPath, listenerAdapter);
		}
	}

	/**
	 * 获取加载配置
	 * 
	 * @param path
	 */
	public String getRemoteConfByIns(String path) {
		String data = "";
		try {
			// Any exception from the client read or the decoding is logged and leaves data empty.
			data = new String(client.getCachedData(path), "utf-8");
		} catch (Exception ex) {
			LOG.error("读取配置失败", ex);
		}

		LOG.debug("ZkClientMonitorAndLoader.getRemoteConfByIns called, data = {}", data);

		// Drops the first LEFT_TRIM_SIZE characters, and content no longer than that becomes
		// empty; with a trim size of 4, abcdXYZ gives XYZ and abcd gives an empty string.
		if (StringUtils.isNotEmpty(data) && data.length() > SysConfig.LEFT_TRIM_SIZE) {
			data = data.substring(SysConfig.LEFT_TRIM_SIZE, data.length());
		} else {
			data = "";
		}

		return data;
	}

	/**
	 * 获取指定节点数据
	 * 
	 * @param path
	 */
	public String getSelectedmachData(String path) {
		// Unlike getRemoteConfByIns, returns the full decoded content without trimming; failures
		// yield an empty string.
		String data = "";
		try {
			data = new String(client.getCachedData(path), "utf-8");
		} catch (Exception ex) {
			LOG.error("读取配置失败", ex);
		}

		LOG.debug("ZkClientMonitorAndLoader.getSelectedmachData called, data = {}", data);

		return data;
	}

	/**
	 * 判断当前配置节点是否需要更新
	 * 
	 * @param distPath
	 */
	public boolean isConfigUpdated(String distPath) {
		// A missing or empty selectedmachine node counts as targeting every machine; otherwise the
		// node holds machine IDs separated by semicolons. For m1;m2 with APP_MID m2 the result is
		// true, for m1; it is false, and any exception gives false.
		try {
			// 判断当前节点是不是包含在对应的总机器节点里面(selectedmachine)
			String selectedMachine = PathCreator.getConfigPath() + distPath + "/" + "selectedmachine";
			// 要不存在这个总节点 直接返回TRUE
			if (!client.isPathExist(selectedMachine)) {
				return true;
			}
			// 获取节点对应的机器列表
			String data = new String(client.getCachedData(selectedMachine), "utf-8");
			// 要不存在这个配置 直接返回TRUE
			if (StringUtils.isEmpty(data)) {
				return true;
			}
			String[] machines = data.split(";");
			for (String machine : machines) {
				if (StringUtils.isNotEmpty(machine) && machine.equals(SysConfig.APP_MID)) {
					return true;
				}
			}
			return false;
		} catch (Exception ex) {
			LOG.error("判断节点是否需要更新失败", ex);
		}
		return false;
	}

	/**
	 * 移除一个监听器
	 * 
	 * @param listener
	 */
	public void removeListener(IAmbUpListener listener) {
		// Detaches the adapter from the path recorded by addListener, then drops both map entries;
		// an unknown listener is only logged.
		if (listenersRecord.containsKey(listener)) {
			client.removeDataListener(listenersRecord.get(listener), adaptersMapping.get(listener));
			listenersRecord.remove(listener);
			adaptersMapping.remove(listener);
		} else {
			LOG.error("在注册的监听中未找到该监听事件!");
		}
		listenersRecord.remove(listener);
	}

	public void removeAllListener() {
		// ConcurrentHashMap iterators do not throw on concurrent changes, and both maps are
		// cleared only after every watch has been detached.
		Iterator<Map.Entry<IAmbUpListener, IZkDataListenerAdapter>> it = adaptersMapping.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<IAmbUpListener, IZkDataListenerAdapter> entry = it.next();
			IZkDataListenerAdapter listenerAdapter = entry.getValue();
			String distPath = listenerAdapter.getDistPath();

			if (StringUtils.isEmpty(distPath)) {
				client.removeDataListener(listenersRecord.get(entry.getKey()), listenerAdapter);
			} else if ("relationinfo".equals(distPath)) {
				//虽然不对 relationinfo 进行注册机器动作,但是最终还是需要去掉其监控
				client.removeDataListener(listenersRecord.get(entry.getKey()), listenerAdapter);
			} else {
				// Deletes this machine's node under the config path before detaching; a failure
				// there is logged and the watch is still removed.
				try {
					//这里因是注销监听所以 去掉机器更新的相关动作
					String basePath = PathCreator.getConfigPath();
					String machinePath = basePath + distPath + "/" + SysConfig.APP_MID;
					if (client.isPathExist(machinePath)) {
						client.delete(machinePath);
						LOG.info(" ==> {} 注销注册监听成功，注销客户端成功", machinePath);
					}
				} catch (Exception e) {
					LOG.error("删除注册机器节点失败", e);
				}
				client.removeDataListener(listenersRecord.get(entry.getKey()), listenerAdapter);
			}
		}

		adaptersMapping.clear();
		listenersRecord.clear();
	}

	/**
	 * 注册一个机器节点，该节点是临时节点，在链接断开时，由server自动删除
	 * 
	 * @param path
	 *            机器节点的注册路径
	 * @param machineId
	 *            机器ID
	 * @param info
	 *            需要注册的数据
	 * @return 1成功，0失败
	 */
	public String addMachineInfo(String path, String machineId, String info) {
		String totalpath = "";
		try {
			totalpath = path + "/" + machineId;
			// An existing node, such as one left by an earlier session, is deleted first so the
			// new ephemeral node belongs to this client's session.
			if (client.isPathExist(totalpath)) {
				// 如果存在这个配置配置则先删除
				client.delete(totalpath);
			}
			// 注册这个机器，这个是临时节点，该配置只做服务器监控作用
			client.createEphemeral(totalpath, false, info.getBytes("utf-8"));
			return "1";
		} catch (Exception e) {
			LOG.error(totalpath + info + "在注册的机器信息失败!", e);
			return "0";
		}
	}

	/**
	 * 注册应用节点信息
	 * 
	 * @param ipAddress
	 * @return 1成功，0失败
	 */
	public String registerAppNode(String ipAddress) {

		Gson gson = new GsonBuilder().create();

		// Called outside the try, so a blank app, version or env throws IllegalArgumentException
		// instead of returning 0.
		String appNodePath = PathCreator.getAppNodePath();
		String registerPath = "";
		try {
			Map<String, String> appNodeMap = new HashMap<String, String>();
			appNodeMap.put("APP_ID", SysConfig.APP_NAME);
			appNodeMap.put("ENV_ID", SysConfig.APP_ENV);
			appNodeMap.put("IP_ADDRESS", ipAddress);
			// Produces a JSON object with APP_ID, ENV_ID and IP_ADDRESS keys, stored as UTF-8 data
			// under the appNode path followed by the IP address.
			String nodeJson = gson.toJson(appNodeMap);

			registerPath = appNodePath + PathCreator.PATH_CHAR + ipAddress;
			if (client.isPathExist(registerPath)) {
				// 如果存在这个配置配置则先删除
				client.delete(registerPath);
			}
			// 注册这个应用节点，这个是临时节点，该配置只做服务器监控作用
			client.createEphemeral(registerPath, false, nodeJson.getBytes("utf-8"));
			return "1";
		} catch (Exception e) {
			LOG.error("注册应用节点信息失败, " + "registerPath = " + registerPath, e);
		}
		return "0";
	}

}
