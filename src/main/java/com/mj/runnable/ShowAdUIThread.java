package com.mj.runnable;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mj.MjLayout;
import com.mj.basic.GlobalSignal;
import com.mj.common.Constant;

/**
 * Shows an ad view in the super view, in place of the older ones, with the remove button when
 * the config turns it on.
 */
public class ShowAdUIThread implements Runnable {

	private MjLayout mjLayout;
	private ViewGroup adview;
	private int type;

	public ShowAdUIThread(MjLayout mjLayout, ViewGroup adview, int type) {
		this.mjLayout = mjLayout;
		this.adview = adview;
		this.type = type;
	}

	@Override
	public void run() {
		RelativeLayout superView = mjLayout.superViewReference.get();
		if (superView == null) {
			return;
		}
		if (adview.getParent() != null) {
			((ViewGroup) adview.getParent()).removeView(adview);
		}
		superView.addView(adview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		while (superView.getChildCount() > 1) {
			superView.removeViewAt(0);
		}
		if (GlobalSignal.getInstance().isRemoveAdTurnon()) {
			mjLayout.attachRemoveButton(adview);
		}
		Log.d(Constant.TAG, "show ad of type " + type);
	}
}
