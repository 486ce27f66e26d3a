package com.mj.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class ApacheUtility {

	public static byte[] GetBytesByUrl(String url) throws IOException {
		HttpClient client = MjUtil.getHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
			}
			return EntityUtils.toByteArray(response.getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public static Bitmap GetBitmapByUrl(String url) throws IOException {
		byte[] data = GetBytesByUrl(url);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static void SaveUrlToFile(String url, File file) throws IOException {
		WriteFile(file, GetBytesByUrl(url));
	}

	public static void WriteFile(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
