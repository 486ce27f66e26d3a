/*
 * Stand-in for the Baidu network SDK's AdView (an outside ad service that can't be had here):
 * a RelativeLayout with one plain child, and the app sid/sec the SDK is set up with.
 */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	static String appSid;
	static String appSec;

	public AdView(Context context) {
		super(context);
		View banner = new View(context);
		banner.setBackgroundColor(Color.rgb(0x2e, 0x6b, 0xd1));
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * context.getResources().getDisplayMetrics().density)));
	}

	public static void setAppSid(Context context, String sid) {
		appSid = sid;
	}

	public static void setAppSec(Context context, String sec) {
		appSec = sec;
	}
}
