/*
 * Stand-in for the ZooKeeper client library that no registry serves: only what the library calls,
 * doing the work through Apache Curator (see README).
 */
package com.ai.aif.csf.zookeeper.client.curator;

/**
 * The digest credentials a client authenticates with.
 */
public class Passport {

	private final String user;
	private final String password;

	public Passport(String user, String password) {
		this.user = user;
		this.password = password;
	}

	String digest() {
		return user + ":" + password;
	}
}
