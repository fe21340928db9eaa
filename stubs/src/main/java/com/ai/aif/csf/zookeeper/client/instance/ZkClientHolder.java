/*
 * Stand-in for the ZooKeeper client library that no registry serves: only what the library calls,
 * doing the work through Apache Curator (see README).
 */
package com.ai.aif.csf.zookeeper.client.instance;

import com.ai.aif.csf.zookeeper.client.curator.CuratorZkClient;
import com.ai.aif.csf.zookeeper.client.curator.Passport;

import java.util.HashMap;
import java.util.Map;

/**
 * One started client per connection string.
 */
public final class ZkClientHolder {

	private static final Map<String, CuratorZkClient> CLIENTS = new HashMap<String, CuratorZkClient>();

	private ZkClientHolder() {
	}

	public static synchronized CuratorZkClient getInstance(String connectionString, Passport passport) {
		CuratorZkClient client = CLIENTS.get(connectionString);
		if (client == null) {
			client = new CuratorZkClient(connectionString, passport);
			CLIENTS.put(connectionString, client);
		}
		return client;
	}
}
