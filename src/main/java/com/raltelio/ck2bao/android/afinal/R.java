package com.raltelio.ck2bao.android.afinal;

/** 自动生成的资源文件，勿修改 */
public final class R {
	private R() {
	}

	/** 样式文件 */
	public static final class style {

		/** 主文件的样式 */
		public final static int AppBaseTheme = 0x7f0a0000;
		public final static int AppTheme = 0x7f0a0001;

		private style() {
		}
	}

	/** drawable，图片资源文件 */
	public static final class drawable {
		private drawable() {
		}

		/** 程序的图标资源 */
		public final static int ic_launcher = 0x7f060029;
	}
}
