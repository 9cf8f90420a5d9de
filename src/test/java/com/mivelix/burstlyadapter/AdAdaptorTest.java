/*
 * Tests the mediation adaptors against a local creative server: banner load and click, rejected
 * parameters, interstitials shown one at a time, separate views per adaptor, and precached
 * interstitials. Each test starts as a new SDK process with the static showing flag cleared,
 * because a value left over from an earlier test would change the outcome. The adaptor helper
 * builds a banner or interstitial adaptor for view id view1, records each callback as a short
 * string in mEvents and starts its transaction. CreativeServer.await waits for loads that finish
 * after the call returns.
 */
package com.mivelix.burstlyadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.burstly.lib.component.IBurstlyAdaptor;
import com.burstly.lib.component.IBurstlyAdaptorListener;
import com.mivelix.mobileads.AdView;
import com.mivelix.mobileads.CreativeServer;
import com.mivelix.sdk.SdkTestSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdAdaptorTest {
	private Activity mActivity;
	private final List<String> mEvents = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.newProcess();
		AdAdaptor.sIsShowingNow = false;
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private IBurstlyAdaptor adaptor(boolean interstitial, String creatives, String adSizes) throws Exception {
		Map<String, Object> creation = new HashMap<>();
		creation.put("context", mActivity);
		creation.put("viewId", "view1");
		creation.put("adaptorName", "mivelix");
		IBurstlyAdaptor adaptor = (interstitial ? new InterstitialAdaptorFactory() : new BannerAdaptorFactory())
				.createAdaptor(creation);
		adaptor.setAdaptorListener(new IBurstlyAdaptorListener() {
			public void didLoad(String network, boolean isInterstitial) { mEvents.add("didLoad"); }
			public void failedToLoad(String network, boolean isInterstitial, String reason) { mEvents.add("failed:" + reason); }
			public void adWasClicked(String network, boolean isInterstitial) { mEvents.add("clicked"); }
		});
		Map<String, Object> params = new HashMap<>();
		params.put("adUnit", "unit");
		params.put("adSizes", adSizes);
		params.put("creatives", creatives);
		params.put("imagebase", CreativeServer.imageBase());
		adaptor.startTransaction(params);
		return adaptor;
	}

	@Test
	public void bannerLoadsAndReportsClick() throws Exception {
		IBurstlyAdaptor banner = adaptor(false, "1,creative.png,,,http://dest.example/", "320x50");
		View view = banner.getNewAd();
		assertTrue(view instanceof AdView);
		// Loading is asynchronous, so mEvents is still empty right after getNewAd and the test
		// waits before checking it.
		CreativeServer.await(() -> !mEvents.isEmpty());
		assertEquals("[didLoad]", mEvents.toString());

		((ViewGroup) view).getChildAt(0).performClick();
		assertEquals("[didLoad, clicked]", mEvents.toString());
		// The click both reports to the listener and starts a view of the creative's last field,
		// the destination URL.
		assertEquals("http://dest.example/", shadowOf(mActivity).getNextStartedActivity().getDataString());
	}

	@Test
	public void bannerNeedsParametersAndEligibleCreative() throws Exception {
		try {
			// startTransaction must throw for a banner with null adSizes, and also for null
			// parameters given to an adaptor made with only a context.
			adaptor(false, "1,creative.png,,,http://d/", null);
			fail("banner without adSizes accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			new BannerAdaptorFactory().createAdaptor(Map.of("context", mActivity)).startTransaction(null);
			fail("null parameters accepted");
		} catch (IllegalArgumentException expected) {
		}
		// The third creative field is the app's own package here, and the banner reports failure
		// with the reason no eligible ads instead of loading.
		adaptor(false, "1,creative.png," + mActivity.getPackageName() + ",,http://d/", "320x50").getNewAd();
		assertEquals("[failed:no eligible ads]", mEvents.toString());
	}

	@Test
	public void interstitialOpensActivityOneAtATime() throws Exception {
		IBurstlyAdaptor interstitial = adaptor(true, "1,creative.png,,,http://d/", null);
		// An interstitial gives no view from getNewAd; it loads and then starts
		// AdInterstitialActivity by itself.
		assertNull(interstitial.getNewAd());
		CreativeServer.await(() -> !mEvents.isEmpty());
		assertEquals("[didLoad]", mEvents.toString());
		Intent started = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(AdInterstitialActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<AdInterstitialActivity> shown =
				Robolectric.buildActivity(AdInterstitialActivity.class, started).setup();
		ViewGroup content = shown.get().findViewById(android.R.id.content);
		// The activity's content child is the adaptor's own AdView instance, not a copy.
		assertSame(((AdAdaptor) interstitial).mAdView, content.getChildAt(0));

		interstitial.showPrecachedInterstitialAd();
		// A second show while the first is on screen goes to failedToLoad with a reason about one
		// showing now.
		assertTrue(mEvents.toString(), mEvents.get(1).contains("one is showing now"));

		// Recreated, e.g. on rotation, after the view was handed over: it closes instead of crashing.
		shown.recreate();
		assertTrue(shown.get().isFinishing());

		shown.pause().stop().destroy();
		// Destroying the activity clears the static flag, so a later interstitial can show.
		assertFalse(AdAdaptor.sIsShowingNow);
	}

	@Test
	public void bannerAndInterstitialAdaptorsKeepTheirOwnViews() throws Exception {
		IBurstlyAdaptor banner = adaptor(false, "1,creative.png,,,http://d/", "320x50");
		IBurstlyAdaptor interstitial = adaptor(true, "1,creative.png,,,http://d/", null);
		List<String> bannerEvents = new ArrayList<>();
		// A listener replaced after startTransaction still receives the banner's load and click,
		// while the interstitial's events stay in mEvents.
		banner.setAdaptorListener(new IBurstlyAdaptorListener() {
			public void didLoad(String network, boolean isInterstitial) { bannerEvents.add("didLoad"); }
			public void failedToLoad(String network, boolean isInterstitial, String reason) { bannerEvents.add("failed"); }
			public void adWasClicked(String network, boolean isInterstitial) { bannerEvents.add("clicked"); }
		});
		ViewGroup bannerView = (ViewGroup) banner.getNewAd();
		interstitial.precacheInterstitialAd();
		CreativeServer.await(() -> !bannerEvents.isEmpty() && !mEvents.isEmpty());
		bannerView.getChildAt(0).performClick();
		assertEquals("[didLoad, clicked]", bannerEvents.toString());
		assertEquals("[didLoad]", mEvents.toString());

		interstitial.showPrecachedInterstitialAd();
		Intent started = shadowOf(mActivity).getNextStartedActivity();
		View shown = ((ViewGroup) Robolectric.buildActivity(AdInterstitialActivity.class, started).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(((AdAdaptor) interstitial).mAdView, shown);
		assertNotSame(bannerView, shown);
		interstitial.destroy();
		// Destroying the interstitial leaves the banner alone: getNewAd still returns the same
		// banner view.
		assertSame(bannerView, banner.getNewAd());
	}

	@Test
	public void precachedInterstitialShowsOnRequest() throws Exception {
		IBurstlyAdaptor interstitial = adaptor(true, "1,creative.png,,,http://d/", null);
		interstitial.precacheInterstitialAd();
		CreativeServer.await(() -> !mEvents.isEmpty());
		assertEquals("[didLoad]", mEvents.toString());
		// Precaching reports didLoad without starting the activity. The start only comes with
		// showPrecachedInterstitialAd, which reports didLoad a second time.
		assertNull(shadowOf(mActivity).getNextStartedActivity());

		interstitial.showPrecachedInterstitialAd();
		assertEquals("[didLoad, didLoad]", mEvents.toString());
		assertEquals(AdInterstitialActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}
}
