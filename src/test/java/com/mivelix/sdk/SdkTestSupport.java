package com.mivelix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import standin.AnalyticsServer;

/**
 * Shared by the tests: one analytics stand-in on 127.0.0.1:443 for the JVM (the build makes its
 * keystore and points the hosts file and the trust store at it), and a reset of the SDK's static
 * state, which a real app would get from a new process.
 */
public final class SdkTestSupport {
	public static final String KEY = "testkey";
	public static final String SECRET = "testsecret";
	private static AnalyticsServer sServer;

	private SdkTestSupport() {}

	public static synchronized AnalyticsServer server() throws Exception {
		if (sServer == null) {
			sServer = new AnalyticsServer(KEY, SECRET);
			sServer.start("target/analytics.p12", "changeit".toCharArray(), 443);
		}
		sServer.received.clear();
		return sServer;
	}

	/** A fresh process: the SDK's statics as they start. */
	public static void newProcess() throws Exception {
		set(Tools.class, "sIsInitialized", false);
		set(Tools.class, "sToolsListener", null);
		set(Utils.class, "sApplicationContext", null);
		set(Utils.class, "sWebViewUserAgentString", null);
		set(Session.class, "sSessionInProgress", false);
		Install.sSendInstallPending = false;
		Install.sUnityData = null;
		Utils.sExecutor = Executors.newFixedThreadPool(1);
	}

	/** Lets queued requests and then the main looper finish. */
	public static void drain() throws Exception {
		Utils.sExecutor.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
