/*
 * Registers the running application with ZooKeeper-backed remote configuration. A static block
 * resolves the base config path and, in remote mode only, fetches the shared ZK loader that every
 * later step uses. initRemote scans the callback path for classes that carry AmberUpdate and
 * implement IAmbUpListener, and adds one fixed callback class. It then instantiates each class,
 * hands it to the loader as a listener for its annotated file, and writes a timestamped machine
 * record under that file's node. It finishes by registering the local IP as an application node.
 */
package com.renrafen.core;

import com.renrafen.anno.AmberUpdate;
import com.renrafen.bean.MachineBean;
import com.renrafen.core.intf.IAmbUpListener;
import com.renrafen.core.scan.IScan;
import com.renrafen.core.scan.PackageLoader;
import com.renrafen.monitor.ZkClientMonitorAndLoader;
import com.renrafen.util.IpUtil;
import com.renrafen.util.SysConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @ClassName: AmberListener
 * @Description: 配置监听，获取远程配置信息
 */
public final class AmberListener {

	private static final Logger LOG = LoggerFactory.getLogger(AmberListener.class);

	private static ZkClientMonitorAndLoader loader = null;
	private static String basePath = null;
	static {
		basePath = PathCreator.getConfigPath();
		// App初始化的时候,启动zk线程
		if (SysConfig.isRemoteMode()) {
			LOG.info("启动zk线程服务。" + SysConfig.APP_ZKADDRESS);
			//获取zk连接对象
			loader = ZkClientMonitorAndLoader.getInstance(SysConfig.APP_ZKADDRESS);
		}
	}

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile AmberListener instance = null;
	
	private AmberListener() {
	}

	/**
	 * 
	 * @Title: getInstance
	 * @Description: 获取单例对象 
	 * @return AmberListener
	 */
	public static AmberListener getInstance() {
		if (instance==null) {
			synchronized (AmberListener.class) {
				if (instance==null) {
					instance = new AmberListener();
				}
			}
		}
		return instance;
	}

	//注册监听的类 
	public void initRemote() {
		// In local mode nothing is scanned or registered; loader is only set in remote mode, so
		// the steps below depend on this check.
		if (SysConfig.isRemoteMode()) {
			Set<Class<?>> classes = getFileScan();
			addFileListener(classes);
			
			registerMachine();
		}
	}

	/**
	 * 
	 * @Title: removeAllListener
	 * @Description: 移除所有监听
	 */
	public void removeAllListener (){
		if (loader != null) {
			loader.removeAllListener();
		}
	}

	//扫描需要监听的class文件
	@SuppressWarnings("unchecked")
	private Set<Class<?>> getFileScan() {
		LOG.info("扫描需要监听额CLASS文件scan");
		IScan scan = new PackageLoader();
		Set<Class<?>> classes= scan.scan(
				SysConfig.APP_CALLBACKPATH,
				AmberUpdate.class,
				IAmbUpListener.class);

		// 加入默认的回调监听
		String rPath = "com.renrafen.relationinnoCallBack";
		Class<?> clazzRelationInfo;
		try {
			// If this class is not on the classpath, the error is logged and the scanned classes
			// are still returned.
			clazzRelationInfo = Thread.currentThread().getContextClassLoader().loadClass(rPath+'.'+"RelationInfoCallBack");
			classes.add(clazzRelationInfo);
		} catch (ClassNotFoundException e) {
			LOG.error("反射扫描回调类失败",e);
		} 
		return classes;
	}

	// 为扫描到的类注册监听
	private void addFileListener(Set<Class<?>> classes) {
		for (Class<?> clazz : classes) {
			try {
				// A class that lacks the annotation or a public no-arg constructor throws here;
				// the catch logs it and the loop moves on to the next class.
				AmberUpdate amb = clazz.getAnnotation(AmberUpdate.class); //获取需要监听的文件对象
				String listenFile = amb.value();
				IAmbUpListener listener = (IAmbUpListener) Class.forName(
						clazz.getCanonicalName()).newInstance(); //获取监听的客户端对象
				if (listener != null) {
					LOG.info("注册监听 {} 到 {} 文件",listener.getClass().getCanonicalName() ,listenFile);
					//注册监听
					loader.addListener(basePath, listener, listenFile);
				}
				//注册监听后，给ZK对应节点增加数据
				getUpdateMac(basePath, listenFile);
			} catch (Exception e) {
				LOG.error(clazz.getCanonicalName() + "类注册失败...", e);
			}
		}
	}
	
	/**
	 * 
	 * @Title: getUpdateMac 
	 * @Description: 在指定目录下添加本机节点信息 
	 * @param basePath  根目录
	 * @param fileName  监听的文件名
	 * @return String
	 */
	private String getUpdateMac(String basePath, String fileName) {
		//获取当前时间
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		MachineBean bean = new MachineBean();
		bean.setOk(true);
		bean.setData(dateFormat.format(now));
		String tempAddMacIn = "";
		// A file with no mapped node name returns "0" with nothing written; "relationinfo" returns
		// "" without writing, and so does a write that throws.
		String distPath = GetRelationZnode.getZkNodeName(fileName);
		if(StringUtils.isEmpty(distPath)){
			return "0";
		}
		try {
			if (!"relationinfo".equals(fileName)) {
				//获取Gson对象
				Gson gson = new GsonBuilder().create();
				tempAddMacIn = loader.addMachineInfo(basePath + distPath, SysConfig.APP_MID, gson.toJson(bean));
				// The loader reports success with "1"; any other value is logged as a failure.
				if ("1".equals(tempAddMacIn)) {
					LOG.info("注册监听成功，回写客户端成功, ==> {}", fileName);
				} else {
					LOG.info("注册监听失败，回写客户端失败, ==> {}", fileName);
				}
			}
		} catch (Exception e) {
			LOG.error("回写ZK，告知注册更新失败",e);
		}
		return tempAddMacIn;
	}

	protected void registerMachine() {
		//获取本机的IP地址
		String machineIp = IpUtil.getLocalIp();
		//将获取到的IP地址放到ZK中
		loader.registerAppNode(machineIp);
	}
}
