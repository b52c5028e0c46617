/*
 * Carries only int constants, two upload states and four bind or unbind event codes, and has no
 * instance fields.
 */
package com.raltelio.ck2bao.android.model;

import java.io.Serializable;

public class EventModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int HAD_UPLOAD = 1;

	public static final int UNUPLOAD = 2;

	public static final int EVENT_UNBIND_BAO = 3;

	public static final int EVENT_UNBIND_BAND = 4;

	/**
	 * Bind codes are 21 and 22, not next to the unbind codes, so compare against the constants
	 * instead of computing one from another.
	 */
	public static final int EVENT_BIND_BAO = 21;

	public static final int EVENT_BIND_BAND = 22;

}
