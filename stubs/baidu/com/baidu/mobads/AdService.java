/*
 * Stand-in for the Baidu network SDK's AdService (an outside ad service that can't be had here):
 * adds an AdView to the container and, on the UI thread, answers onAdReady and onAdShow, or
 * onAdFailed when no app sid is set.
 */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class AdService {

	public AdService(Context context, RelativeLayout container, RelativeLayout.LayoutParams params,
			final AdViewListener listener) {
		final AdView adView = new AdView(context);
		container.addView(adView, params);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (AdView.appSid == null || AdView.appSid.length() == 0) {
					listener.onAdFailed("no app sid");
					return;
				}
				listener.onAdReady(adView);
				listener.onAdShow(new JSONObject());
			}
		});
	}
}
