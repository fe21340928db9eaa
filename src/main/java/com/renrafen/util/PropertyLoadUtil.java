/*
 * Loads configuration from a reader or a file-system path as a Properties object, as one string of
 * text, or as an open stream, and merges two Properties. Load failures are logged and give an
 * empty result or null instead of an exception.
 */
package com.renrafen.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PropertyLoadUtil {

	private static final Logger LOG = LoggerFactory
			.getLogger(PropertyLoadUtil.class);

	private PropertyLoadUtil() {
	}

	public static Properties getPropertiesByPro(Reader reader) {
		Properties properties = new Properties();
		try {
			properties.load(reader);
		} catch (IOException e) {
			LOG.error("PropertyLoadUtil.getPropertiesByPro 异常", e);
		}
		return properties;
	}

	public static String getPropertiesByStr(String path) {
		StringBuilder sb = new StringBuilder();
		String s = null;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(
					path), "utf-8"))) {
			// Lines are joined without separators, so "a=1" and "b=2" come back as "a=1b=2". After
			// an error, the text read so far is returned.
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
		} catch (Exception e) {
			LOG.error("PropertyLoadUtil.getPropertiesByStr 异常", e);
		}
		return sb.toString();
	}

	public static InputStream getPropertiesByIns(String path) {
		File file = new File(path);
		InputStream ins = null;
		try {
			// Returns null when the file is missing. Otherwise the caller owns the open stream and
			// must close it.
			ins = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			LOG.error("PropertyLoadUtil.getPropertiesByIns 异常", e);
		}
		return ins;
	}
	
	public static void mergeProperties(Properties target, Properties source){
		// Source entries replace target entries that have the same key. A null in either argument
		// throws.
		if (target != null && source != null) {
			target.putAll(source);
		} else {
			throw new IllegalArgumentException("target cant be null!");
		}
	}

}
