package com.mivelix.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.Display;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivelix.sdk.exception.InvalidApiKeyException;
import com.mivelix.sdk.exception.InvalidThreadException;
import com.mivelix.sdk.utils.Logger;
import com.mivelix.sdk.utils.Permissions;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Static helpers shared by the SDK: credentials, the application context, HTTP requests, stream
 * reading and small string encoders.
 */
public final class Utils {

	// Network timeout constants
	private static final int HTTP_CONNECTION_TIMEOUT = 10000;
	/**
	 * Both timeouts are in milliseconds, so 10000 is 10 seconds each.
	 */
	private static final int HTTP_SOCKET_TIMEOUT = 10000;

	// API key used by an application (will be supplied by the user)
	private static String sApiKey;

	private static String sSecret;

	/**
	 * The argument is a package name. The result is true only when the package manager finds it.
	 * This needs setApplicationContext to have been called first.
	 */
	public static boolean checkAppInstalled(String uri) {
		PackageManager pm = sApplicationContext.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Returns "" if the process cannot be started. Each line of output ends with '\n'.
	 */
	public static String ReadCPUinfo() {
		ProcessBuilder cmd;
		String result = "";
		try {
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			try {
				result = streamToString(in);
			}
			finally {
				in.close();
				process.destroy();
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static Point GetScreenSize(Display display) {
		Point size = new Point();
		try {
			// Display.getSize exists from API 13. On older devices it throws NoSuchMethodError,
			// and the deprecated getters are used instead.
			display.getSize(size);
		}
		catch (NoSuchMethodError ex) {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}

	/**
	 * Returns true only when the storage is mounted and its root is both readable and writable.
	 */
	public static boolean canWriteToSDCard() {
		boolean externalStorageAvailable = false;
		File file = Environment.getExternalStorageDirectory();

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (file.canWrite() && file.canRead()) { // We can read and write the media
				externalStorageAvailable = true;
			}

		}

		return externalStorageAvailable;
	}

	/**
	 * Confirm that the current thread is the main thread.
	 * 
	 * @param context
	 *            Context to get the main thread from.
	 * @throws InvalidThreadException
	 *             Throws when a method was not called from the main thread.
	 */
	public static void confirmMainThread(Context context) throws InvalidThreadException {
		// Confirm we're on the main thread
		if (!Thread.currentThread().equals(context.getMainLooper().getThread())) {
			throw new InvalidThreadException("Code must be called from the UI thread");
		}
	}

	/**
	 * Sets the API key and secret.
	 * 
	 * This method should be called before any of the tool's components are loaded.
	 * 
	 * @param apiKey
	 *            Developer's unique API key.
	 * @param secret
	 *            Developer's secret key.
	 * @throws InvalidApiKeyException
	 *             Thrown in the event the key or secret are missing or blank strings
	 */
	public static void setApiKey(String apiKey, String secret) throws InvalidApiKeyException {
		// Null or empty values are rejected. A value made only of whitespace is accepted.
		if ((apiKey == null) || apiKey.equals("") || (secret == null) || secret.equals("")) {
			throw new InvalidApiKeyException("Must include valid ApiKey and Secret");
		}
		// Sets private member variables from arguments passed in.
		Utils.sApiKey = apiKey;
		Utils.sSecret = secret;

	}

	/**
	 * @return Returns the apiKey.
	 */
	public static String getApiKey() {
		return sApiKey;
	}

	/**
	 * @return Returns the secret.
	 */
	public static String getSecret() {
		return sSecret;
	}

	private static Context sApplicationContext;

	public static void setApplicationContext(Context context) {
		// The first context wins and later calls are ignored. Only the application context is
		// stored, so an Activity is not kept alive by this static field.
		if (sApplicationContext == null) {
			sApplicationContext = context.getApplicationContext();
		}
	}

	public static Context getApplicationContext() {
		return sApplicationContext;
	}

	/**
	 * Returns "" when no uid has been stored. Update treats an empty result as "no install
	 * recorded".
	 */
	public static String getInstallUid() {
		Context context = Utils.getApplicationContext();
		context = context.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences(Install.INSTALL_DATA, Context.MODE_PRIVATE);

		return pref.getString(Install.INSTALL_UID_KEY, "");
	}

	/**
	 * One thread, so submitted tasks never run in parallel and finish in submission order.
	 */
	public static ExecutorService sExecutor = Executors.newFixedThreadPool(1);

	private static String sWebViewUserAgentString;

	/**
	 * Get a string containing the system's default WebView user agent string.
	 * 
	 * @param context
	 *            The context to get the system's default settings from.
	 * @return A String containing the user agent string.
	 */
	@SuppressLint("NewApi")
	public static synchronized String getWebViewUserAgentString(Context context) {
		// Cached after the first call. WebSettings.getDefaultUserAgent (API 17) works on any thread;
		// before it, a WebView is built, which only the UI thread may do.
		if (sWebViewUserAgentString == null) {
			try {
				sWebViewUserAgentString = WebSettings.getDefaultUserAgent(context);
			}
			catch (NoSuchMethodError ex) {
				WebView webview = new WebView(context);
				sWebViewUserAgentString = webview.getSettings().getUserAgentString();
				webview.destroy();
			}
		}
		return sWebViewUserAgentString;
	}

	/**
	 * Gets the current system timezone offset in minutes. This includes DST offset if applicable.
	 * 
	 * @return Returns the timezone offset in minutes.
	 */
	public static int getTimeZoneOffsetMin() {
		TimeZone tz = TimeZone.getDefault();
		Date d = new Date();
		// The offset in milliseconds is divided down to minutes and includes DST. For example,
		// UTC+5:30 gives 19800000 / 60000 = 330. Zones west of UTC give negative values.
		return (tz.getOffset(d.getTime()) / 60000);
	}

	/**
	 * Gets a new HttpClient instance.
	 * 
	 * @return Returns a new HttpClient instance
	 */
	private static HttpClient getHttpClient() {
		// A new client is built for every request, so no connections are reused between calls.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_SOCKET_TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);

		return client;
	}

	/**
	 * Makes an HTTP request.
	 * 
	 * @param host
	 *            Host object to send request to. Can be null for a default host.
	 * @param request
	 *            Request object to send to the server.
	 * @return Returns an object containing the response from the server.
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static HttpResponse makeHttpRequest(HttpHost host, HttpRequestBase request, boolean addWebViewUserAgentString) throws ClientProtocolException,
			IOException {
		HttpClient client = getHttpClient();
		if (addWebViewUserAgentString) {
			Context context =
					Utils.getApplicationContext();
			// The User-Agent header is left unset when no application context has been stored.
			if (context != null) {
				request.setHeader("User-Agent", Utils.getWebViewUserAgentString(context));
			}
		}

		HttpResponse response;
		// With a null host, the target is taken from the request URI.
		if (host != null) {
			response = client.execute(host, request);
		} else {
			response = client.execute(request);
		}

		return response;
	}

	/**
	 * Makes an HTTP GET request.
	 * 
	 * @param fullUrlPath
	 *            Full URL path for the request.
	 * @return Returns an object containing the response from the server.
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static HttpResponse makeHttpGetRequest(String fullUrlPath, boolean addWebViewUserAgentString) throws ClientProtocolException, IOException {
		HttpGet request = new HttpGet(fullUrlPath);
		return makeHttpRequest(null, request, addWebViewUserAgentString);
	}

	/**
	 * Makes an HTTP POST request.
	 * 
	 * @param fullUrlPath
	 *            Full URL path for the request.
	 * @param body
	 *            String body that should be added to the POST request.
	 * @return Returns an object containing the response from the server.
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 *             Thrown if the HTTP client cannot support the encoding needed to build the request. This should never occur.
	 */
	public static HttpResponse makeHttpPostRequest(String fullUrlPath, String body, boolean addWebViewUserAgentString) throws ClientProtocolException,
			IOException,
			UnsupportedEncodingException {
		HttpPost request = new HttpPost(fullUrlPath);
		// The string body is sent encoded as UTF-8.
		request.setEntity(new StringEntity(body, "UTF-8"));
		return makeHttpRequest(null, request, addWebViewUserAgentString);
	}

	/**
	 * Makes an HTTP POST request.
	 * 
	 * @param fullUrlPath
	 *            Full URL path for the request.
	 * @param body
	 *            Byte body that should be added to the POST request.
	 * @return Returns an object containing the response from the server.
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	public static HttpResponse makeHttpPostRequest(String fullUrlPath, byte[] body, boolean addWebViewUserAgentString) throws ClientProtocolException,
			IOException,
			UnsupportedEncodingException {
		HttpPost request = new HttpPost(fullUrlPath);
		request.setEntity(new ByteArrayEntity(body));
		return makeHttpRequest(null, request, addWebViewUserAgentString);
	}

	/**
	 * Returns the last known location of the device
	 * 
	 * @return Returns the last known location as a Location object.
	 */
	public static Location getLastKnownLocation() {
		Context context = sApplicationContext;
		if (context == null)
			return null;
		Location location = null;
		// Returns null when the permission flag is off. Otherwise only the network provider is
		// asked, and it may also return null.
		if (Permissions.allowAccessCoarseLocation == false) {
			return null;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		return location;
	}

	/**
	 * Encodes values used in the data part of the query string. They need to be escaped for commas, equals signs, and pipes (|).
	 * 
	 * @param values
	 *            Values string to escape, or null.
	 * @return Returns the encoded data values string.
	 */
	public static String encodeDataValues(String values) {
		if (values == null) {
			return null;
		}
		// '%' itself is not escaped. A value that already contains "%2C" therefore decodes to ','
		// rather than back to itself.
		return values.replace("=", "%3D").replace(",", "%2C").replace("|", "%7C");
	}

	/**
	 * Decodes the given string by unescaping commas, equals signs, and pipes (|).
	 * 
	 * @param data
	 *            Data string to decode.
	 * @return Returns the decoded string.
	 */
	public static String decodeDataValues(String data) {
		if (data == null) {
			return null;
		}
		return data.replace("%3D", "=").replace("%2C", ",").replace("%7C", "|");
	}

	public static void setCurrentThreadPriority(int priority) {
		try {
			android.os.Process.setThreadPriority(priority);
		}
		catch (SecurityException ex) {
			LOG.e(Tools.TAG, "exception in: Process.setThreadPriority:" + ex.getStackTrace());
		}
		catch (IllegalArgumentException ex) {
			LOG.e(Tools.TAG, "exception in: Process.setThreadPriority:" + ex.getStackTrace());
		}
	}

	/**
	 * Line breaks are dropped and the lines are joined directly. The stream is closed on return.
	 */
	public static String streamToStringNoCR(InputStream is) throws IOException {
		String line = "";
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		while ((line = rd.readLine()) != null) {
			total.append(line);
		}

		rd.close();
		return total.toString();
	}

	public static String streamToString(InputStream is) throws IOException {
		String line = "";
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		while ((line = rd.readLine()) != null) {
			// Every line, including the last, gets '\n'. "\r\n" endings therefore come back as
			// '\n'.
			total.append(line + '\n');
		}

		rd.close();
		return total.toString();
	}

	public static boolean isValidRequestParam(String param) {
		// Null, empty and whitespace-only values are all invalid.
		boolean isValid = (param != null) && (param.trim().length() != 0);
		return isValid;
	}

	public static String encodeUrl(String url) {
		// Only spaces are encoded. Every other character is left unchanged.
		return (url == null) ? null : url.replaceAll(" ", "%20");
	}

	private static Logger LOG = Logger.getInstance();

	public static String generateUID() {
		String uuid = UUID.randomUUID().toString();
		// Keeps the last 8 hex digits of a random UUID, which is 32 bits. Collisions become likely
		// at around 2^16 ids.
		return uuid.substring(uuid.length() - 8, uuid.length());
	}

	public static void closeStream(Closeable stream) {
		// A null stream is ignored. A close failure is logged, not thrown.
		if (stream != null) {
			try {
				stream.close();
			}
			catch (IOException e) {
				LOG.e(Tools.TAG, "Error while closing stream!");
			}
		}
	}
}
