/*
 * Covers how the SDK picks up downloaded and recorded SDK code across starts. An "update" entry in
 * the config makes the first start download the jar into the shared dex dir and record its version
 * in the CURRENTDEXVERSION preferences. The next start, after clean(), loads it through a
 * DexClassLoader and sends a LOAD_STATUS record. The router's reading of a properties file beside
 * a recorded core path, and the stop of config retries, use the same preferences. Files and
 * preferences persist between the two start() calls within one test.
 */
package com.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.adsdk.android.ZhuamobLayout;
import com.adsdk.android.ZhuamobRouter;
import com.adsdk.android.load.RealSDKClassLoader;
import com.mj.basic.GlobalSignal;
import com.mj.common.Constant;
import com.mj.newad.MjAdView;
import com.mj.util.HttpUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DexUpdateJobTest extends SdkTestBase {

	/**
	 * Maps an SDK type, as a string key, to its recorded version string, e.g. "12" to "3" after
	 * the update below.
	 */
	private static SharedPreferences versions() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.CURRENTDEXVERSION, Context.MODE_PRIVATE);
	}

	/**
	 * Writes a jar-shaped zip whose one classes.dex entry holds three bytes, enough for the
	 * download and file steps checked here.
	 */
	private static void sdkFile(File file) throws Exception {
		file.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("classes.dex"));
		zip.write(new byte[] { 1, 2, 3 });
		zip.close();
	}

	@Test
	public void updatedSdkFileIsLoadedAtTheNextStart() throws Exception {
		sdkFile(new File(data, "sdk12.jar"));
		// {base} is the placeholder the served data uses for the stub's address; the entry asks
		// for type 12 at version 3.
		config("\"isAutoSet\": 0", ration("exchange", 1, 1, "k"), ", \"update\": [{\"type\": 12, \"version\": 3, \"url\": \"{base}sdk12.jar\"}]");
		start();
		// On the first start the download is not applied: the custom loader is still the test's
		// own class loader, and no load record is sent.
		assertSame(RealSDKClassLoader.class.getClassLoader(), RealSDKClassLoader.getInstance().getCustomClassLoader());
		final File shared = new File(GlobalSignal.getInstance().getShareSDKDexDir(), "12.jar");
		waitFor("SDK file recorded", new Callable<Boolean>() {
			public Boolean call() {
				return "3".equals(versions().getString("12", null)) && shared.isFile();
			}
		});
		assertEquals(0, records(Constant.LOAD_STATUS_4).size());
		ZhuamobLayout.clean();
		// The second start finds version 3 recorded and the file present, so it switches to a
		// DexClassLoader and reports success with failMsg as JSON mapping "12" to 3.
		start();
		assertEquals(3, RealSDKClassLoader.getInstance().getCurrentDexSdks().get(12).getVersion());
		assertTrue(RealSDKClassLoader.getInstance().getCustomClassLoader() instanceof DexClassLoader);
		waitForRecords(Constant.LOAD_STATUS_4, 1);
		JSONObject load = records(Constant.LOAD_STATUS_4).get(0);
		assertEquals("1", load.getString(Constant.isActionFail));
		assertEquals(3, new JSONObject(load.getString(Constant.failMsg)).getInt("12"));
	}

	@Test
	public void brokenSdkFileFailsTheLoad() throws Exception {
		// An empty jar with version "2" recorded makes the load fail, reported as isActionFail
		// "0".
		File broken = new File(GlobalSignal.getInstance().getShareSDKDexDir(), "13.jar");
		broken.getParentFile().mkdirs();
		new FileOutputStream(broken).close();
		versions().edit().putString("13", "2").commit();
		start();
		waitForRecords(Constant.LOAD_STATUS_4, 1);
		assertEquals("0", records(Constant.LOAD_STATUS_4).get(0).getString(Constant.isActionFail));
		broken.delete();
	}

	@Test
	public void routerBuildsTheCoreThatThePropertiesBesideTheSdkName() throws Exception {
		// without the listener API: the banner shows, but the app's listener is not wired
		String properties = Constant.MJ_CONFIG.replaceAll("APIConfigs_mj.AdView.AdViewListener=[^\\n]*", "");
		File core = new File(temp.getRoot(), "core/1.jar");
		core.getParentFile().mkdirs();
		// The properties file sits beside the recorded core path with the same base name, 1.jar to
		// 1.properties; first it is written gzipped Base64.
		versions().edit().putString(ZhuamobRouter.MJ_VKEY, "2").putString(ZhuamobRouter.CLIENTDEXPATH_VKEY, core.getPath()).commit();
		OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(core.getParentFile(), "1.properties")));
		out.write(Base64.encode(properties.getBytes("UTF-8"), 0));
		out.close();
		HostActivity activity = start();
		waitForRecords(Constant.IMPRESSION_2, 1);
		waitForAd(activity, MjAdView.class);
		assertTrue(activity.heard.isEmpty());
		ZhuamobLayout.clean();

		// With PROPERTIES_ENCRYPT_TURNON false the same properties are read as plain text, and a
		// second impression shows the router still builds the core.
		RuntimeEnvironment.getApplication().getSharedPreferences(ZhuamobRouter.CLIENT_SDK_CONFIG, Context.MODE_PRIVATE).edit()
				.putBoolean(ZhuamobRouter.PROPERTIES_ENCRYPT_TURNON, false).commit();
		out = new FileOutputStream(new File(core.getParentFile(), "1.properties"));
		out.write(properties.getBytes("UTF-8"));
		out.close();
		activity = start();
		waitForRecords(Constant.IMPRESSION_2, 2);
		waitForAd(activity, MjAdView.class);
		assertTrue(activity.heard.isEmpty());
	}

	@Test
	public void retriesStopWhenANewerCoreSdkWasRecorded() throws Exception {
		write("config.json", "{\"status\": \"500\"}");
		HostActivity activity = create();
		// Recorded after create() but before show(), so the failing config fetch's retry finds a
		// newer core version and stops: six seconds later there is still one config request.
		versions().edit().putString(ZhuamobRouter.MJ_VKEY, "5").commit();
		show(activity);
		waitFor("config request", new Callable<Boolean>() {
			public Boolean call() {
				return requests("1").size() == 1;
			}
		});
		idleFor(6000);
		assertEquals(1, requests("1").size());
		assertEquals(1, core(activity).retry_times);
	}

	@Test
	public void localExchangeFetchReturnsTheServedAd() throws Exception {
		HostActivity activity = start();
		waitForRecords(Constant.IMPRESSION_2, 1);
		// Set only after the first impression, so normal loading uses the regular server; the
		// direct fetch then posts path and key to this URL.
		Constant.localExchangeUrl = server.base() + "doExchange2API";
		assertEquals(11, HttpUtils.fetchMjadFromLocal(core(activity)).getAdId());
		JSONObject form = server.received().get(server.received().size() - 1);
		assertEquals("doExchange2API", form.getString("path"));
		assertEquals("demo-app-key", form.getString("k"));
	}
}
