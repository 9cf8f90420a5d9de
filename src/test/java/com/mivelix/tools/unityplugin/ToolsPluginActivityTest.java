/*
 * Tests ToolsWrapper, the static entry points a Unity game calls, and reads its messages to the
 * game from System.out. setUp resets SDK statics and the wrapper's activity, layout and callback
 * object name. The first test therefore shows that calls made before ToolsPluginActivity exists
 * send nothing. Once the activity is set up, the wrapper forwards Unity data, sessions and scores
 * to the SDK and passes install and update records to the named game object.
 */
package com.mivelix.tools.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mivelix.sdk.SdkTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class ToolsPluginActivityTest {
	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
	private final PrintStream mStdout = System.out;
	private AnalyticsServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = SdkTestSupport.server();
		SdkTestSupport.newProcess();
		// Clears the wrapper's static references so an activity or callback name from a previous
		// test does not carry over.
		for (String name : new String[] { "mActivity", "mBaseLayout", "mOnInstallCallbackGameObjectName" }) {
			Field field = ToolsWrapper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// Captures each UnitySendMessage line; autoflush makes it readable at once.
		System.setOut(new PrintStream(mOut, true));
	}

	@After
	public void tearDown() {
		// Restores the real stdout so capture does not leak into later tests.
		System.setOut(mStdout);
	}

	@Test
	public void callsBeforeStartDoNothing() throws Exception {
		ToolsWrapper.setOnInstallCallback("Game");
		ToolsWrapper.startSession(SdkTestSupport.KEY, SdkTestSupport.SECRET);
		SdkTestSupport.drain();
		// Without an activity nothing is posted, even after the executor drains.
		assertTrue(mServer.received.isEmpty());
	}

	@Test
	public void gameGetsInstallAndUpdateCallbacks() throws Exception {
		Robolectric.buildActivity(ToolsPluginActivity.class).setup();
		ToolsWrapper.setOnInstallCallback("Game");
		ToolsWrapper.addUnityData("dev-1", "Android", "2022.3");
		ToolsWrapper.startSession(SdkTestSupport.KEY, SdkTestSupport.SECRET);
		ToolsWrapper.sendScore(3, "ann", 50, 1, 0);
		// Idles the main looper before draining, in case the wrapper's calls pass through it on
		// their way to the executor.
		shadowOf(Looper.getMainLooper()).idle();
		SdkTestSupport.drain();

		// The Unity data closes the install record; index 2 is the score, after install and
		// session.
		assertTrue(mServer.received.get(0), mServer.received.get(0).contains("t=1004 ok: t=i,")
				&& mServer.received.get(0).endsWith(",dui=dev-1,os=Android,uv=2022.3"));
		assertTrue(mServer.received.get(2), mServer.received.get(2).contains("t=3005 ok: t=r,n=ann,"));
		assertTrue(mOut.toString(), mOut.toString().contains("UnitySendMessage(Game, OnInstallCallback, t=i,iu="));

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5;
		// A higher version code followed by a second start in the same process yields an update
		// callback with av=5 and avp=1.
		ToolsWrapper.startSession(SdkTestSupport.KEY, SdkTestSupport.SECRET);
		shadowOf(Looper.getMainLooper()).idle();
		SdkTestSupport.drain();
		assertTrue(mOut.toString(), mOut.toString().contains("UnitySendMessage(Game, OnUpdateCallback, t=u,av=5,avp=1,"));
		// Four posts: the three from the first start plus the single update from the second.
		assertEquals(mServer.received.toString(), 4, mServer.received.size());
	}
}
