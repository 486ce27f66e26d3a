package com.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.android.ZhuamobLayout;
import com.adsdk.android.ZhuamobTargeting;
import com.baidu.mobads.AdView;
import com.mj.adapters.AdBaiduAdapter;
import com.mj.adapters.CustomizedAdapter;
import com.mj.common.Constant;

import java.util.GregorianCalendar;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdaptersJobTest extends SdkTestBase {

	/** An app's own adapter: shows a text ad and logs it shown. */
	public static class ShowingAdapter extends CustomizedAdapter {
		static Map<Integer, Object> lastParams;

		public ShowingAdapter(Object mjLayout, Object ration) {
			super(mjLayout, ration);
			lastParams = initParams;
		}

		@Override
		public void onHandler(Context context, RelativeLayout realRelativelayout) {
			RelativeLayout adview = new RelativeLayout(context);
			TextView text = new TextView(context);
			text.setText("custom ad");
			adview.addView(text);
			attachAdview2Layout(adview);
			logDisplayAdSucceess();
		}
	}

	/** An app's own adapter whose network had no ad. */
	public static class FailingAdapter extends CustomizedAdapter {
		public FailingAdapter(Object mjLayout, Object ration) {
			super(mjLayout, ration);
		}

		@Override
		public void onHandler(Context context, RelativeLayout realRelativelayout) {
			logDisplayAdFailed();
		}
	}

	@Test
	public void registeredCustomAdapterShowsItsAd() throws Exception {
		ZhuamobLayout.addCustomizedAdapter(50, ShowingAdapter.class);
		config("\"isAutoSet\": 0", ration("custom", 50, 1, "k"), "");
		HostActivity activity = start();
		RelativeLayout ad = (RelativeLayout) waitForAd(activity, RelativeLayout.class);
		assertEquals("custom ad", ((TextView) ad.getChildAt(0)).getText().toString());
		waitForRecords(Constant.IMPRESSION_2, 1);
		JSONObject impression = records(Constant.IMPRESSION_2).get(0);
		assertEquals("1", impression.getString(Constant.isActionFail));
		assertEquals(50, impression.getInt(Constant.adtype));
		assertTrue(activity.heard.contains("onImpressionAd"));
	}

	@Test
	public void unregisteredTypeRollsOverAndFailedDisplayIsReported() throws Exception {
		ZhuamobLayout.addCustomizedAdapter(51, FailingAdapter.class);
		config("\"isAutoSet\": 0", ration("nobody", 52, 1, "k") + "," + ration("failing", 51, 2, "k"), "");
		HostActivity activity = start();
		waitForRecords(Constant.IMPRESSION_2, 1);
		JSONObject impression = records(Constant.IMPRESSION_2).get(0);
		assertEquals("0", impression.getString(Constant.isActionFail));
		assertEquals(51, impression.getInt(Constant.adtype));
		assertTrue(activity.heard.contains("onimpressioinFailed"));
	}

	@Test
	public void baiduRationShowsTheBaiduView() throws Exception {
		config("\"isAutoSet\": 0", ration("baidu", 12, 1, "sid"), "");
		HostActivity activity = start();
		RelativeLayout holder = (RelativeLayout) waitForAd(activity, RelativeLayout.class);
		assertTrue(holder.getChildAt(0) instanceof AdView);
		waitForRecords(Constant.IMPRESSION_2, 1);
		assertEquals("1", records(Constant.IMPRESSION_2).get(0).getString(Constant.isActionFail));
		assertEquals(1, records(Constant.REQUEST_1).size());
	}

	@Test
	public void baiduReadyAfterTheActivityIsGoneIsSkipped() throws Exception {
		config("\"isAutoSet\": 0", ration("baidu", 12, 1, "sid"), "");
		HostActivity activity = start();
		waitForAd(activity, RelativeLayout.class);
		MjLayout core = core(activity);
		AdBaiduAdapter adapter = new AdBaiduAdapter(core, core.nextRation);
		core.activityReference.clear();
		adapter.onAdReady(new AdView(activity));
		assertEquals(1, adHolder(activity).getChildCount());
	}

	@Test
	public void baiduFailureIsReportedWithItsReason() throws Exception {
		config("\"isAutoSet\": 0", ration("baidu", 12, 1, ""), "");
		start();
		waitForRecords(Constant.IMPRESSION_2, 1);
		JSONObject impression = records(Constant.IMPRESSION_2).get(0);
		assertEquals("0", impression.getString(Constant.isActionFail));
		assertEquals("Baidu FailReason:no app sid", impression.getString(Constant.failMsg));
	}

	@Test
	public void targetingReachesTheAdapterParams() throws Exception {
		ZhuamobLayout.addCustomizedAdapter(50, ShowingAdapter.class);
		config("\"isAutoSet\": 0", "{\"name\": \"custom\", \"type\": 50, \"key\": \"k\", \"testmode\": true, \"priority\": 1}", "");
		GregorianCalendar birth = new GregorianCalendar(1990, 4, 17);
		ZhuamobTargeting.setGender(ZhuamobTargeting.Gender.FEMALE);
		ZhuamobTargeting.setBirthDate(birth);
		ZhuamobTargeting.setPostalCode("100000");
		ZhuamobTargeting.setKeywords("games");
		ZhuamobTargeting.setRunMode(ZhuamobTargeting.RunMode.TEST);
		try {
			start();
			waitForRecords(Constant.IMPRESSION_2, 1);
		} finally {
			ZhuamobTargeting.setGender(null);
			ZhuamobTargeting.setBirthDate(null);
			ZhuamobTargeting.setPostalCode(null);
			ZhuamobTargeting.setKeywords(null);
			ZhuamobTargeting.setRunMode(null);
		}
		Map<Integer, Object> params = ShowingAdapter.lastParams;
		assertEquals(true, params.get(5));
		assertEquals("female", params.get(17));
		assertEquals(birth, params.get(18));
		assertEquals("100000", params.get(19));
		assertEquals("games", params.get(21));
		assertEquals("19900517", params.get(30));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Constant.TAG)) {
			logged |= item.msg.equals("request ad:\nname: custom");
		}
		assertTrue(logged);
	}
}
