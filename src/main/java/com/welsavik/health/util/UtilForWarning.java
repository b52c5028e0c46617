/*
 * Holds string constants: a broadcast action name and three keys whose values equal their own
 * names.
 */
package com.welsavik.health.util;

public class UtilForWarning {

    public static final String BROADCAST_WARNING = "com.raltelio.ck2bao.android.brodcast.warning";
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String NOTIFICATION_DEVICE = "NOTIFICATION_DEVICE";
    public static final String NOTIFICATION_CONTENT = "NOTIFICATION_CONTENT";

}
