/*
 * A mutable pair of float x and y coordinates, stored exactly as given.
 */
package com.raltelio.ck2bao.android.view;

public class ChartViewPoint {

	public float x;

	public float y;
	
	public ChartViewPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
}
