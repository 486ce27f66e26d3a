/*
 * Callback interface that reports a parse status flag together with a frame index.
 */
package com.mj.component.gif;

public interface GifAction{	
	public void parseOk(boolean  parseStatus,int frameIndex); 
}
