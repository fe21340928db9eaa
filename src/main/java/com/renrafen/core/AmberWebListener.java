/*
 * Servlet context listener: when the web app starts and APP_REMOTE is "1", it runs AmberListener's
 * remote registration, with a log line before and after; shutdown does nothing.
 */
package com.renrafen.core;

import com.renrafen.util.SysConfig;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @ClassName: AmberWebListener 
 * @Description: web容器启动执行该类 
 */
public final class AmberWebListener implements ServletContextListener {

	private static final Logger LOG = LoggerFactory.getLogger(AmberWebListener.class);

	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// This compares the raw setting rather than calling SysConfig.isRemoteMode; initRemote
		// repeats the mode check itself.
		if("1".equals(SysConfig.APP_REMOTE)){
			LOG.info("==============================加载远程配置开始==============================");
			
			AmberListener.getInstance().initRemote();
			LOG.info("==============================加载远程配置结束==============================");

		}
	}
}
