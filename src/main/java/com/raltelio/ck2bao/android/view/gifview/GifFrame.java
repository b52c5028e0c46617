package com.raltelio.ck2bao.android.view.gifview;

import android.graphics.Bitmap;

/**
 * @ClassName: GifFrame
 * @Description: 定义gif中的帧数据
 */
public class GifFrame {
	/**
	 * @Fields image:帧图片
	 */
	public Bitmap image;
	
	/**
	 * @Fields delay:帧延迟
	 */
	public int delay;
	
	/**
	 * @Fields nextFrame:下一帧,此类是一个连表
	 */
	public GifFrame nextFrame = null;

	/**
	 * 有参构造函数，构造个GifFrame类
	 * @param im 图片对象
	 * @param del 延迟
	 */
	public GifFrame(Bitmap im, int del) {
		// nextFrame stays null, so a new frame is the tail of the list until another frame is
		// linked after it.
		image = im;
		delay = del;
		
	}
	
}
