package com.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.adsdk.android.ZhuamobRouter;
import com.mj.common.Constant;
import com.mj.obj.DownloadingProgress;
import com.mj.obj.LatestAppInfo;
import com.mj.util.AppUpdateManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest extends SdkTestBase {

	private static LatestAppInfo info(String packagename, int versionCode, int strategy, String url) {
		LatestAppInfo info = new LatestAppInfo();
		info.setAppName("Demo app");
		info.setPackagename(packagename);
		info.setVersionCode(versionCode);
		info.setUpdatenote("faster");
		info.setCheckStrategy(strategy);
		info.setDownloadApkUrl(url);
		return info;
	}

	private int checks(MjLayout core, LatestAppInfo info) {
		AppUpdateManager.latestAppInfo = info;
		int before = ShadowDialog.getShownDialogs().size();
		AppUpdateManager.checkUpdate(core);
		return ShadowDialog.getShownDialogs().size() - before;
	}

	@Test
	public void noticeDownloadsTheNewVersionAndInstallsIt() throws Exception {
		write("app.apk", "new version");
		config("\"isAutoSet\": 0", ration("exchange", 1, 1, "k"), ", \"appupdate\": {\"appName\": \"Demo app\", "
				+ "\"packagename\": \"com.adsdk.android\", \"versionCode\": 2, \"updatenote\": \"faster\", "
				+ "\"downloadApkUrl\": \"{base}app.apk\", \"checkStrategy\": 2}");
		start();
		waitFor("notice", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup page = (ViewGroup) shadowOf(dialog).getView();
		assertEquals("Demo app升级啦\n\nfaster", ((TextView) page.getChildAt(0)).getText().toString());
		Button button = (Button) page.getChildAt(1);
		assertEquals("马上更新", button.getText().toString());
		final DownloadingProgress progress = (DownloadingProgress) page.getChildAt(2);
		button.performClick();
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor("download", new Callable<Boolean>() {
			public Boolean call() {
				return progress.isDownloadFinished();
			}
		});
		assertTrue(new File(Constant.DOWNLOAD_DIR + "com.adsdk.android2.apk").isFile());
		idleFor(100);
		assertEquals("100%", ((TextView) progress.getChildAt(1)).getText().toString());
		waitForRecords(Constant.DOWNLOAD_APP_END, 1);
		assertEquals(1, records(Constant.DOWNLOAD_APP_START).size());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getDataString().endsWith("com.adsdk.android2.apk"));
		button.performClick();
		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().endsWith("com.adsdk.android2.apk"));
	}

	@Test
	public void failedDownloadIsReported() throws Exception {
		HostActivity activity = start();
		waitForRecords(Constant.IMPRESSION_2, 1);
		assertEquals(1, checks(core(activity), info("com.adsdk.android", 2, 2, server.base() + "missing.apk")));
		((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1).performClick();
		waitForRecords(Constant.DOWNLOAD_APP_FAILED, 1);
		assertEquals(0, records(Constant.DOWNLOAD_APP_END).size());
	}

	@Test
	public void strategiesAndVersionsDecideWhetherTheNoticeShows() throws Exception {
		HostActivity activity = start();
		waitForRecords(Constant.IMPRESSION_2, 1);
		MjLayout core = core(activity);
		String url = server.base() + "app.apk";
		assertEquals(0, checks(core, info("com.adsdk.android", 2, 0, url)));
		assertEquals(1, checks(core, info("com.adsdk.android", 2, 2, url)));
		assertEquals(0, checks(core, info("com.adsdk.android", 2, 2, url)));
		ZhuamobRouter.isNewLaunch = true;
		assertEquals(0, checks(core, info("com.adsdk.android", 1, 2, url)));
		ZhuamobRouter.isNewLaunch = true;
		assertEquals(0, checks(core, info("com.other.app", 2, 2, url)));
		activity.getSharedPreferences(Constant.CLIENT_SDK_CONFIG, Context.MODE_PRIVATE).edit().remove(Constant.LAST_CHECK_UPDATE_TIME).commit();
		assertEquals(1, checks(core, info("com.adsdk.android", 2, 1, url)));
		assertEquals(0, checks(core, info("com.adsdk.android", 2, 1, url)));
		activity.getSharedPreferences(Constant.CLIENT_SDK_CONFIG, Context.MODE_PRIVATE).edit()
				.putLong(Constant.LAST_CHECK_UPDATE_TIME, System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		assertEquals(1, checks(core, info("com.adsdk.android", 2, 1, url)));
	}
}
