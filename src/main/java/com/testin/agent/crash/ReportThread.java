/*
 * Worker that builds a crash report of kind 10 and either submits it through the owning
 * CrashHandler or only stores it, chosen by the device's report mode. In both modes
 * owner.crashReported is set once the report is sent or stored, which ends the wait in
 * CrashHandler.reportSync.
 */
package com.testin.agent.crash;

import com.testin.agent.report.ErrorReport;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.ReportUtils;

class ReportThread extends Thread {
    private final int errorType;
    private final String summary;
    private final String detail;
    final CrashHandler owner;
    ReportThread(CrashHandler handler, int errorType, String exceptionName, String desc) {
        owner = handler;
        this.errorType = errorType;
        this.summary = exceptionName;
        this.detail = desc;
    }

    @Override
    public void run() {
        // The fixed kind 10 makes submitReport send this report as a submit payload; errorType is
        // passed through unchanged.
        ErrorReport report = ReportUtils.createReport(owner.context, this.errorType, 10, "", this.summary, this.detail);
        // mode 0 submits the report now, mode 1 only stores it
        switch (DeviceUtils.getReportMode(owner.context)) {
            case 0:
                owner.submitReport(report);
                break;
            case 1:
                try {
                    ReportUtils.saveReport(owner.context, report);
                } catch (Exception e) {
                    CrashHandler.reportException(e);
                } finally {
                    // Set in finally, so reportSync stops waiting even when saving throws.
                    owner.crashReported = true;
                }
                break;
        }

        super.run();
    }
}
