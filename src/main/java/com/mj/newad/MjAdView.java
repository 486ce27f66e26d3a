/*
 * Builds an ad banner view. The constructor starts a worker thread that fetches an ad for the
 * given layout, then switches to the UI thread to build child views for it. If a bundled
 * assets/mjad.json resource is found, its parsed ad replaces the fetched one before initView runs.
 * initView chooses image, image-with-text, HTML or GIF child views by display type, attaches one
 * click listener, reports success and sends the display callback URLs on another thread. A null
 * fetch reports onGetAdFailed(0, 0) instead, so the listener must be set before the fetch returns
 * to hear either outcome.
 */
package com.mj.newad;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mj.MjLayout;
import com.mj.basic.GlobalSignal;
import com.mj.common.Constant;
import com.mj.component.gif.GifView;
import com.mj.obj.MjAd;
import com.mj.util.HttpUtils;
import com.mj.util.JsonUtil;
import com.mj.util.MjUtil;

import java.io.InputStream;

public class MjAdView extends RelativeLayout{
	
	/**
	 * Read from both the fetch thread and the UI thread; while it is null, success and failure
	 * reports are dropped.
	 */
	private MjAdListener listener;
	
	private GifView gifView;
	private ImageView imgView;
	private TextView titleView;
	private TextView subTitleView;
	private WebView webpage;
	
	public void setAdListener(MjAdListener mjListener){
		this.listener = mjListener;
	}

	public MjAdView(final Activity context,final MjLayout mjlayout) {
		super(context);
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Runs on the worker thread; views are only created inside runOnUiThread, because
				// Android views must be touched on the UI thread.
				final MjAd ad=HttpUtils.fetchMjad(mjlayout);
				if(ad!=null){
					context.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							MjAd tmp = ad;
							// a bundled offline ad replaces the fetched one
							InputStream offlineMjad = this.getClass().getClassLoader().getResourceAsStream("assets/mjad.json");
							// The offline ad is consulted only after a non-null fetch, so a failed
							// fetch never shows it, and a successful fetch is overridden whenever
							// it exists.
							if (offlineMjad != null && !offlineMjad.equals("")) {
								String offLineJsonStr = MjUtil.readTextFile(offlineMjad);
								tmp = JsonUtil.convert2MjAd(offLineJsonStr);
							}
							initView(tmp,context);
						}
						
					});
					
				}else{
					if(listener!=null){
						listener.onGetAdFailed(0, 0);
					}
				}
			}
		}).start();
	}
	/**
	 * Every failure, including a null ad, is caught and only printed, so the listener gets no
	 * failure callback from here.
	 */
	private void initView(MjAd mjad,Activity context){
		try{
			
			Log.d(Constant.TAG,"mjad: "+mjad.getAdSource());
			// An ad without displayinfo adds no views and sends neither the success report nor
			// display callbacks.
			if(mjad.getDisplayinfo()!=null){
				int adType =mjad.getDisplayinfo().getType();
				// The listener is copied in now, so a later setAdListener call does not reach this
				// click listener.
				MjAdOnclicklistener clickListener=new MjAdOnclicklistener(mjad,mjad.getDisplayinfo().getCorrelationid(),context);
				clickListener.setAdListener(listener);
				// An unknown type adds no view but still reaches the success report and display
				// callbacks below.
				switch(adType){
				case MjAdConstant.AD_TYPE_IMG:
					imgView=new ImageView(context);
					imgView.setScaleType(ImageView.ScaleType.FIT_XY);
					LoadImageAsyncTask task1=new LoadImageAsyncTask();
					task1.setImageView(imgView);
					task1.execute(mjad.getDisplayinfo().getImg());
					// Fixed 50 dp height: at density 2.0, convertToScreenPixels(50, 2.0) gives 100
					// px.
					addView(imgView,LayoutParams.MATCH_PARENT,Utils.convertToScreenPixels(50,GlobalSignal.density));
					imgView.setOnClickListener(clickListener);
					break;
				case MjAdConstant.AD_TYPE_IMG_TEXT:
					imgView=new ImageView(context);
					imgView.setScaleType(ImageView.ScaleType.FIT_XY);
					LoadImageAsyncTask task2=new LoadImageAsyncTask();
					task2.setImageView(imgView);
					task2.execute(mjad.getDisplayinfo().getImg());
					addView(imgView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					
					// Title and subtitle are both pinned to the parent's top-left and shifted 70
					// dp right; top margins of 8 dp and 25 dp put the subtitle below the title.
					RelativeLayout.LayoutParams titleP=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					titleP.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
					titleP.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
					titleP.topMargin = Utils.convertToScreenPixels(8,GlobalSignal.density);
					titleP.leftMargin = Utils.convertToScreenPixels(70,GlobalSignal.density);
					titleView=new TextView(context);
					titleView.setText(mjad.getDisplayinfo().getTitle()==null?"":mjad.getDisplayinfo().getTitle());
					titleView.setTextSize(18);
					titleView.setLayoutParams(titleP);
					addView(titleView);
					
					RelativeLayout.LayoutParams subtitleP=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					subtitleP.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
					subtitleP.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
					subtitleP.topMargin = Utils.convertToScreenPixels(25,GlobalSignal.density);
					subtitleP.leftMargin = Utils.convertToScreenPixels(70,GlobalSignal.density);
					subTitleView=new TextView(context);
					subTitleView.setTextSize(14);
					subTitleView.setLayoutParams(subtitleP);
					subTitleView.setText(mjad.getDisplayinfo().getSubTitle()==null?"":mjad.getDisplayinfo().getSubTitle());
					addView(subTitleView);
					
					// The click listener is attached to the image only, not to the two text views.
					imgView.setOnClickListener(clickListener);
					break;
				case MjAdConstant.AD_TYPE_HTML:
					// The HTML type gets no click listener; the WebView simply loads the ad's URL.
					webpage = new WebView(context);
					RelativeLayout.LayoutParams webpageP=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					webpage.setLayoutParams(webpageP);
					webpage.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					webpage.getSettings().setJavaScriptEnabled(true);
					webpage.getSettings().setBuiltInZoomControls(true);
					webpage.getSettings().setUseWideViewPort(true);
					webpage.setVerticalScrollBarEnabled(false);
					webpage.setHorizontalScrollbarOverlay(false);
					webpage.loadUrl(mjad.getDisplayinfo().getUrl());
					addView(webpage,webpageP);
					break;
				case MjAdConstant.AD_TYPE_GIF:
					gifView=new GifView(context);
					LoadImageAsyncTask task3=new LoadImageAsyncTask();
					task3.setImageView(gifView);
					task3.execute(mjad.getDisplayinfo().getImg());
					addView(gifView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					gifView.setOnClickListener(clickListener);
					break;
				}
				if(listener!=null){
					listener.onGetAdSuccess(mjad.getAdId(), mjad.getConsumeUserid());
				}
				// Display URLs are sent from a separate thread so the UI thread does not wait on
				// the HTTP calls.
				if(mjad.getCallback()!=null&&mjad.getCallback().getDisplayCallbackURLs()!=null&&mjad.getCallback().getDisplayCallbackURLs().size()>0) { 
					new Thread(new Runnable(){

						@Override
						public void run() {
							// The try surrounds the whole loop, so an exception on one URL skips
							// all the URLs after it.
							try{
								for(String s:mjad.getCallback().getDisplayCallbackURLs()){
									String finalResult = s.replace("\\", "").replace("[\"", "").replace("\"]", "");
									HttpUtils.sendCallback(finalResult);
									Log.d(Constant.TAG,"display call back: "+finalResult);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						
					}).start();
				}else{
					Log.d(Constant.TAG,"no display call back");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * True only for a non-null value that splits into exactly two parts: "a,b" gives true; "a",
	 * "a,b,c" and "a," (trailing empty parts are dropped) give false.
	 */
	private boolean hasCorrelationid(String value) {
		return value != null && value.split(",").length == 2;
	}

}
