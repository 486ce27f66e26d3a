package com.mj.newad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mj.basic.GlobalSignal;

import java.util.List;

/**
 * The detail page's gallery: each cell shows its image from DetailPage.imagesCache, or the
 * placeholder until it has loaded.
 */
public class ImageAdapter extends BaseAdapter {

	private List<String> urls;
	private Context context;

	public ImageAdapter(List<String> urls, Context context) {
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		Bitmap bitmap = DetailPage.imagesCache.get(urls.get(position));
		imageView.setImageBitmap(bitmap != null ? bitmap : DetailPage.imagesCache.get("background_non_load"));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new Gallery.LayoutParams(Utils.convertToScreenPixels(160, GlobalSignal.density),
				Utils.convertToScreenPixels(240, GlobalSignal.density)));
		return imageView;
	}
}
