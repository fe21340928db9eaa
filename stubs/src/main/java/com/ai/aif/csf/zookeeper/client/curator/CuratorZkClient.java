/*
 * Stand-in for the ZooKeeper client library that no registry serves: only what the library calls,
 * doing the work through Apache Curator (see README).
 */
package com.ai.aif.csf.zookeeper.client.curator;

import com.ai.aif.csf.zookeeper.client.api.DataChangeListener;
import com.ai.aif.csf.zookeeper.client.cache.DataCache;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A started ZooKeeper client. Node data is read through one DataCache a path, built on first use
 * and kept for the client's life.
 */
public class CuratorZkClient {

	private static final Logger LOG = LoggerFactory.getLogger(CuratorZkClient.class);

	private final CuratorFramework client;
	private final Map<String, DataCache> caches = new HashMap<String, DataCache>();

	public CuratorZkClient(String connectionString, Passport passport) {
		client = CuratorFrameworkFactory.builder()
				.connectString(connectionString)
				.retryPolicy(new ExponentialBackoffRetry(1000, 3))
				.authorization("digest", passport.digest().getBytes(StandardCharsets.UTF_8))
				.build();
		client.start();
		try {
			if (!client.blockUntilConnected(30, TimeUnit.SECONDS)) {
				LOG.warn("not connected to ZooKeeper at {} yet", connectionString);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public boolean isPathExist(String path) throws Exception {
		return client.checkExists().forPath(path) != null;
	}

	public void delete(String path) throws Exception {
		client.delete().forPath(path);
	}

	public void createEphemeral(String path, boolean sequential, byte[] data) throws Exception {
		client.create().creatingParentsIfNeeded()
				.withMode(sequential ? CreateMode.EPHEMERAL_SEQUENTIAL : CreateMode.EPHEMERAL)
				.forPath(path, data);
	}

	public byte[] getCachedData(String path) throws Exception {
		return cacheOf(path).getData();
	}

	/**
	 * Adds the listener to the path's DataCache for every later change. When this call builds that
	 * cache, the node's current data is handed to the listener before it returns.
	 */
	public void getDataAndRegisterForeverListener(String path, DataChangeListener listener) {
		try {
			DataCache cache;
			boolean built;
			synchronized (caches) {
				built = !caches.containsKey(path);
				cache = cacheOf(path);
				cache.addListener(listener);
			}
			if (built) {
				cache.handOver(listener);
			}
		} catch (Exception e) {
			LOG.error("registering a listener on " + path + " failed", e);
		}
	}

	public void removeDataListener(String path, DataChangeListener listener) {
		synchronized (caches) {
			DataCache cache = caches.get(path);
			if (cache != null) {
				cache.removeListener(listener);
			}
		}
	}

	private DataCache cacheOf(String path) throws Exception {
		synchronized (caches) {
			DataCache cache = caches.get(path);
			if (cache == null) {
				cache = new DataCache(client, path);
				caches.put(path, cache);
			}
			return cache;
		}
	}
}
