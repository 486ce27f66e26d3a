/*
 * Handles a click on an ad view. It finds the MjAd click info whose correlation id matches this
 * listener's, then, by click type, hands a web URL, download URL or phone number to MjService, or
 * shows a DetailPage. It then notifies the optional MjAdListener and sends the click callback URLs
 * on a background thread when clickCount is 1.
 */
package com.mj.newad;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.mj.MjService;
import com.mj.common.Constant;
import com.mj.obj.MjAd;
import com.mj.obj.MjAdClicksinfo;
import com.mj.util.HttpUtils;

import java.util.List;

public class MjAdOnclicklistener implements View.OnClickListener {

	private Context context;
	private MjAd mjad;
	private int clickCount = 0;
	private String correlationid;
	private MjAdListener listener;

	public void setAdListener(MjAdListener listener) {
		this.listener = listener;
	}

	protected MjAdOnclicklistener(MjAd mjad,String correlationid, Context context) {
		this.mjad = mjad;
		this.context = context;
		this.correlationid = correlationid;
	}

	@Override
	public void onClick(View v) {
		try {
			clickCount++;
			int click_type = 0;
			MjAdClicksinfo clicksInfo = null;
			// There is no break, so if several entries share the correlation id the last one wins;
			// with no match the click returns before notifying anyone.
			for (MjAdClicksinfo clickinfo : mjad.getClicksinfos()) {
				if (clickinfo.getCorrelationid().equals(correlationid)) {
					clicksInfo = clickinfo;
					click_type = clickinfo.getType();
				}
			}
			if (clicksInfo == null) {
				return;
			}
			switch (click_type) {
			case MjAdConstant.AD_CLICK_TYPE_WEBPAGE:
				Intent intent = new Intent(context, MjService.class);
				String url = Utils.parseUrl(clicksInfo.getUrl());
				intent.putExtra("url", url);
				context.startService(intent);	
				break;
			case MjAdConstant.AD_CLICK_TYPE_DOWNLOAD:
				intent = new Intent(context, MjService.class);
				String download_url = Utils.parseUrl(clicksInfo.getUrl());
				intent.putExtra("downloadurl", download_url);
				intent.putExtra("app_name", mjad.getDisplayinfo().getTitle());
				context.startService(intent);
				break;
			case MjAdConstant.AD_CLICK_TYPE_DETAIL:
				DetailPage dialog = new DetailPage(context, clicksInfo);
				dialog.show();
				break;
			case MjAdConstant.AD_CLICK_TYPE_DIAL:
				intent = new Intent(context, MjService.class);
				intent.putExtra("tel", clicksInfo.getPhoneNumber());
				context.startService(intent);
				break;
			// Image clicks take no action here, but they still reach the listener notification
			// below.
			case MjAdConstant.AD_CLICK_TYPE_SHOWIMAGE:
				break;
			}
			if (listener != null) {
				listener.onClickAd(mjad.getAdId(), mjad.getConsumeUserid());
			}
			// The clickCount == 1 check limits callbacks to at most once per listener; the HTTP
			// requests run on a new thread so they stay off the UI thread.
			if (clickCount == 1 && mjad.getCallback() != null
					&& mjad.getCallback().getClicksCallbackURLs() != null && mjad.getCallback().getClicksCallbackURLs().size() > 0){
				new Thread(new Runnable() {	
					@Override
					public void run() {
						try{
							// Calls only the URLs registered under this listener's correlation id,
							// each passed through Utils.parseUrl first.
							for(String callback_url : mjad.getCallback().getClicksCallbackURLs().get(correlationid)){
								String sb = Utils.parseUrl(callback_url);
								HttpUtils.sendCallback(sb);
								Log.d(Constant.TAG, "click call back: " + sb);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();	
			}else{
				Log.d(Constant.TAG, "no click call back");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
