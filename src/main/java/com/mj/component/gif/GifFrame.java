/*
 * Holds one bitmap frame and its delay, with a link to the next frame so frames can form a chain.
 */
package com.mj.component.gif;

import android.graphics.Bitmap;

public class GifFrame {	
	public GifFrame(Bitmap im, int del){
		image = im;
		delay = del;
	}
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;
}
