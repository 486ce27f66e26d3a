/*
 * Drives a host activity's ZhuamobLayout through the banner flow against the stub server set up in
 * SdkTestBase: config fetch (requests with status "1"), ad fetch (status "2"), display as an
 * MjAdView, and statistics records. Each test first shapes what the server returns with config, ad
 * or write, then calls start(). Results arrive asynchronously, so tests poll the main looper with
 * waitFor or waitForRecords before asserting. Tests that start a second layout call
 * ZhuamobLayout.clean() first so the earlier layout's cycle stops. Static state changed here is
 * reset in a finally block or by the base class's @Before.
 */
package com.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsdk.android.ZhuamobLayout;
import com.mj.common.Constant;
import com.mj.component.gif.GifView;
import com.mj.newad.MjAdView;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BannerJobTest extends SdkTestBase {

	/**
	 * A waitFor condition that stays false while the drawable is null or not a BitmapDrawable, so
	 * it holds only once the ad image has been fetched and set.
	 */
	private static Callable<Boolean> imageShown(final ImageView view) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return view.getDrawable() instanceof BitmapDrawable;
			}
		};
	}

	@Test
	public void layoutFetchesConfigAndShowsTheServedAd() throws Exception {
		// Both records are awaited before the assertions below because impression and handling
		// records are sent after the ad shows, not with it.
		HostActivity activity = start();
		ViewGroup ad = waitForAd(activity, MjAdView.class);
		waitFor("image", imageShown((ImageView) ad.getChildAt(0)));
		waitForRecords(Constant.IMPRESSION_2, 1);
		waitForRecords(Constant.HANDLEAD_5, 1);
		// The config request carries the app key under config.k; requests("2") counting one shows
		// a single ad fetch for a single showing.
		assertEquals("demo-app-key", requests("1").get(0).getJSONObject("config").getString("k"));
		assertEquals(1, requests("2").size());
		JSONObject impression = records(Constant.IMPRESSION_2).get(0);
		// isActionFail is "1" on a shown ad; the refused-ad test below expects "0". The consume
		// ids 11 and 22 come from the served ad.
		assertEquals("1", impression.getString(Constant.isActionFail));
		assertEquals("11", impression.getString(Constant.consumeAppid));
		assertEquals("22", impression.getString(Constant.consumeUserid));
		assertEquals("demo-app-key", impression.getString(Constant.appid));
		assertEquals(1, impression.getInt(Constant.adtype));
		assertEquals("robolectric", impression.getString(Constant.manufacturer));
		assertEquals(1, records(Constant.ONSTART_0).size());
		assertEquals(1, records(Constant.REQUEST_1).size());
		assertTrue(activity.heard.contains("onRequestAd"));
		assertTrue(activity.heard.contains("onImpressionAd"));
		// The display callback is a separate fetch of track/display, so it is polled for rather
		// than assumed to have arrived with the impression.
		waitFor("display callback", new Callable<Boolean>() {
			public Boolean call() {
				return server.fetched().contains("track/display");
			}
		});
	}

	@Test
	public void layoutFromXmlTakesTheKeyFromTheManifest() throws Exception {
		// fromXml is a static field, so it is reset in finally; otherwise a failed wait would
		// leave every later test building its layout through the XML path.
		HostActivity.fromXml = true;
		try {
			waitForAd(start(), MjAdView.class);
		} finally {
			HostActivity.fromXml = false;
		}
		assertEquals("demo-app-key", requests("1").get(0).getJSONObject("config").getString("k"));
		waitForRecords(Constant.IMPRESSION_2, 1);
	}

	@Test
	public void eachDisplayTypeShowsItsViews() throws Exception {
		// Display type 2 shows the app name and description as text at children 1 and 2; types 3
		// and 4 below show a WebView and a GifView at child 0.
		ad(2, 1);
		ViewGroup ad = waitForAd(start(), MjAdView.class);
		assertEquals("Demo app", ((TextView) ad.getChildAt(1)).getText().toString());
		assertEquals("A demo ad", ((TextView) ad.getChildAt(2)).getText().toString());
		// Clears the previous layout's state between starts, so the next start fetches and shows
		// the newly served type.
		ZhuamobLayout.clean();
		ad(3, 1);
		ad = waitForAd(start(), MjAdView.class);
		assertEquals(server.base() + "page.html", shadowOf((WebView) ad.getChildAt(0)).getLastLoadedUrl());
		ZhuamobLayout.clean();
		ad(4, 1);
		ad = waitForAd(start(), MjAdView.class);
		assertTrue(ad.getChildAt(0) instanceof GifView);
		waitFor("gif image", imageShown((ImageView) ad.getChildAt(0)));
	}

	@Test
	public void refusedAdGivesFailedImpression() throws Exception {
		// An ad response with status 500 yields an impression record with isActionFail "0", the
		// failure callback, and an empty ad holder.
		write("ad.json", "{\"status\": \"500\"}");
		HostActivity activity = start();
		waitForRecords(Constant.IMPRESSION_2, 1);
		assertEquals("0", records(Constant.IMPRESSION_2).get(0).getString(Constant.isActionFail));
		assertTrue(activity.heard.contains("onimpressioinFailed"));
		assertEquals(0, adHolder(activity).getChildCount());
	}

	@Test
	public void autoSetRotatesAdsKeepingTheNewestOnly() throws Exception {
		// With isAutoSet 1 the layout keeps fetching new ads on the cycle; three impressions with
		// still one child shows each new ad replaces the old one.
		config("\"cycleTime\": 1, \"isAutoSet\": 1", ration("exchange", 1, 1, "k"), "");
		HostActivity activity = start();
		waitForRecords(Constant.IMPRESSION_2, 3);
		assertEquals(1, adHolder(activity).getChildCount());
		// The check is at least 3, not exactly 3, because the next ad request may already have
		// been sent.
		assertTrue(requests("2").size() >= 3);
	}

	@Test
	public void withoutAutoSetOneAdIsShownPerShowing() throws Exception {
		// With isAutoSet 0, idling past the cycle time still leaves one ad request; only hiding
		// and reshowing the window yields the second impression.
		config("\"cycleTime\": 1, \"isAutoSet\": 0", ration("exchange", 1, 1, "k"), "");
		HostActivity activity = start();
		waitForRecords(Constant.IMPRESSION_2, 1);
		idleFor(2500);
		assertEquals(1, requests("2").size());
		activity.layout.dispatchWindowVisibilityChanged(View.GONE);
		activity.layout.dispatchWindowVisibilityChanged(View.VISIBLE);
		waitForRecords(Constant.IMPRESSION_2, 2);
	}

	@Test
	public void rationWithoutItsNetworkSdkRollsOverToTheNext() throws Exception {
		// The domob ration has priority 1 and is tried first; the HANDLEAD record's failMsg naming
		// "exchange" shows the priority-2 ration served the ad.
		config("\"isAutoSet\": 0", ration("domob", 7, 1, "k") + "," + ration("exchange", 1, 2, "k"), "");
		HostActivity activity = start();
		waitForAd(activity, MjAdView.class);
		assertEquals(1, records(Constant.HANDLEAD_5).size());
		assertEquals("exchange", records(Constant.HANDLEAD_5).get(0).getString(Constant.failMsg));
	}

	@Test
	public void unreachableServerIsRetriedAndTheSavedConfigUsed() throws Exception {
		// Nothing listens at this address, so the first config fetch fails and never reaches the
		// stub; that is why requests("1") later counts only the retry.
		Constant.urlSst = "http://127.0.0.1:1/";
		HostActivity activity = start();
		idleFor(2000);
		Constant.urlSst = server.base();
		// The retry gets status 500, so the ad can only come from the saved config written next
		// under the app key plus OFFLINE_CONFIG_STR in the files dir.
		write("config.json", "{\"status\": \"500\"}");
		String saved = new String(java.nio.file.Files.readAllBytes(new File("stubs/server/data/config.json").toPath()), "UTF-8");
		java.nio.file.Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(),
				"demo-app-key" + Constant.OFFLINE_CONFIG_STR).toPath(), saved.getBytes("UTF-8"));
		waitForAd(activity, MjAdView.class);
		assertEquals(1, requests("1").size());
		assertEquals(1, core(activity).retry_times);
	}

	@Test
	public void appWithoutPhoneStatePermissionGetsDialogAndNoSdk() throws Exception {
		// Leaves only the internet and network-state permissions, dropping phone state, before the
		// activity is built.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.adsdk.android").requestedPermissions =
				new String[] { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE };
		// Built without show(), and the server must see no request even after a second of idling,
		// so the SDK refuses before any network work.
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		assertEquals("权限不完整，请参考抓猫SDK手册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, activity.layout.getChildCount());
		idleFor(1000);
		assertEquals(0, server.received().size());
	}

	@Test
	public void hiddenWindowPausesTheCycleAndCleanStopsIt() throws Exception {
		// After GONE, 1.5 s lets a request already in flight land before counting; the count must
		// then hold for 2 s.
		config("\"cycleTime\": 1, \"isAutoSet\": 1", ration("exchange", 1, 1, "k"), "");
		HostActivity activity = start();
		waitForRecords(Constant.IMPRESSION_2, 1);
		activity.layout.dispatchWindowVisibilityChanged(View.GONE);
		idleFor(1500);
		int requested = requests("2").size();
		idleFor(2000);
		assertEquals(requested, requests("2").size());
		activity.layout.dispatchWindowVisibilityChanged(View.VISIBLE);
		waitForRecords(Constant.IMPRESSION_2, requested + 1);
		// clean() empties the holder and stops the cycle, so the request count stays flat
		// afterwards.
		ZhuamobLayout.clean();
		idleFor(1500);
		requested = requests("2").size();
		assertEquals(0, adHolder(activity).getChildCount());
		idleFor(2000);
		assertEquals(requested, requests("2").size());
	}

	@Test
	public void secondLayoutTakesNeitherTheFirstOnesListenerNorItsClean() throws Exception {
		// create() without show() keeps the SDK idle while a second ZhuamobLayout is made on the
		// same activity between clearing and restoring the first one's listener.
		final HostActivity activity = create();
		activity.layout.setZhuamobListener(null);
		new ZhuamobLayout(activity);
		activity.layout.setZhuamobListener(activity.listener);
		show(activity);
		waitFor("impression heard", new Callable<Boolean>() {
			public Boolean call() {
				return activity.heard.contains("onImpressionAd");
			}
		});
		ZhuamobLayout.clean();
		// Hearing the impression shows the first layout kept its listener; clean() must shut down
		// the first layout's core scheduler too.
		assertTrue(core(activity).scheduler.isShutdown());
	}

	@Test
	public void bundledMjadJsonIsShownInsteadOfTheFetchedAd() throws Exception {
		// The assets folder is placed beside robolectric.properties on the test classpath, where
		// the app's assets are looked up.
		File assets = new File(new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile(), "assets");
		File bundled = new File(assets, "mjad.json");
		assets.mkdirs();
		// ad(2, 1) runs before data/ad.json is read, so the bundled copy is a type-2 ad whose name
		// text can be checked. ad(1, 1) then makes the served ad differ.
		ad(2, 1);
		java.nio.file.Files.write(bundled.toPath(), new String(java.nio.file.Files.readAllBytes(new File(data, "ad.json").toPath()), "UTF-8")
				.replace("{base}", server.base()).replace("Demo app", "Bundled app").getBytes("UTF-8"));
		ad(1, 1);
		try {
			ViewGroup ad = waitForAd(start(), MjAdView.class);
			assertEquals("Bundled app", ((TextView) ad.getChildAt(1)).getText().toString());
		} finally {
			// Deleted in finally, since a leftover mjad.json would override the served ad in later
			// tests.
			bundled.delete();
		}
	}
}
