// Stand-in for the analytics server at <apikey>.msg.sdkvendor.example, which can't be had here.
// It takes the SDK's posts over HTTPS, decodes them with the app's secret by the rules in
// com.mivelix.sdk.utils.Encoder, checks them, prints them and replies as the SDK expects.
//
// Run with no build:  java stubs/server/standin/AnalyticsServer.java APIKEY SECRET KEYSTORE PASSWORD [PORT]
// KEYSTORE is a PKCS12 keystore (made by keytool) whose certificate names the server's host.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AnalyticsServer {

	/** The record kind each topic must carry. */
	private static final Map<Integer, String> KINDS = Map.of(1000, "t=i", 2000, "t=s", 3000, "t=r", 4000, "t=u");

	private final String mApiKey;
	private final String mSecret;
	private HttpsServer mServer;
	/** Every line printed for a post, in order. */
	public final List<String> received = new CopyOnWriteArrayList<>();

	public AnalyticsServer(String apiKey, String secret) {
		mApiKey = apiKey;
		mSecret = secret;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 4 ? Integer.parseInt(args[4]) : 443;
		new AnalyticsServer(args[0], args[1]).start(args[2], args[3].toCharArray(), port);
		System.out.println("[server] listening on 127.0.0.1:" + port + " for key " + args[0]);
	}

	public void start(String keystore, char[] password, int port) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		mServer.createContext("/msg.q", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> query = split(exchange.getRequestURI().getRawQuery(), "&");
		String record = null;
		String verdict;
		try {
			int type = Integer.parseInt(query.getOrDefault("t", "0"));
			record = decode(type % 1000, body);
			verdict = check(type - type % 1000, query.get("a"), record);
		} catch (Exception e) {
			verdict = "undecodable: " + e;
		}
		String line = "[server] t=" + query.get("t") + " " + (verdict == null ? "ok" : "REJECTED (" + verdict + ")")
				+ ": " + record;
		received.add(line);
		System.out.println(line);
		byte[] reply = (verdict == null ? "1\n" : "0\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** Encoding 4: the IV and AES/CBC bytes; 5: raw text. The SDK sends no other. */
	public String decode(int encoding, byte[] body) throws Exception {
		if (encoding == 5) {
			return new String(body, StandardCharsets.UTF_8);
		}
		if (encoding != 4) {
			throw new IllegalArgumentException("encoding " + encoding + " is not sent by the SDK");
		}
		byte[] key = Arrays.copyOf(sha256(mSecret.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(body, 0, 16));
		return new String(cipher.doFinal(body, 16, body.length - 16), StandardCharsets.UTF_8);
	}

	/** Returns null when the record holds, else what is wrong with it. */
	private String check(int topic, String apiKey, String record) throws Exception {
		String kind = KINDS.get(topic);
		if (kind == null || !(record + ",").startsWith(kind + ",")) {
			return "not a record of topic " + topic;
		}
		if (!mApiKey.equals(apiKey)) {
			return "unknown api key " + apiKey;
		}
		if (topic == 3000) {
			Map<String, String> f = split(record, ",");
			SimpleDateFormat day = new SimpleDateFormat("yyMMdd");
			day.setTimeZone(TimeZone.getTimeZone("GMT"));
			String name = f.get("n").replace("%3D", "=").replace("%2C", ",").replace("%7C", "|");
			String text = "0:" + mApiKey + "1:" + mSecret + "2:" + f.get("g") + "3:" + f.get("m") + "4:" + f.get("v")
					+ "5:" + f.get("v2") + "6:" + name + "7:" + day.format(new Date());
			byte[] digest = text.getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < 5; i++) {
				digest = sha256(digest);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			if (!hex.toString().equals(f.get("h"))) {
				return "wrong hash";
			}
		}
		return null;
	}

	private static Map<String, String> split(String text, String separator) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : (text == null ? "" : text).split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return fields;
	}

	private static byte[] sha256(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(data);
	}
}
