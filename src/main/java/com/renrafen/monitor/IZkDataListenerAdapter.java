/*
 * Receives ZooKeeper data-change events for one watched znode and forwards the content to an
 * IAmbUpListener. It forwards only when this machine is targeted and the content differs from what
 * was last delivered. The event data loses its first SysConfig.LEFT_TRIM_SIZE characters before
 * hashing and before delivery. The MD5 of that remainder is kept between events so repeats are
 * skipped.
 */
package com.renrafen.monitor;

import com.ai.aif.csf.zookeeper.client.api.DataChangeListener;
import com.ai.aif.csf.zookeeper.client.cache.DataCache;
import com.renrafen.core.intf.IAmbUpListener;
import com.renrafen.util.SysConfig;
import com.renrafen.util.encrypt.EncryptionUtil;

import java.io.ByteArrayInputStream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 说明：
 * 每一个ZK路径有且只注册一个监控，监控对应的路径是存储交换数据的znode节点，因为无论监控的是什么配置文件都是根据
 * 监控的那个节点，即交换数据的znode来改变的，一个机器上可能会有多个监控，所有根据对应的路径获取对应的ZkDataListenerAdapter
 */
public class IZkDataListenerAdapter implements DataChangeListener {

	private static final Logger LOG = LoggerFactory.getLogger(IZkDataListenerAdapter.class);
	
	/**上次发生事件时的数据内容的加密信息，md5*/
	private String oldDataSign;

	private IAmbUpListener listener;
	/**监控的节点名称*/
	private String distPath;
	
	private static ZkClientMonitorAndLoader loader = ZkClientMonitorAndLoader.getInstance(SysConfig.APP_ZKADDRESS);

	IZkDataListenerAdapter(IAmbUpListener listener, String distPath) {
		if (null == listener) {
			throw new IllegalArgumentException("cant register a null listener to this adapter");
		}
		this.listener = listener;
		this.distPath = distPath;
	}

	@Override
	public void nodeChanged(String dataPath, DataCache.NodeData nodeData) throws Exception {
		String data = new String(nodeData.getData(), "utf-8");
		LOG.info("ZkDataListenerAdapter.nodeChanged called, 注册路径 = [" + nodeData.getPath() + "]");
		/**一旦有注册监控时必进入nodeChanged，所有需要判断当前数据前后变化*/
		String newDataSign = EncryptionUtil.md5(data.substring(SysConfig.LEFT_TRIM_SIZE));
		
		if(StringUtils.isEmpty(distPath)) {
			LOG.info("当前服务器没有监听该配置, [" + distPath + "]");
			return;
		}
		
		//判断更新对应的机器节点是不是包含了本机，并且更新的数据内容确实发生了变化
		if(loader.isConfigUpdated(distPath)) {
			// The first qualifying event always calls back because no signature is stored yet; the
			// signature is saved only after reload returns, so a reload that throws is retried on
			// the next event with the same data.
			if (oldDataSign==null||!oldDataSign.equals(newDataSign)) {//数据发生变化才进行回调
			    LOG.info("数据发生变化, [" + nodeData.getPath() + "]");
				listener.reload(new ByteArrayInputStream(data.substring(SysConfig.LEFT_TRIM_SIZE).getBytes("utf-8")));//回调
				oldDataSign = newDataSign;
			}
		}
	}

	/**
	 * 获取当前配置监控的文件节点
	 */
	public String getDistPath() {
		return distPath;
	}
	
	
}
