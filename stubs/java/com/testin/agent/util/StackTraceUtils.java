// A working replacement of the Testin crash agent's StackTraceUtils: stack trace text and the report time.
package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtils {
	private static volatile long timestamp = System.currentTimeMillis();

	public static String getStackTraceString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** Sets the time that the next report carries; null means now. */
	public static void setTimestamp(Long time) {
		timestamp = time == null ? System.currentTimeMillis() : time;
	}

	static long getTimestamp() {
		return timestamp;
	}
}
