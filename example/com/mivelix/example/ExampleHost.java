package com.mivelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mivelix.sdk.Utils;

import java.util.function.BooleanSupplier;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part shared by the examples: Robolectric plays the device (an example is a JUnit
 * class only so that Robolectric's runner can host it), example/run gives the key, secret and
 * image base as system properties.
 */
final class ExampleHost {
	static final String KEY = System.getProperty("example.apiKey");
	static final String SECRET = System.getProperty("example.secret");
	static final String IMAGE_BASE = System.getProperty("example.imageBase");

	private ExampleHost() {}

	static void run(Class<?> example) {
		Result result = JUnitCore.runClasses(example);
		result.getFailures().forEach(failure -> System.out.println("[failed] " + failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Lets the main looper and the SDK's request executor finish what they were given. */
	static void finish() throws Exception {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Utils.sExecutor.submit(() -> { }).get();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Raises the installed app's version code, as an upgrade from the store would. */
	static void upgradeTo(int versionCode) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
		System.out.println("[app] upgraded to version code " + versionCode);
	}
}
