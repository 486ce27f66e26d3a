/*
 * Banner adapter that loads a Baidu ad for the layout and reports its outcome. handle() builds a
 * full-width container and starts an AdService with this object as listener, then adds the
 * container to the layout's super view. The later callbacks act only while the inherited flag is
 * true. onAdReady keeps the delivered view and removes the previous one on the UI thread. onAdShow
 * and onAdFailed each report a request and then an impression marked "1" or "0"; the click, switch
 * and video callbacks do nothing.
 */
package com.mj.adapters;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdService;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.mj.MjAdapter;
import com.mj.MjLayout;
import com.mj.obj.Ration;

import org.json.JSONObject;

/**
 * 百度广告
 *
 */
public class AdBaiduAdapter extends MjAdapter implements AdViewListener {

	private AdView adView;

	public AdBaiduAdapter(MjLayout mjLayout, Ration ration) {
		super(mjLayout, ration);
	}

	@Override
	public void handle() {

		MjLayout mjLayout = mjLayoutReference.get();
		if (mjLayout != null) {
			Context context = mjLayout.activityReference.get();
			if (context != null) {
				// 设置appSid、appSec
				AdView.setAppSid(context, ration.key);
				// Both settings take the same ration.key, so a ration carries one value for both.
				AdView.setAppSec(context, ration.key);

				RelativeLayout relativeLayout = new RelativeLayout(context);

				// 设置RelativeLayout的宽高等属性，居中显示广告条
				RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The banner is centred inside a container that is as wide as its parent and only
				// as tall as its content.
				adViewLayoutParams
						.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				// The service gets the container, its params and this listener, and the instance
				// is not kept. Results therefore arrive only through the callbacks below.
				new AdService(context, relativeLayout, adViewLayoutParams, this);
				// The container joins the super view right away, before any ad is ready, using the
				// same fill-width and wrap-height sizing.
				mjLayoutReference.get().superViewReference.get().addView(
						relativeLayout, new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * 当请求广告条成功时，调用该接口
	 */
	@Override
	public void onAdReady(AdView adView) {

		if (flag) {
			this.adView = adView;
			MjLayout mjLayout = mjLayoutReference.get();
			Activity activity = mjLayout == null ? null : mjLayout.activityReference.get();
			if (activity != null) {
				// If the layout or its activity has already been collected, the view is stored but
				// the removal task is never posted.
				activity.runOnUiThread(new RemovePreAdviewOnUI(this.adView));
			}
		}
	}

	/**
	 * 广告展示时，调用该接口
	 */
	@Override
	public void onAdShow(JSONObject info) {
		if (flag) {
			MjLayout mjLayout = mjLayoutReference.get();
			if (mjLayout != null) {
				// A request is always reported before the impression, and a failure follows the
				// same order.
				mjLayout.reportRequest("1", "");
				mjLayout.reportImpression("1", "Baidu success",
						ration.type);
			}
		}
	}

	/**
	 * 点击广告条时的回调接口
	 * 
	 * @param info
	 *            : 返回的相应的AdView相关的信息
	 */
	@Override
	public void onAdClick(JSONObject info) {
	}

	@Override
	public void onAdSwitch() {
	}

	/**
	 * 当请求广告条失败时，调用该接口
	 * 
	 * @param reason
	 *            存放返回的错误字符串
	 */
	@Override
	public void onAdFailed(String reason) {
		if (flag) {
			MjLayout mjLayout = mjLayoutReference.get();
			if (mjLayout != null) {
				mjLayout.reportRequest("1", "");
				mjLayout.reportImpression("0", "Baidu FailReason:" + reason,
						ration.type);
			}
		}
	}

	@Override
	public void onVideoStart() {
	}

	@Override
	public void onVideoFinish() {
	}

}
