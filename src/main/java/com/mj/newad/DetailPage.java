/*
 * Builds a full-screen dialog for one ad: a header bar, the app icon and name, an HTML
 * description, a screenshot gallery and a footer button that starts MjService with the app's
 * download URL and name. Screenshots load lazily. Each gallery selection starts a thread that
 * waits a second, and if the selection has not changed it queues that image and its neighbours in
 * the url list and posts message 1 to mHandler. mHandler starts a LoadImageTask for each queued
 * URL. Each task stores its bitmap in the static imagesCache and posts message 0, which refreshes
 * the static imageAdapter.
 */
package com.mj.newad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mj.MjService;
import com.mj.basic.GlobalSignal;
import com.mj.obj.MjAdClicksinfo;
import com.openfeint.api.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailPage extends Dialog {
	
	/**
	 * View ids used by the RelativeLayout position rules, where the id a view finally carries is
	 * what counts: descriptionid ends up on the title row and pictureid on the description row, so
	 * each BELOW rule stacks a row under the previous one.
	 */
	static int headerid=1;
	static int headerTextid = 7;
	static int titleid=2;
	static int descriptionid=3;
	static int footerid=5;
	static int downloadBtnId =6;
	static int pictureid=4;
	/**
	 * Bitmap cache keyed by image URL, static so every DetailPage shares it, and written from
	 * background tasks, hence the synchronized wrapper.
	 */
	public static Map<String, Bitmap> imagesCache=Collections.synchronizedMap(new HashMap<String, Bitmap>());

	private RelativeLayout.LayoutParams mainPageLayout;
	private RelativeLayout.LayoutParams headerLayout;
	private RelativeLayout.LayoutParams headerTextLayout;
	private RelativeLayout.LayoutParams titleLayout;
	private RelativeLayout.LayoutParams bgImageLayout;
	private RelativeLayout.LayoutParams titleTextLayout;
	private RelativeLayout.LayoutParams descriptionLayout;
	private RelativeLayout.LayoutParams downloadBtnLayout;
	private RelativeLayout.LayoutParams pictureLayout;
	private RelativeLayout.LayoutParams iconLayout;
	private RelativeLayout.LayoutParams appnameLayout;
	private RelativeLayout.LayoutParams footerLayout;
	private RelativeLayout.LayoutParams imgLayout;

	private ImageView bg;
	/**
	 * Set after the four static drawables below are read, so later dialogs reuse them instead of
	 * opening the assets again.
	 */
	private static boolean isInited = false;
	private static Drawable  bgDrawable;
	private static Drawable headDrawable;
	private static Drawable footerDrawable;
	private static Drawable detaildownDrawable;
	LoadImageAsyncTask task;
	private Context context;
	/**
	 * Gallery position selected last; the debounce thread compares its snapshot against this to
	 * see whether the selection moved.
	 */
	private int num = 0;
	private String appName = null;
	private MjAdClicksinfo mjAdClicksinfo = null;
	private List<String> urls;
	private String app_url = null;
	/**
	 * URLs waiting to be fetched: the debounce thread adds to it, and mHandler drains it on
	 * message 1; both lock on the list itself.
	 */
	List<String> url = Collections.synchronizedList(new ArrayList<String>());
	private Handler updateHandler;

	/**
	 * Static, so it points at the adapter of the most recently built dialog, and message 0
	 * refreshes that one.
	 */
	public static ImageAdapter imageAdapter;

	/**
	 * Made with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds the dialog, and messages from worker threads are handled there.
	 */
	private Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	try{
		        switch (msg.what) {
		        case 1:
		        	// Holding the lock keeps the debounce thread from adding between the loop and
		        	// clear(), so no queued URL is dropped unfetched.
		        	synchronized (url) {
		        		for (int i = 0; i < url.size(); i++) {
		        			LoadImageTask task = new LoadImageTask();
		        			task.execute(url.get(i));
		        		}
		        		url.clear();
		        	}
		             break;
		        case 0:
		        	// Sent by each LoadImageTask after it caches a bitmap, so the gallery redraws
		        	// with the new image.
		        	imageAdapter.notifyDataSetChanged();
		        	break;
		    	}
		        super.handleMessage(msg);
		    }catch (Exception e) {
		    	e.printStackTrace();
		    }
	    }
	};  

	public DetailPage(Context context, MjAdClicksinfo mjAdClicksinfo) {
		super(context, android.R.style.Theme);
		// Puts a placeholder bitmap under a fixed key in the shared cache; each new dialog
		// replaces the earlier entry.
		Bitmap imageNonInit = BitmapFactory.decodeResource(context.getResources(), R.drawable.of_achievement_icon_frame);
		imagesCache.put("background_non_load", imageNonInit);
		this.context = context;
		this.updateHandler = updateHandler;
		// Has to come before buildDetailPage, because a window feature cannot be requested after
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		app_url = mjAdClicksinfo.getUrl();
		appName = mjAdClicksinfo.getAppname();
		this.mjAdClicksinfo = mjAdClicksinfo;
		// Must be set before buildDetailPage, which hands urls to the ImageAdapter and the gallery
		// logic.
		urls = mjAdClicksinfo.getImgs();
		buildDetailPage(mjAdClicksinfo);
	}

	/**
	 * Creates the layout parameters and views, then sets the content view; the icon download
	 * starts here, while screenshots wait for a gallery selection.
	 */
	private void buildDetailPage(MjAdClicksinfo mjAdClicksinfo) {
		mainPageLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		
		// Header bar is 60 scaled units tall and pinned to the top of the page.
		headerLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				Utils.convertToScreenPixels(60, GlobalSignal.density));
		headerLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		
		headerTextLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		headerTextLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		
		titleLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				Utils.convertToScreenPixels(80, GlobalSignal.density));
		// Title row goes under the header view, which carries headerid.
		titleLayout.addRule(RelativeLayout.BELOW, headerid);
		
		titleTextLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleTextLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		descriptionLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		descriptionLayout.addRule(RelativeLayout.BELOW, descriptionid);
		
		pictureLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pictureLayout.addRule(RelativeLayout.BELOW, pictureid);
		
		imgLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		
		footerLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				Utils.convertToScreenPixels(60, GlobalSignal.density));
		footerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
		downloadBtnLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		downloadBtnLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		RelativeLayout mainPage = new RelativeLayout(context);
		mainPage.setLayoutParams(mainPageLayout);
		// Reads the PNGs through the class loader from the assets/ folder on the first build only;
		// the static drawables then serve every later dialog.
		if(!isInited){
			InputStream bgStream = getClass().getClassLoader().getResourceAsStream(
			"assets/zhuamob_bg.png");
			bgDrawable = Drawable.createFromStream(bgStream, "");
			InputStream headStream = getClass().getClassLoader().getResourceAsStream(
			"assets/z_head_bg.png");
			headDrawable = Drawable.createFromStream(headStream, "");
			InputStream footerStream = getClass().getClassLoader().getResourceAsStream(
					"assets/z_foot_bg.png");
			footerDrawable = Drawable.createFromStream(footerStream, "");
            InputStream detaildownStream = getClass().getClassLoader().getResourceAsStream(
            		"assets/z_detail_download_btn.png");
            detaildownDrawable = Drawable.createFromStream(detaildownStream, "");
			isInited = true;
		}
	    RelativeLayout headView = new RelativeLayout(context);
	    headView.setId(headerid);
	    headView.setLayoutParams(headerLayout);
	    headView.setBackgroundDrawable(headDrawable);
	    TextView headerText = new TextView(context);
	    headerText.setLayoutParams(headerTextLayout);
	    headerText.setText("精品推荐");
	    headerText.setTextColor(Color.WHITE);
	    headerText.setTextSize(16);
	    headView.addView(headerText);
	    
	    RelativeLayout titleView = new RelativeLayout(context);
	    titleView.setId(titleid);
	    titleView.setLayoutParams(titleLayout);
	    
	    bgImageLayout = new RelativeLayout.LayoutParams(
	    		ViewGroup.LayoutParams.FILL_PARENT,
	    		ViewGroup.LayoutParams.WRAP_CONTENT);
	    iconLayout = new RelativeLayout.LayoutParams(
	    		Utils.convertToScreenPixels(50, GlobalSignal.density),
	    		Utils.convertToScreenPixels(50, GlobalSignal.density));
	    iconLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    // Icon is 50 units square, 5 in from the left and 10 down, so the app name's 65-unit left
	    // margin clears 5 + 50 with 10 to spare.
	    iconLayout.leftMargin = Utils.convertToScreenPixels(5, GlobalSignal.density);
	    iconLayout.topMargin = Utils.convertToScreenPixels(10, GlobalSignal.density);
	    appnameLayout = new RelativeLayout.LayoutParams(
	    		ViewGroup.LayoutParams.WRAP_CONTENT,
	    		ViewGroup.LayoutParams.WRAP_CONTENT);
	    appnameLayout.addRule(RelativeLayout.RIGHT_OF, descriptionid);
	    appnameLayout.topMargin = Utils.convertToScreenPixels(15, GlobalSignal.density);
	    appnameLayout.leftMargin = Utils.convertToScreenPixels(65, GlobalSignal.density);
	    ImageView icon = new ImageView(context);
	     // Icon loads asynchronously; LoadImageAsyncTask sets the bitmap when the fetch ends.
	     task = new LoadImageAsyncTask();
	    task.setImageView(icon);
	    task.execute(mjAdClicksinfo.getIcon());
	    icon.setLayoutParams(iconLayout);
	    icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    TextView appname = new TextView(context);
	    appname.setText(mjAdClicksinfo.getAppname());
	    appname.setTextColor(Color.parseColor("#000000"));
	    appname.setTextSize(17);
	    appname.setLayoutParams(appnameLayout);
	    
	    bg = new ImageView(context);
	    bg.setLayoutParams(bgImageLayout);
	    bg.setBackgroundDrawable(bgDrawable);
	    // Replaces titleid with descriptionid, the id that descriptionLayout's BELOW rule targets.
	    titleView.setId(descriptionid);
	    titleView.addView(bg);
	    titleView.addView(icon);
	    titleView.addView(appname);
	    
	    RelativeLayout descriptionView = new RelativeLayout(context);
	    descriptionView.setLayoutParams(descriptionLayout);
	    TextView description = new TextView(context);
	    // Description text is parsed as HTML and shown as styled text.
	    description.setText(Html.fromHtml(mjAdClicksinfo.getDescription()));
	    // pictureid is the id that pictureLayout's BELOW rule targets, so the gallery sits under
	    // this row.
	    descriptionView.setId(pictureid);
	    description.setTextColor(Color.parseColor("#000000"));
	    description.setTextSize(14);
	    descriptionView.addView(description);
	    

	    pictureLayout.topMargin = Utils.convertToScreenPixels(15, GlobalSignal.density);
	    RelativeLayout pictureView = new RelativeLayout(context);
	    pictureView.setLayoutParams(pictureLayout);
	    
	    Gallery galleryView = new Gallery(context);
	    galleryView.setLayoutParams(imgLayout);
	    galleryView.setGravity(Gravity.NO_GRAVITY);
	    // Spacing is in raw pixels, not scaled by density like the other sizes.
	    galleryView.setSpacing(20);
	    galleryView.setId(footerid);
	    imageAdapter = new ImageAdapter(urls,context);
	    galleryView.setAdapter(imageAdapter); 
	    galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Each selection records its position and starts a new debounce thread.
				num = position;
				GalleryWhetherStop();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	    pictureView.addView(galleryView);
	    

	    RelativeLayout footerView = new RelativeLayout(context);
	    footerView.setId(downloadBtnId);
	    footerView.setLayoutParams(footerLayout);
	    footerView.setBackgroundDrawable(footerDrawable);
	    
	    final Button downloadbtn = new Button(context);
	    downloadbtn.setId(headerTextid);
	    downloadbtn.setLayoutParams(downloadBtnLayout);
	    downloadbtn.setBackgroundDrawable(detaildownDrawable);
	    // Download is handed to MjService with the app's URL and name; the dialog stays open.
	    downloadbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,MjService.class);
				i.putExtra("downloadurl", app_url);
				i.putExtra("app_name", appName);
				context.startService(i);
			}
	    });
	    footerView.addView(downloadbtn);	    
	    
	    mainPage.addView(headView);
	    mainPage.addView(titleView);
	    mainPage.addView(descriptionView);
	    mainPage.addView(pictureView);
	    mainPage.addView(footerView);
	    mainPage.setBackgroundColor(Color.WHITE);
		setContentView(mainPage);
	}
	
	@Override
	public void onBackPressed() {
		// super handles closing; the send to updateHandler is wrapped so any failure there is
		// ignored.
		super.onBackPressed();
		try{
			Message msg = new Message();
			msg.what = 1000;
			updateHandler.sendMessage(msg);
		}catch (Exception e) {}
	}

	// After a second without a new selection, loads the selected image and its neighbours
	private void GalleryWhetherStop(){	
		Runnable runnable = new Runnable(){ 
			@Override 
	        public void run() { 
	                try{
	                	// Snapshots the selection, waits one second and goes on only if nothing
	                	// newer was selected, so a fast scroll queues work only where it stops.
	                	// For example, after selecting 2 and then 3 within a second, the first
	                	// thread wakes to num == 3 and exits.
	                	int i = num;
	                	Thread.sleep(1000);
	                	if(i == num){
	                		url.add(urls.get(num));
	                		// Neighbours are added only when they exist: with 5 URLs and num 4 the
	                		// list gets 4 and 3; with num 0 it gets 0 and 1.
	                		if(num!=0 && urls.get(num-1)!=null){
	                			url.add(urls.get(num-1));
	                		}
	                		if(num!=urls.size()-1 && urls.get(num+1)!=null){
	                			url.add(urls.get(num+1));
	                		}
	                		// Message 1 makes mHandler start the tasks on its own thread rather
	                		// than on this worker.
	                		Message m=new Message(); 
			                m.what=1; 
			                mHandler.sendMessage(m); 
	                	}
	                }catch(Exception e){
	                  e.printStackTrace(); 
	                } 
	        } 
		};
		new Thread(runnable).start();
	}

	class DownloadBtnOnToucheventListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Returning false leaves the touch unconsumed, so normal click handling still runs.
			return false;
		}
	}

/**
 * Loads one screenshot into imagesCache without touching any view; the gallery is refreshed
 * through message 0 instead.
 */
class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		protected void onCancelled() {
			super.onCancelled();
		};

		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
		};

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				String url = params[0];
				// When Files.compare returns false, the bytes are downloaded, cached and saved
				// with Files.saveImage; otherwise they are read back with Files.readImage. Either
				// way the decoded bitmap replaces any cache entry for that URL.
				boolean isExists = Files.compare(url);
				if (!isExists) {
					Net net = new Net();
					byte[] data = net.downloadResource(context, url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(url, bitmap);
					Files.saveImage(url, data);
				} else {
					byte[] data = Files.readImage(url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(url, bitmap);
				}
				// Reached only if loading did not throw; an exception above skips the refresh, and
				// the task returns null.
				Message m = new Message();
				m.what = 0;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	}
}
