// A working replacement of the Testin crash agent's entry point: registers the crash handler and sends caught exceptions.
package com.testin.agent;

import android.content.Context;

import com.testin.agent.crash.CrashHandler;
import com.testin.agent.util.StackTraceUtils;

public class TestinAgent {
	private static final int ERROR_CAUGHT = 1;

	public static void init(Context context) {
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context.getApplicationContext()));
	}

	public static void uploadException(Context context, String message, Throwable throwable) {
		CrashHandler.getInstance(context.getApplicationContext()).reportAsync(ERROR_CAUGHT, message,
				StackTraceUtils.getStackTraceString(throwable));
	}
}
