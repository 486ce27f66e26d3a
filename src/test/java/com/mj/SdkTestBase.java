package com.mj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import adserver.AdServerStub;

import com.adsdk.android.ZhuamobLayout;
import com.adsdk.android.ZhuamobRouter;
import com.adsdk.android.ZhuamobTargeting;
import com.adsdk.android.load.RealSDKClassLoader;
import com.mj.basic.GlobalSignal;
import com.mj.common.Constant;
import com.mj.util.AppUpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/**
 * Starts the ad-server stand-in on the shipped data, points the SDK at it and puts back the
 * process-wide state an earlier test may have changed.
 */
public abstract class SdkTestBase {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	protected AdServerStub server;
	protected File data;
	private boolean started;

	@Before
	public void startServer() throws Exception {
		data = temp.newFolder("data");
		for (File file : new File("stubs/server/data").listFiles()) {
			Files.copy(file.toPath(), new File(data, file.getName()).toPath());
		}
		server = new AdServerStub(data, 0);
		Constant.urlSst = server.base();
		GlobalSignal.getInstance().setRemoveAdTurnon(true);
		GlobalSignal.getInstance().setAdbackTimerange(120);
		GlobalSignal.isAdfill = true;
		ZhuamobRouter.isNewLaunch = true;
		ZhuamobTargeting.DEX_LOAD_STATUS = 0;
		AppUpdateManager.latestAppInfo = null;
		RealSDKClassLoader.getInstance().setCustomClassLoader(RealSDKClassLoader.class.getClassLoader());
	}

	@After
	public void stopServer() {
		if (started) {
			ZhuamobLayout.clean();
		}
		server.stop();
	}

	protected void write(String name, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(data, name));
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Serves a config with these extra fields and rations (JSON text) and the given tail. */
	protected void config(String extra, String rations, String tail) throws Exception {
		write("config.json", "{\"status\": \"200\", \"extra\": {" + extra + "}, \"rations\": [" + rations + "]" + tail + "}");
	}

	/** Serves the shipped ad with this display type and click type. */
	protected void ad(int displayType, int clickType) throws Exception {
		String ad = new String(Files.readAllBytes(new File("stubs/server/data/ad.json").toPath()), "UTF-8");
		write("ad.json", ad.replace("{\"type\": 1,", "{\"type\": " + displayType + ",")
				.replace("\"c1\", \"type\": 1,", "\"c1\", \"type\": " + clickType + ","));
	}

	protected static String ration(String name, int type, int priority, String key) {
		return "{\"name\": \"" + name + "\", \"type\": " + type + ", \"key\": \"" + key + "\", \"priority\": " + priority + "}";
	}

	protected HostActivity start() {
		return show(create());
	}

	protected HostActivity create() {
		started = true;
		return Robolectric.buildActivity(HostActivity.class).setup().get();
	}

	/** The host (Robolectric) does not tell the window it is shown, as a device does. */
	protected static HostActivity show(HostActivity activity) {
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		return activity;
	}

	/** The view the SDK shows its ads in: the router inside the app's ZhuamobLayout. */
	protected static ViewGroup adHolder(HostActivity activity) {
		return (ViewGroup) activity.layout.getChildAt(0);
	}

	/** The SDK's core, as the router built it. */
	protected static MjLayout core(HostActivity activity) throws Exception {
		Field field = ZhuamobRouter.class.getDeclaredField("mjInstance");
		field.setAccessible(true);
		return (MjLayout) field.get(adHolder(activity));
	}

	/** Waits until the ad holder shows one view of this class. */
	protected static ViewGroup waitForAd(final HostActivity activity, final Class<?> viewClass) throws Exception {
		waitFor(viewClass.getSimpleName() + " shown", new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup holder = adHolder(activity);
				return holder.getChildCount() == 1 && viewClass.isInstance(holder.getChildAt(0));
			}
		});
		return (ViewGroup) adHolder(activity).getChildAt(0);
	}

	/** Runs the main looper until the condition holds, failing after 20 s. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for the given time. */
	protected static void idleFor(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		waitFor("time", new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	/** The statistics records received with this action code. */
	protected List<JSONObject> records(String action) {
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (JSONObject request : server.received()) {
			JSONObject sst = request.optJSONObject(Constant.SST);
			if (sst != null && action.equals(sst.optString(Constant.actiontype))) {
				records.add(sst);
			}
		}
		return records;
	}

	protected void waitForRecords(final String action, final int count) throws Exception {
		waitFor(count + " record(s) " + action, new Callable<Boolean>() {
			public Boolean call() {
				return records(action).size() >= count;
			}
		});
	}

	protected List<JSONObject> requests(String status) {
		List<JSONObject> requests = new ArrayList<JSONObject>();
		for (JSONObject request : server.received()) {
			if (status.equals(request.optString("status"))) {
				requests.add(request);
			}
		}
		return requests;
	}
}
