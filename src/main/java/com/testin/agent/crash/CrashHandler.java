/*
 * Catches uncaught exceptions, builds a crash report on a ReportThread and posts it, together with
 * any cached earlier payload, to the /cpi/crash endpoint, saving it locally when the network or
 * the server fails. uncaughtException blocks in reportSync until the worker sets the volatile
 * crashReported flag, then passes the throwable to the handler that was default when the singleton
 * was created. reportException carries errors raised while reporting.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.base.Logger;
import com.testin.agent.data.ReportPayload;
import com.testin.agent.report.ErrorReport;
import com.testin.agent.report.ReportCache;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.NetUtils;
import com.testin.agent.util.ReportUtils;
import com.testin.agent.util.StackTraceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	Context context;
	/**
	 * Written by the report thread and polled by reportSync; volatile makes that write visible to
	 * the waiting thread. Once it is true, a further uncaught exception kills the process at once.
	 */
	volatile boolean crashReported = false;
	boolean exceptionReported = false;
	private static final String TAG = "TesetinCrashHandler";

	private CrashHandler(Context context)
	{
		this.context = context;
		initDefaultHandler();
	}

	public static CrashHandler getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new CrashHandler(context);
		}
		return instance;
	}

	private void initDefaultHandler()
	{
		// Taken once in the constructor, so it is whichever handler was default when getInstance
		// first ran.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	void submitReport(ErrorReport report)
	{
		ReportPayload p = new ReportPayload();
		ReportCache reportCache = new ReportCache(context);
		ReportPayload cache = reportCache.getCachedPayload();

		if (!NetUtils.isNetworkAvailable(context))
		{
			ReportUtils.saveReport(context, report);
			Logger.info(TAG,"Current network is disconnected or disabled");
			crashReported = true;
			return;
		}
		// report type 10 is sent as a crash, 11 as a caught exception
		switch (Integer.valueOf(report.getReportType()))
		{
			case 10:
				p.setType("submit");
				p.setData(ReportUtils.buildSubmitData(report));
				break;
			case 11:
				p.setType("exception");
				p.setData(ReportUtils.buildExceptionData(report));
				break;
		}

		// The new payload goes first in the array and the cached one, if any, second, so one
		// response covers both.
		JSONArray cpInfos = new JSONArray();
        cpInfos.put(p.toJson());
        if (cache != null) {
            cpInfos.put(cache.toJson());
        }
		try
		{
			StackTraceUtils.setTimestamp(null);
			int timeout = DeviceUtils.getTimeout(context);
			String url = NetUtils.buildUrl("/cpi/crash");
			String ret = NetworkSender.post(url, cpInfos.toString(),"submore",timeout);
			if (TextUtils.isEmpty(ret))
			{
				ReportUtils.saveReport(context, report);
				return;
			}
			JSONObject response = new JSONObject(ret);
			// An en of 0 counts as success and marks the cached payload submitted; any other value
			// keeps the new report on disk and marks the cache failed.
			int en = response.getInt("en");
			switch (en)
			{
				case 0:
					if (cache != null)
					{
						reportCache.markSubmitted(-1);
					}
					break;
				default:
					ReportUtils.saveReport(context, report);
					if (cache != null)
					{
						reportCache.markFailed(-1);
					}
			}
		}
		catch (Exception e)
		{
			ReportUtils.saveReport(context, report);
			reportException(e);
		}
		finally
		{
			// Also runs after the early return on an empty reply, so every path that enters the
			// try releases the wait in reportSync.
			crashReported = true;
		}
	}

	public static void reportException(Exception e)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("et", StackTraceUtils.getStackTraceString(e));
			String data = json.toString();
			String url = NetUtils.buildUrl("/cpi/crash");
			// Sends only the stack trace, under the key et and tagged sdkcatch; its own failures
			// are logged and swallowed, so callers never get a second exception.
			NetworkSender.post(url, data, "sdkcatch",30000);
		}
		catch (Exception ex)
		{
			Logger.warn(TAG, "Exception: " + ex.toString());
		}
	}

	public void reportSync(int errorType, String exceptionName,String desc)
	{
		if (context == null)
		{
			reportException(new Exception("mContext is null"));
			return;
		}

		StackTraceUtils.setTimestamp(null);

		new ReportThread(this, errorType, exceptionName,desc).start();

		// wait until the report thread has finished
		while (!crashReported)
		{
			try
			{
				Thread.sleep(1);
			}
			catch (Exception e)
			{
				reportException(e);
			}
		}
	}

	public void reportAsync(int errorType, String exceptionName,String desc)
	{
		// Unlike reportSync, a missing context is ignored here without any report.
		if (context == null) {
            return;
        }
		if (exceptionReported)
		{
			Logger.warn(TAG, "Exception info is reported");
			return;
		}

		StackTraceUtils.setTimestamp(null);

		new AsyncReportThread(this, errorType, exceptionName,desc).start();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		if (crashReported)
		{
			Logger.warn(TAG,"Crash info is reported");
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		String exceptionName = StackTraceUtils.getStackTraceString(ex);
		reportSync(0, exceptionName,"");
		defaultHandler.uncaughtException(thread, ex);
	}
}
