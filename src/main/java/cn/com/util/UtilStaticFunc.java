/*
 * Starts the given intent from the given activity, adding nothing.
 */
package cn.com.util;

import android.app.Activity;
import android.content.Intent;

public class UtilStaticFunc {

	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
