/*
 * Robolectric tests of AdView. Each test sets creatives with setExtraData, whose
 * semicolon-separated entries hold a weight, an image name, two package names and a destination,
 * and then calls getAd. The tests then check three things: the strings recorded by a
 * CreativeServer.Events listener, the single ImageView child, and the package-visible fields
 * mImageUrl and mErrorAndState. Images come from CreativeServer's local HTTP host and load
 * asynchronously, so tests either wait with CreativeServer.await or sleep and then idle the main
 * looper. setUp clears SDK statics and the banner counter so no test sees state left by another.
 */
package com.mivelix.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivelix.sdk.SdkTestSupport;
import com.mivelix.sdk.exception.InvalidAdViewStateException;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AdViewTest {
	private Activity mActivity;
	private AdView mAdView;
	/**
	 * Collects loaded, clicked and failed:<cause> in call order; tests compare its toString with
	 * expected lists.
	 */
	private final CreativeServer.Events mEvents = new CreativeServer.Events();

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.newProcess();
		// Puts a fresh zero AtomicInteger into AdView's static banner counter, so each test starts
		// from zero instead of counting views made by earlier tests.
		Field count = AdView.class.getDeclaredField("sBannerCount");
		count.setAccessible(true);
		count.set(null, new AtomicInteger(0));
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mAdView = new AdView(mActivity);
		mAdView.setAdEventListener(mEvents);
	}

	/**
	 * Fails unless the view has exactly one child, then casts it; the last two tests rely on that
	 * child staying in place after a failed or stopped load.
	 */
	private ImageView shownImage() {
		assertEquals(1, mAdView.getChildCount());
		return (ImageView) mAdView.getChildAt(0);
	}

	@Test
	public void showsScaledCreativeAndOpensDestinationOnClick() throws Exception {
		// One entry: weight 1, creative.png, both package fields empty, then the destination.
		mAdView.setExtraData("1,creative.png,,,http://dest.example/page", CreativeServer.imageBase());
		mAdView.getAd("unit", "320x50", false);
		CreativeServer.await(() -> !mEvents.events.isEmpty());

		assertEquals("[loaded]", mEvents.events.toString());
		Bitmap shown = ((BitmapDrawable) shownImage().getDrawable()).getBitmap();
		// Pixel size of the displayed bitmap expected for a 320x50 request at the xhdpi density
		// fixed on the class.
		assertEquals(80, shown.getWidth());
		assertEquals(50, shown.getHeight());

		// One click must both start a VIEW intent for the destination and report clicked to the
		// listener.
		shownImage().performClick();
		Intent opened = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://dest.example/page", opened.getDataString());
		assertEquals("[loaded, clicked]", mEvents.events.toString());
	}

	@Test
	public void packageFiltersDropCreatives() throws Exception {
		String installed = mActivity.getPackageName();
		// Both entries are ineligible: a names the installed app in the third field, which drops
		// it, and b names an absent app in the fourth field, which drops it too.
		mAdView.setExtraData("1,a.png," + installed + ",,http://d/1;1,b.png,,not.installed.app,http://d/2",
				CreativeServer.imageBase());
		mAdView.getAd("unit", "320x50", false);
		// No wait is needed here: with nothing eligible, the failure is reported before getAd
		// returns and no child is added.
		assertEquals("[failed:no eligible ads]", mEvents.events.toString());
		assertEquals(0, mAdView.getChildCount());

		// With the fields swapped, both checks pass, because the third-field package is absent and
		// the fourth-field package is installed.
		mAdView.setExtraData("1,a.png,not.installed.app," + installed + ",http://d/1", CreativeServer.imageBase());
		mAdView.getAd("unit", "320x50", false);
		// Stopping right after getAd lets the test read the chosen creative's URL without waiting
		// for its download.
		mAdView.Stop();
		assertTrue(mAdView.mImageUrl.endsWith("/a.png"));
	}

	@Test
	public void weightedChoiceNeverPicksZeroWeight() throws Exception {
		// If weights were ignored, each draw would pick zero.png half the time, so 30 straight
		// one.png picks would have odds of about 2^-30.
		for (int i = 0; i < 30; i++) {
			mAdView.setExtraData("0,zero.png,,,http://d/0;1,one.png,,,http://d/1", CreativeServer.imageBase());
			mAdView.getAd("unit", "320x50", false);
			mAdView.Stop();
			assertTrue(mAdView.mImageUrl, mAdView.mImageUrl.endsWith("/one.png"));
		}
		assertEquals(1, mAdView.getChildCount());
	}

	@Test
	public void eachViewShowsOnlyItsLatestFetch() throws Exception {
		AdView second = new AdView(mActivity);
		CreativeServer.Events secondEvents = new CreativeServer.Events();
		second.setAdEventListener(secondEvents);
		mAdView.setExtraData("1,creative.png,,,http://d/1", CreativeServer.imageBase());
		second.setExtraData("1,creative.png,,,http://d/2", CreativeServer.imageBase());
		mAdView.getAd("unit", "320x50", false);
		// Two requests in a row on one view: only the later fetch may report, so exactly one
		// loaded is expected.
		mAdView.getAd("unit", "320x50", false);
		second.getAd("unit", "320x50", false);
		CreativeServer.await(() -> !mEvents.events.isEmpty() && !secondEvents.events.isEmpty());
		// Gives a superseded fetch time to finish and post its result, so a stray second event
		// would show up.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[loaded]", mEvents.events.toString());
		assertEquals("[loaded]", secondEvents.events.toString());
		assertNotNull(shownImage().getDrawable());
		assertNotNull(((ImageView) second.getChildAt(0)).getDrawable());
	}

	@Test
	public void missingImageOrStopGivesNoAd() throws Exception {
		mAdView.setExtraData("1,missing.png,,,http://d/1", CreativeServer.imageBase());
		mAdView.getAd("unit", "320x50", false);
		CreativeServer.await(() -> !mEvents.events.isEmpty());
		// CreativeServer answers 404 for a file it lacks, and the failure event then carries an
		// empty cause.
		assertEquals("[failed:]", mEvents.events.toString());

		mEvents.events.clear();
		mAdView.setExtraData("1,creative.png,,,http://d/1", CreativeServer.imageBase());
		mAdView.getAd("unit", "320x50", false);
		// Stop before the image arrives must suppress every callback and leave the ImageView
		// without a drawable.
		mAdView.Stop();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mEvents.events.isEmpty());
		assertNull(shownImage().getDrawable());
	}

	@Test
	public void requestChecksThrottleAndConfigurationThenSavesState() throws Exception {
		// Advances main-looper time 11 s so the throttle does not hold back this first request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		try {
			// Neither ad unit nor size has been set yet, so the request is refused and the message
			// shows the size as null.
			mAdView.sendRequestForAd();
			fail("request without ad unit accepted");
		} catch (InvalidAdViewStateException e) {
			assertEquals("Invalid adsize: 'null'", e.getMessage());
		}
		mAdView.setExtraData("1,creative.png,,,http://d/1", CreativeServer.imageBase());
		mAdView.getAd("unit", "320x50", false);
		mAdView.Stop();

		// This request goes through and stores the ad unit; after one more second of looper time
		// the 500 passed here is expected to have run out as REQUEST_TIMED_OUT.
		mAdView.sendRequestForAd(500);
		assertEquals("unit", mActivity.getSharedPreferences("MivelixAdState_AdViewSingleInstance", 0)
				.getString("adUnit", null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LastAdError.REQUEST_TIMED_OUT, mAdView.mErrorAndState.getLastError());

		mAdView.getAd("other", "320x50", false);
		mAdView.Stop();
		// Sent at once after switching to ad unit other, this request is throttled, so the stored
		// ad unit stays unit.
		mAdView.sendRequestForAd();
		assertEquals("unit", mActivity.getSharedPreferences("MivelixAdState_AdViewSingleInstance", 0)
				.getString("adUnit", null));

		// Two banners on screen need their own view ids; one that has left the screen no longer counts.
		AdView other = new AdView(mActivity);
		// Each banner sits in its own activity, so both are on screen at the same time with the
		// default view id.
		mActivity.setContentView(mAdView);
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(other);
		// Time moves on again so the throttle cannot hide the view-id check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		try {
			mAdView.sendRequestForAd();
			fail("second banner with the default view id accepted");
		} catch (InvalidAdViewStateException e) {
			assertEquals("Invalid burstly view id: 'AdViewSingleInstance'", e.getMessage());
		}
		((ViewGroup) other.getParent()).removeView(other);
		// With the other banner detached, the same request no longer throws.
		mAdView.sendRequestForAd();
	}
}
