// A working replacement of the Testin crash agent's ErrorReport: one crash or caught exception.
package com.testin.agent.report;

public class ErrorReport {
	private final int errorType;
	private final int reportType;
	private final String tag;
	private final String summary;
	private final String detail;
	private final long time;

	public ErrorReport(int errorType, int reportType, String tag, String summary, String detail, long time) {
		this.errorType = errorType;
		this.reportType = reportType;
		this.tag = tag;
		this.summary = summary;
		this.detail = detail;
		this.time = time;
	}

	public int getErrorType() {
		return errorType;
	}

	public String getReportType() {
		return String.valueOf(reportType);
	}

	public String getTag() {
		return tag;
	}

	public String getSummary() {
		return summary;
	}

	public String getDetail() {
		return detail;
	}

	public long getTime() {
		return time;
	}
}
