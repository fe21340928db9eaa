/*
 * The jobs run in name order and share one server, one Curator client, one started app and the
 * Received queues, so each starts from what earlier jobs left. For example, job3 moves
 * app.properties to app_node2, which job4 then publishes to, and job5 expects db_node to hold what
 * job2 wrote. Every node is written as a fixed header followed by content.
 */
package com.renrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrafen.core.AmberListener;
import com.renrafen.core.AmberWebListener;
import com.renrafen.core.GetDbFilesValue;
import com.renrafen.core.GetFilesPathValue;
import com.renrafen.core.intf.IAmbUpListener;
import com.renrafen.monitor.ZkClientMonitorAndLoader;
import com.renrafen.testapp.Received;
import com.renrafen.util.IpUtil;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs in remote mode, in order, against an in-process ZooKeeper: the app starts as a web
 * container starts it, and the configuration centre's side is played with a plain Curator client.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteJobsTest {

	private static final String BASE = "/amber/demo/1.0_test";
	private static final String CONFIG = BASE + "/config/";
	/**
	 * Prefixed to every published node; the app hands on only what follows it, so publishing a=1
	 * stores the header plus a=1 and the callback gets a=1.
	 */
	private static final String HEADER = "20261217120000";

	private static TestingServer server;
	private static CuratorFramework zk;

	@BeforeClass
	public static void startApp() throws Exception {
		server = new TestingServer(21811, true);
		zk = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100));
		zk.start();
		// All nodes exist before the app starts, so its start can hand app.properties to
		// AppCallback at once; job1 takes that as the first queued item.
		publish("relationinfo", relations("app_node"));
		publish("app_node", "a=1");
		publish("db_node", "url=jdbc:zero");
		publish("msg_all", "for all");
		publish("msg_m1", "for m1");
		publish("users", "[{\"USER_NAME\":\"ann\",\"USER_AGE\":30,\"NICK\":\"a\"}]");
		// Header only, no content: job5 expects an empty string from it.
		publish("short", "");
		new AmberWebListener().contextInitialized(null);
	}

	@AfterClass
	public static void stop() throws Exception {
		zk.close();
		server.close();
	}

	/** other.properties is mapped to m2 alone; of message.properties the m1 entry is listed last. */
	private static String relations(String appNode) {
		return "[{\"m_id\":\"0000\",\"path\":\"app.properties\",\"dist_path\":\"" + appNode + "\"},"
				+ "{\"m_id\":\"m2\",\"path\":\"other.properties\",\"dist_path\":\"other_m2\"},"
				+ "{\"m_id\":\"0000\",\"path\":\"db.properties\",\"dist_path\":\"db_node\"},"
				+ "{\"m_id\":\"0000\",\"path\":\"message.properties\",\"dist_path\":\"msg_all\"},"
				+ "{\"m_id\":\"m1\",\"path\":\"message.properties\",\"dist_path\":\"msg_m1\"}]";
	}

	private static void publish(String node, String content) throws Exception {
		write(CONFIG + node, HEADER + content);
	}

	private static void write(String path, String data) throws Exception {
		byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
		// Creates the node, with any missing parents, on first write and overwrites its data
		// afterwards, so a node can be published again.
		if (zk.checkExists().forPath(path) == null) {
			zk.create().creatingParentsIfNeeded().forPath(path, bytes);
		} else {
			zk.setData().forPath(path, bytes);
		}
	}

	private static boolean exists(String path) throws Exception {
		return zk.checkExists().forPath(path) != null;
	}

	/** Reads until the value is the one expected, for at most five seconds. */
	private static String await(String expected, Callable<String> read) throws Exception {
		String value = read.call();
		// Polls every 50 ms up to 100 times and returns the last value read even if it never
		// matched, so the caller's assertEquals shows what was there.
		for (int i = 0; i < 100 && !expected.equals(value); i++) {
			Thread.sleep(50);
			value = read.call();
		}
		return value;
	}

	private static String next() throws InterruptedException {
		return Received.APP.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void job1StartRegistersCallbacksAndNodes() throws Exception {
		assertEquals("a=1", next());
		assertTrue(Received.OTHER.isEmpty());
		// A nonzero ephemeral owner shows the app created its machine node as an ephemeral node of
		// its own session.
		assertTrue(zk.checkExists().forPath(CONFIG + "app_node/m1").getEphemeralOwner() != 0);
		Map<?, ?> machine = new Gson().fromJson(new String(zk.getData().forPath(CONFIG + "app_node/m1"), "utf-8"), Map.class);
		assertEquals(Boolean.TRUE, machine.get("ok"));
		assertTrue(String.valueOf(machine.get("data")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// No machine node appears under a node mapped to m2 only, nor under the relations node.
		assertTrue(!exists(CONFIG + "other_m2/m1") && !exists(CONFIG + "relationinfo/m1"));

		String ip = IpUtil.getLocalIp();
		// The app also registers itself under exchange/appNode, in a JSON node named by the
		// address IpUtil picks.
		Map<?, ?> app = new Gson().fromJson(new String(zk.getData().forPath(BASE + "/exchange/appNode/" + ip), "utf-8"), Map.class);
		assertEquals("demo", app.get("APP_ID"));
		assertEquals("test", app.get("ENV_ID"));
		assertEquals(ip, app.get("IP_ADDRESS"));
	}

	@Test
	public void job2LiveUpdateOnlyForChangedContentOnSelectedMachines() throws Exception {
		publish("app_node", "a=2");
		assertEquals("a=2", next());

		// A new header with the same content as the last one: the app hands nothing on for it, so
		// the next item queued is a=3.
		write(CONFIG + "app_node", "20261217130000a=2");
		publish("app_node", "a=3");
		assertEquals("unchanged content is not handed on", "a=3", next());

		// The app's callback would be handed the content as it is when the event is handled: a
		// change of db_node, handled after a=4, tells the test that a=4 has been passed over.
		BlockingQueue<String> handled = new LinkedBlockingQueue<String>();
		// An extra listener on db.properties; the poll after it takes whatever arrives within 10
		// seconds of registering and drops it, so the later poll sees only the db_node change.
		ZkClientMonitorAndLoader.getInstance(null).addListener(CONFIG, in -> handled.add(Received.text(in)), "db.properties");
		handled.poll(10, TimeUnit.SECONDS);
		// m1 is not in this selection, so the app must not take a=4.
		write(CONFIG + "app_node/selectedmachine", "m2;m3");
		publish("app_node", "a=4");
		publish("db_node", "url=jdbc:one");
		assertEquals("url=jdbc:one", handled.poll(10, TimeUnit.SECONDS));
		write(CONFIG + "app_node/selectedmachine", "m2;m1");
		// With m1 selected again, a=5 must be the next item, which shows a=4 was never queued.
		publish("app_node", "a=5");
		assertEquals("a machine that is not selected takes no update", "a=5", next());

		write(CONFIG + "app_node/selectedmachine", "");
		publish("app_node", "a=6");
		assertEquals("an empty selection selects all", "a=6", next());
	}

	@Test
	public void job3RelationUpdateRebuildsListeners() throws Exception {
		publish("app_node2", "a=moved");
		// app.properties now maps to app_node2; the app rebuilds its listeners and hands the new
		// node's content to AppCallback.
		publish("relationinfo", relations("app_node2"));
		assertEquals("a=moved", next());
		// The machine node under the new place is created asynchronously, so the test waits for
		// it.
		assertEquals("true", await("true", () -> String.valueOf(exists(CONFIG + "app_node2/m1"))));
		assertTrue(!exists(CONFIG + "app_node/m1"));

		// Publishing to the old place queues nothing, so the next item is the new place's content.
		publish("app_node", "a=old place");
		publish("app_node2", "a=new place");
		assertEquals("a=new place", next());
	}

	@Test
	public void job4RemoveListenersStopsCallbacksAndDeletesMachineNodes() throws Exception {
		// Queues direct on any call, so an extra item in APP would show it was still called.
		IAmbUpListener direct = in -> Received.APP.add("direct");
		ZkClientMonitorAndLoader loader = ZkClientMonitorAndLoader.getInstance(null);
		loader.addListener(CONFIG, direct, "app.properties");
		loader.removeListener(direct);
		publish("app_node2", "a=7");
		assertEquals("a=7", next());
		assertNull(Received.APP.poll(500, TimeUnit.MILLISECONDS));

		// Removing every listener must delete the machine nodes and stop deliveries: a=8 queues
		// nothing within a second.
		AmberListener.getInstance().removeAllListener();
		assertTrue(!exists(CONFIG + "app_node2/m1") && !exists(CONFIG + "msg_m1/m1"));
		publish("app_node2", "a=8");
		assertNull(Received.APP.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void job5ReadConfigFileFromZooKeeper() throws Exception {
		GetFilesPathValue files = GetFilesPathValue.getInstance();
		assertEquals("url=jdbc:one", Received.text(files.getInputStreamConfig("db.properties")));
		Properties properties = files.getPropertiesConfig("db.properties", "utf-8");
		assertEquals("jdbc:one", properties.getProperty("url"));

		ZkClientMonitorAndLoader loader = ZkClientMonitorAndLoader.getInstance(null);
		write(CONFIG + "db_node/selectedmachine", "m2");
		publish("db_node", "url=jdbc:two");
		// Reading the node itself shows the new content at once, while the file read of an
		// unselected machine keeps the old value.
		assertEquals("url=jdbc:two", await("url=jdbc:two", () -> loader.getRemoteConfByIns(CONFIG + "db_node")));
		assertEquals("a machine that is not selected keeps what it read", "jdbc:one",
				files.getPropertiesConfig("db.properties").getProperty("url"));
		// Changing only the selection, with no new publish, makes the file read return the content
		// already on the node.
		write(CONFIG + "db_node/selectedmachine", "m1");
		assertEquals("jdbc:two", await("jdbc:two", () -> files.getPropertiesConfig("db.properties").getProperty("url")));
		publish("db_node", "name=\u914d\u7f6e");
		assertEquals("\u914d\u7f6e", await("\u914d\u7f6e", () -> files.getPropertiesConfig("db.properties").getProperty("name")));

		// A node with only the header and a node that does not exist both read as an empty string.
		assertEquals("", loader.getRemoteConfByIns(CONFIG + "short"));
		assertEquals("", loader.getRemoteConfByIns(CONFIG + "missing"));
	}

	@Test
	public void job6ReadMessageKeyFile() throws Exception {
		assertEquals("for m1", Received.text(GetFilesPathValue.getInstance().getInputStreamConfig()));
	}

	@Test
	public void job7DbConfigurationFromJsonRows() throws Exception {
		GetDbFilesValue db = GetDbFilesValue.getInstance();
		assertEquals("[{\"USER_NAME\":\"ann\",\"USER_AGE\":30,\"NICK\":\"a\"}]", db.getDBFileByJson("users"));
		List<Map<String, Object>> rows = db.getDBFileByList("users");
		assertEquals("ann", rows.get(0).get("USER_NAME"));

		// Maps the NICK column to the alias property; USER_NAME and USER_AGE still reach userName
		// and userAge with no entry of their own.
		db.setFieldMap(Collections.singletonMap("NICK", "alias"));
		User[] users = db.getDBConfig("users", User.class, null);
		assertEquals(1, users.length);
		assertEquals("ann", users[0].getUserName());
		assertEquals(30, users[0].getUserAge());
		assertEquals("a", users[0].getAlias());
	}

	public static class User {
		private String userName;
		private int userAge;
		private String alias;

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public int getUserAge() {
			return userAge;
		}

		public void setUserAge(int userAge) {
			this.userAge = userAge;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}
	}
}
