/*
 * Checks the helpers one by one with no server. Each test stands alone, though CacheMapManager's
 * cache and System.out are static and shared within the JVM, which is why the printed output is
 * captured and System.out put back in a finally block.
 */
package com.renrafen.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrafen.anno.AmberUpdate;
import com.renrafen.client.MessageValidateHandler;
import com.renrafen.core.PathCreator;
import com.renrafen.core.intf.IAmbUpListener;
import com.renrafen.core.scan.PackageLoader;
import com.renrafen.testapp.AppCallback;
import com.renrafen.testapp.NotAListener;
import com.renrafen.testapp.OtherCallback;
import com.renrafen.testapp.Received;
import com.renrafen.util.CacheMapManager;
import com.renrafen.util.Configuration;
import com.renrafen.util.EnvBindToMap;
import com.renrafen.util.JsonToList;
import com.renrafen.util.PropertyLoadUtil;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;

public class UtilitiesTest {

	/**
	 * Hashes independently of EncryptionUtil: BigInteger(1, digest) reads the bytes as a positive
	 * number and %032x pads back the leading zeros a digest can start with.
	 */
	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void job8ValidationCode() throws Exception {
		String code = MessageValidateHandler.genValidateCode("gzq001", "12\r\n3a\nbc");
		// Expected code: the key followed by the text, its CR and LF removed, is hashed, then gzq0
		// followed by that hash is hashed again.
		assertEquals(md5("gzq0" + md5("gzq001123abc")), code);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "utf-8"));
		try {
			MessageValidateHandler.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// main must print exactly two lines, the codes of the two sample inputs; \R splits on any
		// line break.
		assertEquals(Arrays.asList(code, MessageValidateHandler.genValidateCode("gzq001", "123abcd")),
				Arrays.asList(printed.toString("utf-8").split("\\R")));
	}

	@Test(expected = IllegalArgumentException.class)
	public void job8NoKeyNoCode() {
		// A null key is refused with IllegalArgumentException.
		MessageValidateHandler.genValidateCode(null, "123abc");
	}

	@Test
	public void job9ClassScan() {
		PackageLoader loader = new PackageLoader();
		// Every class of the package loads, Received included.
		Set<Class<?>> all = loader.scan("com.renrafen.testapp");
		assertEquals(new HashSet<Class<?>>(Arrays.asList(AppCallback.class, OtherCallback.class, NotAListener.class, Received.class)), all);
		assertEquals(new HashSet<Class<?>>(Arrays.asList(AppCallback.class, OtherCallback.class, NotAListener.class)),
				loader.scan("com.renrafen.testapp", AmberUpdate.class));
		Set<Class<?>> callbacks = loader.scan("com.renrafen.testapp", AmberUpdate.class, IAmbUpListener.class);
		assertEquals(new HashSet<Class<?>>(Arrays.asList(AppCallback.class, OtherCallback.class)), callbacks);
		// The returned set can be changed.
		callbacks.add(String.class);

		// Gson's classes come from a jar, so this covers the jar branch of the scan.
		assertTrue("classes in a jar", loader.scan("com.google.gson.annotations").contains(SerializedName.class));
	}

	@Test
	public void job10Paths() {
		// The local run gives paths ending in 1.0_local where the remote run gives 1.0_test.
		assertEquals("/amber/demo/1.0_local", PathCreator.getBasePath());
		assertEquals("/amber/demo/1.0_local/config/", PathCreator.getConfigPath());
		assertEquals("/amber/demo/1.0_local/exchange/appNode", PathCreator.getAppNodePath());
	}

	@Test
	public void job10EnvBindings() {
		Map<String, String> binds = EnvBindToMap.getBindMap("10.0.*-dev,192.168.1.1-prod,bad,1.1.1.1-x");
		assertEquals(Arrays.asList("10.0..*", "192.168.1.1"), Arrays.asList(binds.keySet().toArray()));
		assertEquals("dev", binds.get("10.0..*"));
		// Blank input gives an empty map.
		assertTrue(EnvBindToMap.getBindMap(" ").isEmpty());
	}

	@Test
	public void job10PropertyLoading() throws Exception {
		assertEquals("1", PropertyLoadUtil.getPropertiesByPro(new StringReader("a=1")).getProperty("a"));
		File file = File.createTempFile("amber", ".properties");
		file.deleteOnExit();
		Files.write(file.toPath(), "a=1\nb=2\n".getBytes(StandardCharsets.UTF_8));
		// getPropertiesByStr joins the file's lines with no separator between them.
		assertEquals("a=1b=2", PropertyLoadUtil.getPropertiesByStr(file.getPath()));
		PropertyLoadUtil.getPropertiesByIns(file.getPath()).close();
		// A missing file gives null rather than an exception.
		assertNull(PropertyLoadUtil.getPropertiesByIns(file.getPath() + ".missing"));

		Properties target = new Properties();
		target.setProperty("a", "old");
		Properties source = new Properties();
		source.setProperty("a", "new");
		// Values of source replace those of target for the same key.
		PropertyLoadUtil.mergeProperties(target, source);
		assertEquals("new", target.getProperty("a"));
		try {
			PropertyLoadUtil.mergeProperties(target, null);
			assertTrue(false);
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void job10JsonBothWays() {
		List<Map<String, Object>> list = JsonToList.jsonTolistKeyMaps("[{\"m_id\":\"0000\",\"path\":\"a\"}]");
		assertEquals("0000", list.get(0).get("m_id"));
		// Writing the list back gives the same JSON, keys in the order read.
		assertEquals("[{\"m_id\":\"0000\",\"path\":\"a\"}]", JsonToList.listKeyMapsToJson(list));
		assertNull(JsonToList.jsonTolistKeyMaps(null));
	}

	@Test
	public void job10CacheAndConfiguration() throws Exception {
		CacheMapManager.addCache("k", "v1");
		// A second add for the same key replaces the first.
		CacheMapManager.addCache("k", "v2");
		assertEquals("v2", CacheMapManager.getCache("k"));
		CacheMapManager.removeCache("k");
		assertNull(CacheMapManager.getCache("k"));

		Configuration configuration = new Configuration("amber.properties");
		assertEquals("demo", configuration.getValue("app.name"));
		// A missing key reads as an empty string, not null.
		assertEquals("", configuration.getValue("no.such.key"));
	}
}
