package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import adserver.AdServerStub;

import com.mj.common.Constant;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example app under Robolectric, the SDK's host here, against the ad-server stand-in
 * for a few seconds, and prints what the listener heard and the ad views the layout holds.
 * Start it with: mvn test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		AdServerStub server = new AdServerStub(new File("stubs/server/data"), 0);
		Constant.urlSst = server.base();
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		// Robolectric does not tell the window it is shown; a device does
		controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		print(controller.get().banner, "");
		controller.pause();
		server.stop();
	}

	private static void print(ViewGroup group, String indent) {
		System.out.println("view: " + indent + group.getClass().getName());
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ViewGroup) {
				print((ViewGroup) group.getChildAt(i), indent + "  ");
			} else {
				System.out.println("view: " + indent + "  " + group.getChildAt(i).getClass().getName());
			}
		}
	}
}
