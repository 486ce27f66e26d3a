package com.mj.newad;

import android.content.Context;

import com.mj.util.ApacheUtility;

import java.io.IOException;

public class Net {

	public byte[] downloadResource(Context context, String url) throws IOException {
		return ApacheUtility.GetBytesByUrl(url);
	}
}
