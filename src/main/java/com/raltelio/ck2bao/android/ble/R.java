package com.raltelio.ck2bao.android.ble;

/** 自动生成的资源文件，勿修改 */
public final class R {
	private R() {
	}

	/** 样式文件 */
	public static final class style {

		/** 主文件的样式 */
		public final static int AppBaseTheme = 0x7f0a0000;

		private style() {
		}
	}

	/** dimen尺寸资源 */
	public static final class dimen {

		/** 水平方向的边距 */
		public final static int activity_horizontal_margin = 0x7f050000;

		private dimen() {
		}
	}
}
