/*
 * Builds a vertical screen with a text line above the banner layout, and hooks up a listener that
 * prints each ad callback to standard output. Resume and pause are passed to the tracking class,
 * on resume after the platform call and on pause before it.
 */
package com.example.host;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adsdk.android.ZhuamobLayout;
import com.adsdk.android.ZhuamobListener;
import com.adsdk.android.ZhuamobTracking;

/**
 * A host app's screen with a banner: the ZhuamobLayout below a line of text.
 */
public class ExampleActivity extends Activity {

	/**
	 * Public so that the launcher can reach the banner through the activity controller and print
	 * the views it holds.
	 */
	public ZhuamobLayout banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("Host app");
		content.addView(text);
		banner = new ZhuamobLayout(this);
		banner.setZhuamobListener(new ZhuamobListener() {
			public void onRequestAd() {
				System.out.println("listener: onRequestAd");
			}

			public void onImpressionAd() {
				System.out.println("listener: onImpressionAd");
			}

			public void onimpressioinFailed() {
				System.out.println("listener: onimpressioinFailed");
			}

			public void onClickAd() {
				System.out.println("listener: onClickAd");
			}
		});
		content.addView(banner);
		setContentView(content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhuamobTracking.onResume(this);
	}

	@Override
	protected void onPause() {
		ZhuamobTracking.onPause(this);
		super.onPause();
	}
}
