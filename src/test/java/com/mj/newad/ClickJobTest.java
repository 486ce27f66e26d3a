/*
 * Tests click handling, both taps on a shown banner and MjAdOnclicklistener run directly on a
 * served ad of a chosen click type. Banner taps become CLICK records, the onClickAd callback and a
 * track/click fetch, with repeat taps inside the click time range dropped. Download and dial
 * clicks start MjService, which Robolectric does not run. runService builds and starts the service
 * by hand, then polls for the activity it launches. Detail clicks show a DetailPage dialog whose
 * images load through DetailPage.imagesCache.
 */
package com.mj.newad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsdk.android.ZhuamobLayout;
import com.mj.HostActivity;
import com.mj.MjService;
import com.mj.SdkTestBase;
import com.mj.common.Constant;
import com.mj.obj.MjAd;
import com.mj.util.JsonUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClickJobTest extends SdkTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Serves a display-type-1 ad with this click type and parses the same file with {base}
	 * replaced, so the MjAd matches what the server would send.
	 */
	private MjAd served(int clickType) throws Exception {
		ad(1, clickType);
		return JsonUtil.convert2MjAd(new String(Files.readAllBytes(new File(data, "ad.json").toPath()), "UTF-8").replace("{base}", server.base()));
	}

	private Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * A down and an up at the same point and time form one tap on the holder.
	 */
	private void tap(ViewGroup view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** Runs the service the click started, as the system would, and returns what it started. */
	private Intent runService() throws Exception {
		// Takes the intent the click queued, runs MjService with startId 1, then polls because the
		// service starts its activity asynchronously.
		final Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MjService.class, started).create().startCommand(0, 1);
		final Intent[] next = new Intent[1];
		waitFor("service's activity", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	private int fetches(String path) {
		return Collections.frequency(server.fetched(), path);
	}

	@Test
	public void tapOnTheAdCountsTheClickAndOpensThePage() throws Exception {
		HostActivity activity = start();
		waitForAd(activity, MjAdView.class);
		waitForRecords(Constant.IMPRESSION_2, 1);
		// Two taps in a row give one CLICK record and one track/click fetch: the second falls
		// inside the default click time range.
		tap(adHolder(activity));
		tap(adHolder(activity));
		idleFor(500);
		assertEquals(1, records(Constant.CLICK_3).size());
		assertTrue(activity.heard.contains("onClickAd"));
		Intent view = runService();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.base() + "page.html", view.getDataString());
		assertEquals(1, fetches("track/click"));
	}

	@Test
	public void adViewTellsItsListenerOfTheClick() throws Exception {
		HostActivity activity = start();
		waitForAd(activity, MjAdView.class);
		// A second MjAdView built on the same core fills itself; clicking its first child reports
		// appid 11 and userid 22 of the served ad.
		final MjAdView view = new MjAdView(activity, core(activity));
		final List<String> heard = new ArrayList<String>();
		view.setAdListener(new MjAdListener() {
			public void onGetAdSuccess(int appid, int userid) {
			}

			public void onGetAdFailed(int appid, int userid) {
			}

			public void onClickAd(int appid, int userid) {
				heard.add(appid + " " + userid);
			}
		});
		waitFor("ad view filled", new Callable<Boolean>() {
			public Boolean call() {
				return view.getChildCount() > 0;
			}
		});
		view.getChildAt(0).performClick();
		assertEquals(Collections.singletonList("11 22"), heard);
	}

	@Test
	public void clickTimeRangeComesFromTheConfig() throws Exception {
		// Taps are checked on the second layout, after clean(). At 0 s the tap counts, at 2.5 s it
		// is under the 3 s range and dropped, at 5.7 s it counts, so two records.
		config("\"isAutoSet\": 0, \"clickTimeRange\": 3", ration("exchange", 1, 1, "k"), "");
		start();
		waitForRecords(Constant.IMPRESSION_2, 1);
		ZhuamobLayout.clean();
		HostActivity activity = start();
		waitForRecords(Constant.IMPRESSION_2, 2);
		waitForAd(activity, MjAdView.class);
		tap(adHolder(activity));
		idleFor(2500);
		tap(adHolder(activity));
		idleFor(3200);
		tap(adHolder(activity));
		waitForRecords(Constant.CLICK_3, 2);
		idleFor(300);
		assertEquals(2, records(Constant.CLICK_3).size());
	}

	@Test
	public void downloadClickDownloadsTheAppAndInstallsIt() throws Exception {
		// page.html is served as the apk; the service saves it as the app name plus .apk under
		// DOWNLOAD_DIR and starts the install.
		write("page.html", "apk bytes");
		new MjAdOnclicklistener(served(2), "c1", activity()).onClick(null);
		Intent install = runService();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("apk bytes", new String(Files.readAllBytes(new File(Constant.DOWNLOAD_DIR + "Demo app.apk").toPath()), "UTF-8"));
	}

	@Test
	public void dialClickDialsTheNumber() throws Exception {
		new MjAdOnclicklistener(served(5), "c1", activity()).onClick(null);
		Intent dial = runService();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void otherClicksOnlySendTheCallbackAndUnmatchedOnesNothing() throws Exception {
		// Of these three (unmatched id "other", and types 4 and 9), exactly two send the click
		// callback, and none starts a service or shows a dialog.
		new MjAdOnclicklistener(served(1), "other", activity()).onClick(null);
		new MjAdOnclicklistener(served(4), "c1", activity()).onClick(null);
		new MjAdOnclicklistener(served(9), "c1", activity()).onClick(null);
		waitFor("two click callbacks", new Callable<Boolean>() {
			public Boolean call() {
				return fetches("track/click") == 2;
			}
		});
		idleFor(300);
		assertEquals(2, fetches("track/click"));
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void detailClickOpensTheDetailPage() throws Exception {
		Activity activity = activity();
		final MjAd ad = served(3);
		new MjAdOnclicklistener(ad, "c1", activity).onClick(null);
		// Child 0 of the page body holds the header, child 1 the title row with icon and name,
		// child 2 the name, and child 3 the gallery.
		DetailPage page = (DetailPage) ShadowDialog.getLatestDialog();
		assertTrue(page.isShowing());
		final ViewGroup main = (ViewGroup) page.findViewById(1).getParent();
		assertEquals("精品推荐", ((TextView) ((ViewGroup) main.getChildAt(0)).getChildAt(0)).getText().toString());
		ViewGroup title = (ViewGroup) main.getChildAt(1);
		assertEquals("Demo app", ((TextView) title.getChildAt(2)).getText().toString());
		assertEquals("Demo app", ((TextView) ((ViewGroup) main.getChildAt(2)).getChildAt(0)).getText().toString());
		waitFor("icon", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) ((ViewGroup) main.getChildAt(1)).getChildAt(1)).getDrawable() instanceof BitmapDrawable;
			}
		});
		final Gallery gallery = (Gallery) ((ViewGroup) main.getChildAt(3)).getChildAt(0);
		final String image = server.base() + "banner.png";
		waitFor("gallery image", new Callable<Boolean>() {
			public Boolean call() {
				return DetailPage.imagesCache.containsKey(image) && gallery.getChildCount() > 0
						&& ((ImageView) gallery.getChildAt(0)).getDrawable() instanceof BitmapDrawable;
			}
		});
		assertTrue(Files.exists(new File(Constant.DOWNLOAD_DIR + "images/").toPath()));
		// View id 7 is the download button; its service intent carries the download URL and app
		// name.
		page.findViewById(7).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(server.base() + "page.html", download.getStringExtra("downloadurl"));
		assertEquals("Demo app", download.getStringExtra("app_name"));
		// After dropping the image from the memory cache, reopening the page refills it with
		// exactly one more fetch of banner.png.
		final int fetched = fetches("banner.png");
		DetailPage.imagesCache.remove(image);
		new MjAdOnclicklistener(ad, "c1", activity).onClick(null);
		waitFor("gallery image from the store", new Callable<Boolean>() {
			public Boolean call() {
				return DetailPage.imagesCache.containsKey(image);
			}
		});
		assertEquals(fetched + 1, fetches("banner.png"));
	}
}
