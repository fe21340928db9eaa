/*
 * Runs the jobs of RemoteJobsTest again with no ZooKeeper running, expecting files from the
 * classpath and rows from a supplier instead.
 */
package com.renrafen.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renrafen.core.AmberWebListener;
import com.renrafen.core.GetDbFilesValue;
import com.renrafen.core.GetFilesPathValue;
import com.renrafen.testapp.Received;

import org.junit.Test;

/**
 * The jobs in local mode (app.remote not "1"): no ZooKeeper is running, and none is asked.
 */
public class LocalJobsTest {

	/**
	 * The five-second timeout fails the test if starting the listener blocks, as waiting for a
	 * connection would.
	 */
	@Test(timeout = 5000)
	public void job1ListenerDoesNothingInLocalMode() {
		new AmberWebListener().contextInitialized(null);
	}

	@Test
	public void job5ReadConfigFileFromClasspath() {
		GetFilesPathValue files = GetFilesPathValue.getInstance();
		assertEquals("greeting=hello\n", Received.text(files.getInputStreamConfig("local.properties")));
		assertEquals("hello", files.getPropertiesConfig("local.properties").getProperty("greeting"));
		// A file that is not on the classpath gives empty Properties, not null.
		assertEquals(0, files.getPropertiesConfig("absent.properties").size());
	}

	@Test
	public void job6ReadMessageKeyFileFromClasspath() {
		assertEquals("message from the classpath\n", Received.text(GetFilesPathValue.getInstance().getInputStreamConfig()));
	}

	@Test
	public void job7DbConfigurationFromCommander() throws Exception {
		// The rows are whatever the supplier returns.
		String[] rows = GetDbFilesValue.getInstance().getDBConfig("users", String.class, () -> new String[] {"row"});
		assertArrayEquals(new String[] {"row"}, rows);
	}
}
