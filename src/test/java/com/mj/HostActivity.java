package com.mj;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.RelativeLayout;

import com.adsdk.android.ZhuamobLayout;
import com.adsdk.android.ZhuamobListener;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A host app's screen: a ZhuamobLayout made in code, with a listener that notes what it hears.
 */
public class HostActivity extends Activity {

	/** Makes the layout as XML inflation does, through the AttributeSet constructor and a themed context. */
	public static boolean fromXml = false;
	public ZhuamobLayout layout;
	public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	public final ZhuamobListener listener = new ZhuamobListener() {
		public void onRequestAd() {
			heard.add("onRequestAd");
		}

		public void onImpressionAd() {
			heard.add("onImpressionAd");
		}

		public void onimpressioinFailed() {
			heard.add("onimpressioinFailed");
		}

		public void onClickAd() {
			heard.add("onClickAd");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout content = new RelativeLayout(this);
		layout = fromXml ? new ZhuamobLayout(new ContextThemeWrapper(this, android.R.style.Theme_Black), Robolectric.buildAttributeSet().build())
				: new ZhuamobLayout(this);
		layout.setZhuamobListener(listener);
		content.addView(layout);
		setContentView(content);
	}
}
