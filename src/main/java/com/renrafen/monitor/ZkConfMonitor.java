/*
 * Declares the monitoring operations: registering machine nodes, adding a watch per file, and
 * removing one or every listener.
 */
package com.renrafen.monitor;

import com.renrafen.core.intf.IAmbUpListener;

/**
 * 配置监控接口,此接口定义了配置文件的动态更新监控的一些方法
 */
public interface ZkConfMonitor {
	
	String addMachineInfo(String path, String machineId, String info);

	void addListener(String basePath, IAmbUpListener listener, String fileName);
	
	void removeListener(IAmbUpListener listener);
	
	void removeAllListener();
}
