/*
 * Fetches a bitmap from the URL given to execute() on a background thread with
 * ApacheUtility.GetBitmapByUrl. It then shows the bitmap in the ImageView passed earlier to
 * setImageView; a failed fetch yields null.
 */
package com.mj.newad;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.mj.util.ApacheUtility;

public class LoadImageAsyncTask extends AsyncTask<String, Integer, Bitmap> {

	private ImageView imageView;

	@Override
	protected void onPostExecute(Bitmap result) {
		if (imageView != null) {
			imageView.setImageBitmap(result);
		}
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		try {
			bitmap = ApacheUtility.GetBitmapByUrl(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
