/*
 * Drives the analytics SDK through an app's life on a Robolectric device. The app receives an
 * install referrer broadcast, runs a first session with two scores, then starts a second session
 * after the version code is raised, and finally shuts down. Each phase ends with
 * ExampleHost.finish, which drains the main looper and the SDK's request executor before the next
 * phase starts. The listener is set before the first startSession, so it prints every install and
 * update event reported from then on.
 */
package com.mivelix.example;

import android.app.Application;
import android.content.Intent;

import com.mivelix.sdk.IToolsListener;
import com.mivelix.sdk.Score;
import com.mivelix.sdk.Session;
import com.mivelix.sdk.Tools;
import com.mivelix.sdk.callbackevents.InstallEvent;
import com.mivelix.sdk.callbackevents.UpdateEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app that calls the analytics SDK: install, session, scores, then an upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

	/**
	 * Runs this class through JUnitCore and exits with 0 or 1, so the example can be started from
	 * the command line.
	 */
	public static void main(String[] args) {
		ExampleHost.run(AppExample.class);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The store's install broadcast, taken by the receiver that the manifest registers.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=example&utm_campaign=launch"));
		ExampleHost.finish();

		Tools.setListener(new IToolsListener() {
			public void onInstall(InstallEvent e) {
				System.out.println("[app] onInstall uid=" + e.mInstallUid + " package=" + e.mPackageName
						+ " referrer=" + e.mReferrer);
			}

			public void onUpdate(UpdateEvent e) {
				System.out.println("[app] onUpdate version " + e.mAppVersionCodePrevious + " -> " + e.mAppVersionCode);
			}
		});
		Tools.startSession(app, ExampleHost.KEY, ExampleHost.SECRET);
		Score.send(1, "player one", 1200, 2);
		Score.send(1, "player one", 1200, 35, 2);
		ExampleHost.finish();

		// The first session is ended before the version code changes, so the second startSession
		// runs against version code 2.
		Session.end();
		ExampleHost.upgradeTo(2);
		Tools.startSession(app, ExampleHost.KEY, ExampleHost.SECRET);
		ExampleHost.finish();

		Tools.shutdown(app);
		System.out.println("[app] shut down");
	}
}
