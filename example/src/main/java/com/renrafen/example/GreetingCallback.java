/*
 * Collects the whole stream handed to reload in memory, decodes it as UTF-8 and logs it at info
 * level.
 */
package com.renrafen.example;

import com.renrafen.anno.AmberUpdate;
import com.renrafen.core.intf.IAmbUpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The example app's callback: logs the configuration of greeting.properties it is handed.
 */
@AmberUpdate("greeting.properties")
public class GreetingCallback implements IAmbUpListener {

	private static final Logger LOG = LoggerFactory.getLogger(GreetingCallback.class);

	public void reload(InputStream inputStream) {
		try {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Copies 1024 bytes at a time until read returns -1; on an IOException only the error
			// is logged and reload returns normally.
			for (int len; (len = inputStream.read(buffer)) > 0;) {
				content.write(buffer, 0, len);
			}
			LOG.info("greeting.properties reloaded: {}", content.toString("utf-8"));
		} catch (IOException e) {
			LOG.error("读取配置失败", e);
		}
	}
}
