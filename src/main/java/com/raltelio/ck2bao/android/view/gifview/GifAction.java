package com.raltelio.ck2bao.android.view.gifview;

/**
 * @ClassName: GifAction
 * @Description: 解析gif图片回掉
 */
public interface GifAction{	
	/**
	 * 
	 * @Method: parseOk
	 * @param isrun 为是否正在播放
	 * @param frameIndex 帧序号
	 */
	public void parseOk(boolean isrun, int frameIndex);
}
