package com.mj.component.gif;

import android.content.Context;
import android.widget.ImageView;

/**
 * The view a GIF ad shows its image in.
 */
public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}
}
