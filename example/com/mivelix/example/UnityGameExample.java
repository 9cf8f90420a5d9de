/*
 * Runs a game whose main activity is the plug-in's, calling ToolsWrapper the way the game's
 * scripts would. The calls set the callback name, add Unity device data, start a session and send
 * a score, then start a second session after the version code is raised to 3. ExampleHost.finish
 * drains the looper and request executor between the two phases, and the activity is torn down at
 * the end.
 */
package com.mivelix.example;

import com.mivelix.tools.unityplugin.ToolsPluginActivity;
import com.mivelix.tools.unityplugin.ToolsWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A Unity game: its main activity is the plug-in's, and its scripts call ToolsWrapper.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

	public static void main(String[] args) {
		ExampleHost.run(UnityGameExample.class);
	}

	@Test
	public void run() throws Exception {
		ActivityController<ToolsPluginActivity> game = Robolectric.buildActivity(ToolsPluginActivity.class).setup();

		ToolsWrapper.setOnInstallCallback("MivelixCallbacks");
		ToolsWrapper.addUnityData("unity-device-42", "Android OS 15 / API-35", "2022.3.10f1");
		ToolsWrapper.startSession(ExampleHost.KEY, ExampleHost.SECRET);
		ToolsWrapper.sendScore(2, "unity player", 900, 5, 1);
		ExampleHost.finish();

		ExampleHost.upgradeTo(3);
		ToolsWrapper.startSession(ExampleHost.KEY, ExampleHost.SECRET);
		ExampleHost.finish();

		game.pause().stop().destroy();
	}
}
