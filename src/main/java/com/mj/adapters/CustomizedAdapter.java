/*
 * Base class for hand-written adapters. The constructor takes plain Objects and casts them, so
 * passing anything other than an MjLayout and a Ration throws ClassCastException. handle() passes
 * the layout's activity and the layout itself to the subclass's onHandler, so MjLayout must be a
 * RelativeLayout. The protected helpers attach the subclass's view and log impressions against the
 * layout's nextRation type.
 */
package com.mj.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mj.MjAdapter;
import com.mj.MjLayout;
import com.mj.obj.Ration;

/**
 * 自定义的广告.
 */
abstract public class CustomizedAdapter extends MjAdapter {


	public CustomizedAdapter(Object mjLayout, Object ration) {
		super((MjLayout)mjLayout, (Ration)ration);
	}

	/**
	 * 相当于MjAdapter#handle(),提供了context兼容.
	 * @param context  和传递进来的this 一样 .
	 * @param realRelativelayout 和 传递进来的relativelayout一样.
     */
	abstract public void onHandler(Context context, RelativeLayout realRelativelayout);


	public void handle() throws Exception {
		// Both references are dereferenced with no null check, so a collected layout or activity
		// makes this throw a NullPointerException.
		onHandler(mjLayoutReference.get().activityReference.get(), mjLayoutReference.get());
	}

	/**
	 * 用来将您创建的adview 添加到界面上去.
	 * @param adview 要添加的广告视图
     */
	protected void   attachAdview2Layout(ViewGroup adview) {
		triggerAdInHandler(adview);
	}

	protected void logDisplayAdSucceess() {
		// The type comes from the layout's nextRation, not from this adapter's own ration.
		mjLayoutReference.get().reportImpression("1", "", mjLayoutReference.get().nextRation.type);
	}

	protected void logDisplayAdFailed() {
		mjLayoutReference.get().reportImpression("0", "", mjLayoutReference.get().nextRation.type);

	}

	protected  void logClickAd() {}

}
