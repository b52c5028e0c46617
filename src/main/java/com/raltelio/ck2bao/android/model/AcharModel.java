package com.raltelio.ck2bao.android.model;

/**
 * Data for HealthPathChartView: the points of a curve and the dashed base lines.
 */
public class AcharModel {

	/**
	 * x is the point's index; the chart places points by their order in its list, so only y is
	 * kept.
	 */
	public static class XYModel {
		private float y;

		public XYModel(int x, float y) {
			this.y = y;
		}

		public float getY() {
			return y;
		}
	}

	public static class DottedLineModel {
		private int y;
		private int color;

		public DottedLineModel(int y, int color) {
			this.y = y;
			this.color = color;
		}

		public int getY() {
			return y;
		}

		public int getColor() {
			return color;
		}
	}
}
