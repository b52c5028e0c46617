// Stand-in for WeChat's SDK: a shared picture, as a bitmap or a file path.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public Bitmap bitmap;
	public String imagePath;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setImagePath(String path) {
		imagePath = path;
	}
}
