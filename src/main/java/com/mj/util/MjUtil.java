package com.mj.util;

import android.util.Base64;

import com.mj.common.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MjUtil {

	/**
	 * True when the shell's ZhuamobTargeting is present.
	 */
	public static boolean existedClass() {
		try {
			Class.forName("com.adsdk.android.ZhuamobTargeting");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static String outputStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static String readTextFile(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) >= 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A new client each call, with the SDK's time-outs; the caller shuts it down.
	 */
	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, Constant.HTTP_REQUEST_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, Constant.HTTP_REQUEST_TIMEOUT_MS);
		return new DefaultHttpClient(params);
	}

	/**
	 * gzip, then Base64: the form the server reads zdata in.
	 */
	public static String gzipCompressAndEncoding(String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(text.getBytes("UTF-8"));
		gzip.close();
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
