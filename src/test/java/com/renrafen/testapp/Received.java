/*
 * Holds the callbacks' queues as shared static state, so a test sees what earlier callbacks queued
 * unless it was taken off.
 */
package com.renrafen.testapp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * What the test app's callbacks were handed, in order.
 */
public final class Received {

	public static final BlockingQueue<String> APP = new LinkedBlockingQueue<String>();
	public static final BlockingQueue<String> OTHER = new LinkedBlockingQueue<String>();

	private Received() {
	}

	public static String text(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			// Reads 256 bytes at a time to the end and decodes as UTF-8; an IOException is
			// rethrown unchecked so callbacks and lambdas can call it.
			for (int len; (len = in.read(buffer)) > 0;) {
				out.write(buffer, 0, len);
			}
			return out.toString("utf-8");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
