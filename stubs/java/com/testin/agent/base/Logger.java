// A working replacement of the Testin crash agent's Logger, writing to android.util.Log.
package com.testin.agent.base;

import android.util.Log;

public class Logger {
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
