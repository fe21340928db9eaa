package com.renrafen.bean;

/**
 * 本机节点信息, written as JSON to the machine's node under a config node.
 */
public class MachineBean {

	private boolean ok;
	private String data;

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public void setData(String data) {
		this.data = data;
	}
}
