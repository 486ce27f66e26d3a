package com.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mj.common.Constant;
import com.mj.newad.MjAdView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerJobTest extends SdkTestBase {

	@Test
	public void layoutFetchesConfigAndShowsTheServedAd() throws Exception {
		final HostActivity activity = start();
		waitForRecords(Constant.IMPRESSION_2, 1);
		waitFor("image shown", new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup holder = adHolder(activity);
				return holder.getChildCount() == 1 && holder.getChildAt(0) instanceof MjAdView
						&& ((ImageView) ((ViewGroup) holder.getChildAt(0)).getChildAt(0)).getDrawable() instanceof BitmapDrawable;
			}
		});
		JSONObject config = requests("1").get(0).getJSONObject("config");
		assertEquals("demo-app-key", config.getString("k"));
		assertEquals(1, requests("2").size());
		JSONObject impression = records(Constant.IMPRESSION_2).get(0);
		assertEquals("1", impression.getString(Constant.isActionFail));
		assertEquals("11", impression.getString(Constant.consumeAppid));
		assertEquals("demo-app-key", impression.getString(Constant.appid));
		waitForRecords(Constant.HANDLEAD_5, 1);
		assertNotNull(records(Constant.ONSTART_0).get(0));
		assertTrue(activity.heard.contains("onRequestAd"));
		assertTrue(activity.heard.contains("onImpressionAd"));
		assertTrue(server.fetched().contains("track/display"));
	}
}
