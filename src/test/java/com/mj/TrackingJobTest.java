/*
 * Tests ZhuamobTracking's static calls and the ad remove button against a running layout. Event
 * calls become EVENT records on the server. onEvent's number is sent as eventDuration, and a
 * begin/end pair sends the elapsed milliseconds. onPause stores LAST_LOGOUT_TIME in preferences,
 * and onResume sends a new ONSTART record only when that time is older than
 * GlobalSignal.maxTimeGap. The remove-button tests rely on config fields removeAdTurnon and
 * adbackTimerange to hide ads and hold back new ones.
 */
package com.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import com.adsdk.android.ZhuamobTracking;
import com.mj.basic.GlobalSignal;
import com.mj.common.Constant;
import com.mj.newad.MjAdView;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingJobTest extends SdkTestBase {

	/**
	 * Counts direct children that are Buttons labelled "×", the remove button; nested views are
	 * not searched.
	 */
	private static int buttons(ViewGroup ad) {
		int count = 0;
		for (int i = 0; i < ad.getChildCount(); i++) {
			if (ad.getChildAt(i) instanceof Button && "\u00d7".equals(((Button) ad.getChildAt(i)).getText().toString())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void trackingCallsSendTheirRecords() throws Exception {
		HostActivity activity = start();
		waitForRecords(Constant.IMPRESSION_2, 1);
		ZhuamobTracking.onEvent(activity, "level", 42);
		ZhuamobTracking.onEventBegin(activity, "play");
		// Real sleep, not looper idling, since the asserted duration is at least 300 ms of elapsed
		// time.
		Thread.sleep(300);
		ZhuamobTracking.onEventEnd(activity, "play");
		// An end without a begin sends no record: only two EVENT records are expected.
		ZhuamobTracking.onEventEnd(activity, "never begun");
		ZhuamobTracking.onError(activity, "boom");
		waitForRecords(Constant.ERROR_10, 1);
		List<JSONObject> events = records(Constant.EVENT_9);
		assertEquals(2, events.size());
		assertEquals("level", events.get(0).getString(Constant.eventKey));
		assertEquals(42, events.get(0).getLong(Constant.eventDuration));
		assertEquals("play", events.get(1).getString(Constant.eventKey));
		assertTrue(events.get(1).getLong(Constant.eventDuration) >= 300);
		assertEquals("boom", records(Constant.ERROR_10).get(0).getString(Constant.failMsg));

		ZhuamobTracking.onPause(activity);
		long logout = activity.getSharedPreferences(Constant.CLIENT_SDK_CONFIG, Context.MODE_PRIVATE).getLong(Constant.LAST_LOGOUT_TIME, 0);
		assertTrue(System.currentTimeMillis() - logout < 5000);
		// Resuming right after the pause is within maxTimeGap, so no new ONSTART is sent.
		ZhuamobTracking.onResume(activity);
		// Backdating the logout by maxTimeGap plus one second makes the next resume count as a new
		// start; idling 500 ms confirms only that one, two ONSTARTs in all.
		activity.getSharedPreferences(Constant.CLIENT_SDK_CONFIG, Context.MODE_PRIVATE).edit()
				.putLong(Constant.LAST_LOGOUT_TIME, System.currentTimeMillis() - GlobalSignal.maxTimeGap - 1000).commit();
		ZhuamobTracking.onResume(activity);
		waitForRecords(Constant.ONSTART_0, 2);
		idleFor(500);
		assertEquals(2, records(Constant.ONSTART_0).size());
	}

	@Test
	public void removeButtonTakesTheAdAwayUntilTheAdBackTimeHasPassed() throws Exception {
		// removeAdTurnon shows the button; adbackTimerange 3 holds ads back for at least 3000 ms
		// after removal, as the final assertion checks.
		config("\"cycleTime\": 1, \"isAutoSet\": 1", ration("exchange", 1, 1, "k"), ", \"removeAdTurnon\": true, \"adbackTimerange\": 3");
		final HostActivity activity = start();
		final ViewGroup first = waitForAd(activity, MjAdView.class);
		assertEquals(1, buttons(first));
		waitFor("a newer ad", new Callable<Boolean>() {
			public Boolean call() {
				return adHolder(activity).getChildCount() == 1 && adHolder(activity).getChildAt(0) != first;
			}
		});
		ViewGroup second = waitForAd(activity, MjAdView.class);
		// Only the newest ad carries the button; the replaced one shows none.
		assertEquals(0, buttons(first));
		assertEquals(1, buttons(second));
		// The button is the ad's last child; clicking it empties the holder at once.
		second.getChildAt(second.getChildCount() - 1).performClick();
		long removed = System.currentTimeMillis();
		assertEquals(0, adHolder(activity).getChildCount());
		// 500 ms lets an in-flight request land; the count must then stay flat for 1.5 s within
		// the hold-back time.
		idleFor(500);
		int requested = requests("2").size();
		idleFor(1500);
		assertEquals(requested, requests("2").size());
		assertEquals(0, adHolder(activity).getChildCount());
		assertNotSame(second, waitForAd(activity, MjAdView.class));
		assertTrue(System.currentTimeMillis() - removed >= 3000);
	}

	@Test
	public void noRemoveButtonWhenTheConfigTurnsItOff() throws Exception {
		config("\"isAutoSet\": 0", ration("exchange", 1, 1, "k"), ", \"removeAdTurnon\": false");
		ViewGroup ad = waitForAd(start(), MjAdView.class);
		waitForRecords(Constant.IMPRESSION_2, 1);
		assertEquals(0, buttons(ad));
	}
}
