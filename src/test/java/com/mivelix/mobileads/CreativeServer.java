package com.mivelix.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers for the ads: a plain HTTP file server over example/ (the creative image host), a
 * listener that records AdView's events, and a wait on the main looper.
 */
public final class CreativeServer {
	private static HttpServer sServer;

	private CreativeServer() {}

	/** Returns the image base, "127.0.0.1:port/". */
	public static synchronized String imageBase() throws Exception {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			sServer.createContext("/", exchange -> {
				Path file = Path.of("example", exchange.getRequestURI().getPath());
				byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
				exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			sServer.start();
		}
		return "127.0.0.1:" + sServer.getAddress().getPort() + "/";
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static class Events implements IAdAdaptorEvent {
		public final List<String> events = new ArrayList<>();

		public void AdWasClicked(String transactionId, boolean terminatesView) {
			events.add("clicked");
		}

		public void AdDidLoad(String transactionId, boolean isPrecache) {
			events.add("loaded");
		}

		public void AdFailedToLoad(String transactionId, boolean isPrecache, String cause) {
			events.add("failed:" + cause);
		}
	}
}
