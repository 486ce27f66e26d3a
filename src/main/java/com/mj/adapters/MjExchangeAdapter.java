/*
 * Adapter for the exchange ad. handle() creates an MjAdView for the layout's activity and
 * registers this object as its listener. Whichever of the success or failure callbacks fires first
 * clears the inherited flag, so only one outcome is ever handled. That callback saves the app and
 * user ids on the layout as strings and reports a request and then an impression, using network
 * type 1 in both cases.
 */
package com.mj.adapters;

import com.mj.MjAdapter;
import com.mj.MjLayout;
import com.mj.newad.MjAdListener;
import com.mj.newad.MjAdView;
import com.mj.obj.Ration;
import com.mj.runnable.ShowAdUIThread;

/**
 * 广告交换.
 * 
 */
public class MjExchangeAdapter extends MjAdapter implements MjAdListener {

	private MjAdView adview;

	public MjExchangeAdapter(MjLayout mjLayout, Ration ration) {
		super(mjLayout, ration);
	}

	@Override
	public void handle() throws Exception {

		MjLayout mjLayout = mjLayoutReference.get();
		if (mjLayout != null) {
			// If the layout has been collected, adview stays null and no listener is set, so no
			// outcome is ever reported.
			adview = new MjAdView(mjLayout.activityReference.get(), mjLayout);
			adview.setAdListener(this);
		}

	}

	@Override
	public void onGetAdFailed(int appid, int userid) {
		if (flag) {
			// The flag is cleared before anything else, so a later success or failure callback is
			// ignored.
			flag = false;
			MjLayout mjLayout = mjLayoutReference.get();
			if (mjLayout != null) {
				mjLayout.consumeAppid = String.valueOf(appid);
				mjLayout.consumeUserid = String.valueOf(userid);
				mjLayout.reportRequest(
						"1", "");
				// The ids are passed again as strings; for example, appid 12 and userid 34 are
				// reported as "12" and "34".
				mjLayout.reportImpression(String.valueOf(appid), String.valueOf(userid),
						"0", "ReceiveAdError or ConncetFail", 1);
			}
		}
	}

	/**
	 * 当获取广告成功时
	 */
	@Override
	public void onGetAdSuccess(int appid, int userid) {
		if (flag) {
			flag = false;

			MjLayout mjLayout = mjLayoutReference.get();
			if (mjLayout != null) {
				// Showing the view is only queued on the layout's handler, so it runs after the
				// ids and reports below have been recorded.
				mjLayout.handler.post(new ShowAdUIThread(mjLayout, adview, 1));
				mjLayout.consumeAppid = String.valueOf(appid);
				mjLayout.consumeUserid = String.valueOf(userid);
				mjLayout.reportRequest(
						"1", "");
				mjLayout.reportImpression("1", "", 1);
			}
		}

	}

	@Override
	public void onClickAd(int appid, int userid) {
	}

}
