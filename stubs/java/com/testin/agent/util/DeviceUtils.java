// A working replacement of the Testin crash agent's DeviceUtils: the post timeout and the report mode.
package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.report.ReportCache;

public class DeviceUtils {
	private static final int TIMEOUT = 30000;

	public static int getTimeout(Context context) {
		return TIMEOUT;
	}

	/** 0 submits a report at once, 1 only keeps it. */
	public static int getReportMode(Context context) {
		return context.getSharedPreferences(ReportCache.PREFS, Context.MODE_PRIVATE).getInt("report_mode", 0);
	}
}
