/*
 * Plays the mediation host against the banner and interstitial adaptor factories, using an xhdpi
 * Robolectric activity. The adaptor helper creates each adaptor and attaches a listener that
 * prints every callback and records it in mEvents. It then starts the transaction with a one-line
 * creatives string and the image base. awaitEvents idles the main looper until mEvents reaches a
 * count. The run covers a banner load and click, a new request after 11 s, a banner whose creative
 * names the app's own package, a directly shown interstitial and a precached one.
 */
package com.mivelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.burstly.lib.component.IBurstlyAdaptor;
import com.burstly.lib.component.IBurstlyAdaptorListener;
import com.burstly.lib.feature.networks.IAdaptorFactory;
import com.mivelix.burstlyadapter.AdInterstitialActivity;
import com.mivelix.burstlyadapter.BannerAdaptorFactory;
import com.mivelix.burstlyadapter.InterstitialAdaptorFactory;
import com.mivelix.mobileads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The Burstly mediation SDK's part: it makes the adaptors, starts their transactions and shows
 * what they give.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class BurstlyExample {
	/**
	 * Every callback and every printed step, in order; print adds to it too, so its size counts
	 * both.
	 */
	private final List<String> mEvents = new ArrayList<>();
	private Activity mActivity;

	public static void main(String[] args) {
		ExampleHost.run(BurstlyExample.class);
	}

	private IBurstlyAdaptor adaptor(IAdaptorFactory factory, String name, String creatives) {
		IBurstlyAdaptor adaptor = factory.createAdaptor(Map.of("context", mActivity, "viewId", "view-" + name,
				"adaptorName", name));
		adaptor.setAdaptorListener(new IBurstlyAdaptorListener() {
			public void didLoad(String network, boolean isInterstitial) {
				print(network + ": didLoad interstitial=" + isInterstitial);
			}

			public void failedToLoad(String network, boolean isInterstitial, String reason) {
				print(network + ": failedToLoad \"" + reason + "\"");
			}

			public void adWasClicked(String network, boolean isInterstitial) {
				print(network + ": adWasClicked");
			}
		});
		adaptor.startTransaction(Map.of("adUnit", "unit-" + name, "adSizes", "320x50", "creatives", creatives,
				"imagebase", ExampleHost.IMAGE_BASE));
		return adaptor;
	}

	private void print(String event) {
		mEvents.add(event);
		System.out.println("[burstly] " + event);
	}

	private void awaitEvents(int count) throws InterruptedException {
		ExampleHost.await(() -> mEvents.size() >= count);
	}

	/**
	 * Takes the next activity start that the shadow recorded and prints its class short name, or
	 * the action and data URI of an implicit intent. It returns the intent so the caller can build
	 * that activity from it.
	 */
	private Intent startedActivity() {
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		print("activity started: " + (intent.getComponent() != null ? intent.getComponent().getShortClassName()
				: intent.getAction() + " " + intent.getDataString()));
		return intent;
	}

	@Test
	public void run() throws Exception {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();

		IBurstlyAdaptor banner = adaptor(new BannerAdaptorFactory(), "banner",
				"1,creative.png,,,http://dest.example/banner");
		AdView bannerView = (AdView) banner.getNewAd();
		awaitEvents(1);
		ImageView image = (ImageView) bannerView.getChildAt(0);
		BitmapDrawable shown = (BitmapDrawable) image.getDrawable();
		// xhdpi gives a density of 2.0, so the printed size shows whether the 40x25 creative was
		// scaled by density: 80x50 if it was.
		print("banner shows a " + shown.getBitmap().getWidth() + "x" + shown.getBitmap().getHeight()
				+ " image (creative.png is 40x25; display density "
				+ mActivity.getResources().getDisplayMetrics().density + ")");
		image.performClick();
		startedActivity();

		// Under Robolectric this advances the shadow clock by 11 s without waiting. The prefs file
		// read after the request is AdState's prefix plus the view id AdViewSingleInstance.
		SystemClock.sleep(Duration.ofSeconds(11).toMillis());
		bannerView.sendRequestForAd();
		print("sendRequestForAd saved state: " + mActivity.getSharedPreferences("MivelixAdState_AdViewSingleInstance", 0).getAll());

		// The third creative field is the app's own package; the adaptor test expects this case to
		// end in failedToLoad with no eligible ads.
		adaptor(new BannerAdaptorFactory(), "filtered",
				"1,creative.png," + mActivity.getPackageName() + ",,http://dest.example/filtered").getNewAd();

		IBurstlyAdaptor interstitial = adaptor(new InterstitialAdaptorFactory(), "interstitial",
				"1,creative.png,,,http://dest.example/interstitial");
		print("interstitial getNewAd returns " + interstitial.getNewAd());
		// Waits for one event beyond the current count, because the print above has already added
		// its own entry.
		awaitEvents(mEvents.size() + 1);
		ActivityController<AdInterstitialActivity> opened = Robolectric.buildActivity(AdInterstitialActivity.class,
				startedActivity()).setup();
		ViewGroup content = opened.get().findViewById(android.R.id.content);
		print("AdInterstitialActivity holds " + content.getChildAt(0).getClass().getSimpleName());
		// Asked to show while the activity still holds the view; the adaptor test expects a
		// failure saying one is showing now.
		interstitial.showPrecachedInterstitialAd();
		opened.pause().stop().destroy();
		print("AdInterstitialActivity closed");

		IBurstlyAdaptor precached = adaptor(new InterstitialAdaptorFactory(), "precached",
				"1,creative.png,,,http://dest.example/precached");
		precached.precacheInterstitialAd();
		awaitEvents(mEvents.size() + 1);
		precached.showPrecachedInterstitialAd();
		startedActivity();
	}
}
