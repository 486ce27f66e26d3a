package com.mj.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mj.common.Constant;

import java.io.File;

public class AppManager {

	/**
	 * Asks the system to install the package archive Constant.DOWNLOAD_DIR + file.
	 */
	public static void InstallApplication(Context context, String file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Constant.DOWNLOAD_DIR + file)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
