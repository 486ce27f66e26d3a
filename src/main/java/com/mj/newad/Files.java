package com.mj.newad;

import com.mj.common.Constant;
import com.mj.common.MjSdkTool;
import com.mj.util.ApacheUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A file store for the detail page's images, keyed by url, under Constant.DOWNLOAD_DIR.
 */
public class Files {

	private static File fileOf(String url) {
		return new File(Constant.DOWNLOAD_DIR + "images/", MjSdkTool.generateToken(url));
	}

	/**
	 * True when the image of this url is stored.
	 */
	public static boolean compare(String url) {
		return fileOf(url).isFile();
	}

	public static void saveImage(String url, byte[] data) throws IOException {
		ApacheUtility.WriteFile(fileOf(url), data);
	}

	public static byte[] readImage(String url) throws IOException {
		File file = fileOf(url);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int count = in.read(data, read, data.length - read);
				if (count < 0) {
					break;
				}
				read += count;
			}
		} finally {
			in.close();
		}
		return data;
	}
}
