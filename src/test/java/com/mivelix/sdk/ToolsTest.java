/*
 * Robolectric tests of the analytics side of Tools. Tools.startSession posts records to the local
 * AnalyticsServer, which decodes and checks each post and adds one line per post to received. The
 * tests assert on those lines, on the install data kept in Install's shared preferences, and on
 * events passed to the IToolsListener. The query value t joins topic and encoding: 1004 is an AES
 * install record, 2004 a session, 3005 a plain-text score and 4004 an update. startAgain mimics a
 * relaunch by resetting statics while keeping preferences, which reaches the resend,
 * no-second-install and upgrade paths. drain waits for the executor and then the main looper
 * before any assertion.
 */
package com.mivelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.SpannableString;

import org.robolectric.RuntimeEnvironment;

import com.mivelix.sdk.callbackevents.InstallEvent;
import com.mivelix.sdk.callbackevents.UpdateEvent;
import com.mivelix.sdk.exception.InvalidApiKeyException;
import com.mivelix.sdk.exception.InvalidThreadException;
import com.mivelix.sdk.request.CallableHttpResponse;
import com.mivelix.sdk.request.IHttpRequestCallback;
import com.mivelix.mobileads.CreativeServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private Application mApp;
	private AnalyticsServer mServer;
	/**
	 * Install and update events in delivery order; startAgain keeps this list, so counts add up
	 * across launches within one test.
	 */
	private final List<Object> mEvents = new ArrayList<>();
	private final IToolsListener mListener = new IToolsListener() {
		public void onUpdate(UpdateEvent event) { mEvents.add(event); }
		public void onInstall(InstallEvent event) { mEvents.add(event); }
	};

	@Before
	public void setUp() throws Exception {
		mServer = SdkTestSupport.server();
		SdkTestSupport.newProcess();
		mApp = RuntimeEnvironment.getApplication();
		Tools.setListener(mListener);
	}

	private SharedPreferences prefs() {
		return mApp.getSharedPreferences(Install.INSTALL_DATA, 0);
	}

	@Test
	public void firstStartReportsInstallAndSession() throws Exception {
		Tools.startSession(mApp, SdkTestSupport.KEY, SdkTestSupport.SECRET);
		SdkTestSupport.drain();

		// Exactly two posts, install before session; the message lists every received line if the
		// count is off.
		assertEquals(mServer.received.toString(), 2, mServer.received.size());
		assertTrue(mServer.received.get(0), mServer.received.get(0).startsWith("[server] t=1004 ok: t=i,iu="));
		assertTrue(mServer.received.get(1), mServer.received.get(1).startsWith("[server] t=2004 ok: t=s,su="));
		assertEquals(1, mEvents.size());
		// The install event carries the uid that was just stored.
		assertEquals(prefs().getString(Install.INSTALL_UID_KEY, ""), ((InstallEvent) mEvents.get(0)).mInstallUid);
		// An empty stored record means the server confirmed the install; the ? default tells a
		// cleared value from a missing key.
		assertEquals("", prefs().getString(Install.INSTALL_ALL_DATA_KEY, "?"));
	}

	private String received(int index) {
		return mServer.received.get(index);
	}

	/** A later launch of the same app: new process, same storage. */
	private void startAgain(String key) throws Exception {
		SdkTestSupport.newProcess();
		Tools.setListener(mListener);
		mServer.received.clear();
		Tools.startSession(mApp, key, SdkTestSupport.SECRET);
		SdkTestSupport.drain();
	}

	@Test
	public void secondStartMakesNoSecondInstall() throws Exception {
		Tools.startSession(mApp, SdkTestSupport.KEY, SdkTestSupport.SECRET);
		SdkTestSupport.drain();
		String uid = prefs().getString(Install.INSTALL_UID_KEY, "");

		startAgain(SdkTestSupport.KEY);

		assertEquals(mServer.received.toString(), 1, mServer.received.size());
		// A relaunch posts only the session, and that session still carries the first launch's
		// install uid.
		assertTrue(received(0), received(0).contains("t=2004 ok: t=s,su=") && received(0).contains(",iu=" + uid + ","));
		assertEquals(1, mEvents.size());
	}

	@Test
	public void rejectedInstallIsResentUntilConfirmed() throws Exception {
		// The host name is the key lowercased, but a= carries it as given: the server refuses it.
		Tools.startSession(mApp, "TestKey", SdkTestSupport.SECRET);
		SdkTestSupport.drain();
		// The rejected record stays stored, still starting with its kind and the install uid.
		assertTrue(received(0), received(0).startsWith("[server] t=1004 REJECTED"));
		String stored = prefs().getString(Install.INSTALL_ALL_DATA_KEY, "");
		assertTrue(stored, stored.startsWith("t=i,iu=" + prefs().getString(Install.INSTALL_UID_KEY, "")));

		startAgain(SdkTestSupport.KEY);

		// With the right key, the stored record is posted again unchanged and cleared once it is
		// confirmed.
		assertTrue(received(0), received(0).startsWith("[server] t=1004 ok: " + stored));
		assertEquals("", prefs().getString(Install.INSTALL_ALL_DATA_KEY, "?"));
		// The listener fires only for the confirmed install, so there is one event across both
		// launches.
		assertEquals(1, mEvents.size());
	}

	@Test
	public void unreachableServerLeavesInstallStored() throws Exception {
		// The key forms the host name, and this one leads to no server, so no post arrives.
		Tools.startSession(mApp, "nohost", SdkTestSupport.SECRET);
		SdkTestSupport.drain();
		assertTrue(mServer.received.isEmpty());
		// The pending flag drops after the failed attempt, while the install record stays stored
		// for a later launch.
		assertFalse(Install.sSendInstallPending);
		assertTrue(prefs().getString(Install.INSTALL_ALL_DATA_KEY, "").startsWith("t=i,"));
	}

	@Test
	public void upgradeReportsUpdateWithBothVersions() throws Exception {
		// A styled label comes back from the package manager as a Spanned, not a String.
		shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
				.applicationInfo.nonLocalizedLabel = new SpannableString("Styled");
		Tools.startSession(mApp, SdkTestSupport.KEY, SdkTestSupport.SECRET);
		SdkTestSupport.drain();
		// The Spanned label is sent as its plain text.
		assertTrue(received(0), received(0).contains(",al=Styled,"));
		// Raises the installed version code from 1 to 2 before the relaunch.
		shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionCode = 2;

		startAgain(SdkTestSupport.KEY);

		assertTrue(received(0), received(0).startsWith("[server] t=4004 ok: t=u,iu="));
		assertTrue(received(0), received(0).contains(",al=Styled,") && received(0).contains(",av=2,"));
		// Index 1, because the install event from the first launch sits at 0.
		UpdateEvent update = (UpdateEvent) mEvents.get(1);
		assertEquals(2, update.mAppVersionCode);
		assertEquals(1, update.mAppVersionCodePrevious);
		assertEquals("", prefs().getString(Update.UPDATE_ALL_DATA_KEY, "?"));
		assertEquals(2, prefs().getInt(Install.VERSION_CODE_KEY, 0));
	}

	@Test
	public void referrerAndUnityDataReachInstallRecord() throws Exception {
		mApp.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(mApp.getPackageName()).putExtra("referrer", "utm_source=ad,x"));
		// Idling delivers the broadcast before the session starts, so the referrer is in place for
		// the install record.
		shadowOf(Looper.getMainLooper()).idle();
		Tools.addUnityData("device-1", "Android OS 15", "2022.3");

		Tools.startSession(mApp, SdkTestSupport.KEY, SdkTestSupport.SECRET);
		SdkTestSupport.drain();

		// The referrer is URL-encoded (= becomes %3D, a comma becomes %2C), while the Unity fields
		// follow as given, spaces included.
		assertTrue(received(0), received(0).contains(",ref=utm_source%3Dad%2Cx,dui=device-1,os=Android OS 15,uv=2022.3"));
		// The event gets the referrer as broadcast, not the encoded form.
		assertEquals("utm_source=ad,x", ((InstallEvent) mEvents.get(0)).mReferrer);
	}

	@Test
	public void scoresArePostedWithCheckedHash() throws Exception {
		Tools.startSession(mApp, SdkTestSupport.KEY, SdkTestSupport.SECRET);
		// This overload takes no second value and sends v2=0; the next call passes 45 as v2.
		Score.send(7, "ann=1,b|c", 1200L, 3);
		Score.send(7, "bob", 1200L, 45L, 3);
		SdkTestSupport.drain();

		// Indexes 2 and 3 follow the install and session posts; the name's =, comma and | are
		// percent-encoded.
		assertTrue(received(2), received(2).startsWith("[server] t=3005 ok: t=r,n=ann%3D1%2Cb%7Cc,iu="));
		// The server recomputes h from these fields and the secret, so ok means the SDK's hash
		// matched.
		assertTrue(received(2), received(2).contains(",g=7,m=3,v=1200,v2=0,h="));
		assertTrue(received(3), received(3).contains("t=3005 ok: t=r,n=bob,") && received(3).contains(",v2=45,"));
	}

	@Test
	public void invalidKeyOrThreadIsRefused() throws Exception {
		try {
			Tools.startSession(mApp, "", SdkTestSupport.SECRET);
			fail("empty key accepted");
		} catch (InvalidApiKeyException expected) {
		}
		try {
			// The two-argument overload refuses a null secret with the same exception as an empty
			// key.
			Tools.startSession(SdkTestSupport.KEY, null);
			fail("null secret accepted");
		} catch (InvalidApiKeyException expected) {
		}
		SdkTestSupport.newProcess();
		try {
			// init fails inside the executor thread, so its InvalidThreadException arrives wrapped
			// in ExecutionException.
			Executors.newSingleThreadExecutor().submit(() -> Tools.init(mApp)).get();
			fail("init off the main thread accepted");
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof InvalidThreadException);
		}
		SdkTestSupport.drain();
		assertTrue(mServer.received.isEmpty());
		// The refused calls sent nothing and stored no install uid.
		assertNull(prefs().getString(Install.INSTALL_UID_KEY, null));
	}

	@Test
	public void httpHelpersWorkOffTheMainThreadAndWithoutABody() throws Exception {
		Tools.init(mApp);
		String url = "http://" + CreativeServer.imageBase() + "creative.png";
		// Runs the GET on the SDK executor, off the main thread, against CreativeServer, which
		// answers 200 for an existing file.
		assertEquals(200, Utils.sExecutor.submit(() -> Utils.makeHttpGetRequest(url, true)).get()
				.getStatusLine().getStatusCode());

		List<String> results = new ArrayList<>();
		// A 204 response has no entity; onComplete runs before the constructor returns and
		// receives an empty body rather than null.
		new CallableHttpResponse(new BasicHttpResponse(HttpVersion.HTTP_1_1, 204, "No Content"),
				new IHttpRequestCallback() {
					public void onComplete(CallableHttpResponse response) {
						results.add(response.getStatusCode() + ":" + response.getBody());
					}
					public void onError(String errorMessage, boolean fatalError) { results.add(errorMessage); }
				});
		assertEquals("[204:]", results.toString());
	}

	@Test
	public void shutdownStopsRequests() throws Exception {
		Tools.init(mApp);
		Tools.shutdown(mApp);
		// After shutdown the shared executor takes no further requests.
		assertTrue(Utils.sExecutor.isShutdown());
	}
}
