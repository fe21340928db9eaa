/*
 * Stand-in for the ZooKeeper client library that no registry serves: only what the library calls,
 * doing the work through Apache Curator (see README).
 */
package com.ai.aif.csf.zookeeper.client.cache;

import com.ai.aif.csf.zookeeper.client.api.DataChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One node's data, kept in step with the server. On each change every listener is called with the
 * new data; a deleted node calls nobody.
 */
@SuppressWarnings("deprecation")
public class DataCache {

	private static final Logger LOG = LoggerFactory.getLogger(DataCache.class);

	private final String path;
	private final NodeCache cache;
	private final List<DataChangeListener> listeners = new CopyOnWriteArrayList<DataChangeListener>();

	public DataCache(CuratorFramework client, String path) throws Exception {
		this.path = path;
		this.cache = new NodeCache(client, path);
		this.cache.getListenable().addListener(() -> {
			for (DataChangeListener listener : listeners) {
				handOver(listener);
			}
		});
		this.cache.start(true);
	}

	public byte[] getData() {
		ChildData current = cache.getCurrentData();
		return current == null ? null : current.getData();
	}

	public void addListener(DataChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DataChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Calls the listener with the current data, if the node has any.
	 */
	public void handOver(DataChangeListener listener) {
		byte[] data = getData();
		if (data == null) {
			return;
		}
		try {
			listener.nodeChanged(path, new NodeData(path, data));
		} catch (Exception e) {
			LOG.error("listener of " + path + " failed", e);
		}
	}

	public static class NodeData {

		private final String path;
		private final byte[] data;

		public NodeData(String path, byte[] data) {
			this.path = path;
			this.data = data;
		}

		public String getPath() {
			return path;
		}

		public byte[] getData() {
			return data;
		}
	}
}
