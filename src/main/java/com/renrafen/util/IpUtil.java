/*
 * Picks this machine's address by walking the network interfaces in the order the platform reports
 * them.
 */
package com.renrafen.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IpUtil {

	private static final Logger LOG = LoggerFactory.getLogger(IpUtil.class);

	private IpUtil() {
	}

	/**
	 * This machine's own IPv4 address; the loopback one only when the machine has no other.
	 */
	public static String getLocalIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				// The first IPv4 address of the first interface that is up and not loopback wins;
				// IPv6 addresses are passed over.
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LOG.error("获取本机IP失败", e);
		}
		return "127.0.0.1";
	}
}
