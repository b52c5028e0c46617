package com.raltelio.ck2bao.android.view.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a gif from a resource or from bytes, scaled to the view or to the size given with
 * setShowDimension. Data that does not decode as a gif is shown as a still picture.
 */
public class GifView extends View {

	private Movie mMovie;
	private Bitmap mStill;
	private long mStart;
	private int mShowWidth;
	private int mShowHeight;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only on a software canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setGifImage(int resId) {
		InputStream in = getResources().openRawResource(resId);
		try {
			mMovie = Movie.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// the stream is no longer needed
			}
		}
		mStill = mMovie == null ? BitmapFactory.decodeResource(getResources(), resId) : null;
		mStart = 0;
		requestLayout();
		invalidate();
	}

	public void setGifImage(byte[] gif) {
		mMovie = Movie.decodeByteArray(gif, 0, gif.length);
		mStill = mMovie == null ? BitmapFactory.decodeByteArray(gif, 0, gif.length) : null;
		mStart = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Movie decodes the whole gif at once, so every type plays the same way.
	 */
	public void setGifImageType(GifImageType type) {
	}

	public void setShowDimension(int width, int height) {
		mShowWidth = width;
		mShowHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mShowWidth > 0) {
			setMeasuredDimension(mShowWidth, mShowHeight);
		} else if (mMovie != null) {
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec), resolveSize(mMovie.height(), heightMeasureSpec));
		} else if (mStill != null) {
			setMeasuredDimension(resolveSize(mStill.getWidth(), widthMeasureSpec), resolveSize(mStill.getHeight(), heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie != null && mMovie.width() > 0 && mMovie.height() > 0) {
			long now = SystemClock.uptimeMillis();
			if (mStart == 0) {
				mStart = now;
			}
			int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
			mMovie.setTime((int) ((now - mStart) % duration));
			canvas.save();
			canvas.scale(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
			mMovie.draw(canvas, 0, 0);
			canvas.restore();
			invalidate();
		} else if (mStill != null) {
			canvas.drawBitmap(mStill, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}

	public enum GifImageType {
		COVER, SYNC_DECODER
	}
}
