/*
 * Stand-in for the ZooKeeper client library that no registry serves: only what the library calls,
 * doing the work through Apache Curator (see README).
 */
package com.ai.aif.csf.zookeeper.client.api;

import com.ai.aif.csf.zookeeper.client.cache.DataCache;

/**
 * Told of each change of a node's data, through the DataCache of that node.
 */
public interface DataChangeListener {

	void nodeChanged(String path, DataCache.NodeData nodeData) throws Exception;

}
