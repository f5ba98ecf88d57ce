// A working replacement of the Testin crash agent's AsyncReportThread: builds and sends a caught exception (report type 11).
package com.testin.agent.crash;

import com.testin.agent.report.ErrorReport;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.ReportUtils;

class AsyncReportThread extends Thread {
	private final int errorType;
	private final String summary;
	private final String detail;
	final CrashHandler owner;

	AsyncReportThread(CrashHandler handler, int errorType, String exceptionName, String desc) {
		owner = handler;
		this.errorType = errorType;
		this.summary = exceptionName;
		this.detail = desc;
		owner.exceptionReported = true;
	}

	@Override
	public void run() {
		ErrorReport report = ReportUtils.createReport(owner.context, errorType, 11, "", summary, detail);
		try {
			switch (DeviceUtils.getReportMode(owner.context)) {
				case 0:
					// submitReport marks crashReported, which belongs to the uncaught crash alone
					boolean crashReported = owner.crashReported;
					owner.submitReport(report);
					owner.crashReported = crashReported;
					break;
				case 1:
					ReportUtils.saveReport(owner.context, report);
					break;
			}
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			owner.exceptionReported = false;
		}
	}
}
