/* Stand-in for the host report engine: a report calculated in a context, calculated on first use and kept. */
package com.runqian.report4.cache;

import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.Engine;
import com.runqian.report4.usermodel.IReport;

public class ReportCache {
    private final ReportEntry entry;
    private final Context ctx;
    private final String cacheId;
    private IReport report;

    ReportCache(ReportEntry entry, Context ctx, String cacheId) {
        this.entry = entry;
        this.ctx = ctx;
        this.cacheId = cacheId;
    }

    public String getCacheId() {
        return cacheId;
    }

    public ReportEntry getReportEntry() {
        return entry;
    }

    public Context getContext() {
        return ctx;
    }

    public synchronized IReport getReport() {
        if (report == null) {
            report = new Engine(entry.getReportDefine(), ctx).calc();
        }
        return report;
    }

    public IReport getReport(boolean b) {
        return getReport();
    }
}
