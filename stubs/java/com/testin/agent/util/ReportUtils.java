// A working replacement of the Testin crash agent's ReportUtils: builds reports and their JSON data, keeps unsent ones.
package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.data.ReportPayload;
import com.testin.agent.report.ErrorReport;
import com.testin.agent.report.ReportCache;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtils {
	public static ErrorReport createReport(Context context, int errorType, int reportType, String tag, String summary,
			String detail) {
		return new ErrorReport(errorType, reportType, tag, summary, detail, StackTraceUtils.getTimestamp());
	}

	public static void saveReport(Context context, ErrorReport report) {
		ReportPayload p = new ReportPayload();
		if ("10".equals(report.getReportType())) {
			p.setType("submit");
			p.setData(buildSubmitData(report));
		} else {
			p.setType("exception");
			p.setData(buildExceptionData(report));
		}
		new ReportCache(context).keep(p);
	}

	public static JSONObject buildSubmitData(ErrorReport report) {
		JSONObject json = baseData(report);
		try {
			json.put("stack", report.getSummary());
			json.put("desc", report.getDetail());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	public static JSONObject buildExceptionData(ErrorReport report) {
		JSONObject json = baseData(report);
		try {
			json.put("name", report.getSummary());
			json.put("stack", report.getDetail());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	private static JSONObject baseData(ErrorReport report) {
		JSONObject json = new JSONObject();
		try {
			json.put("errorType", report.getErrorType());
			json.put("time", report.getTime());
			json.put("tag", report.getTag());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
