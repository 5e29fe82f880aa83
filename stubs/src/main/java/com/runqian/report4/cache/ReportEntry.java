/* Stand-in for the host report engine: a cached report define and the caches made of it. */
package com.runqian.report4.cache;

import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.IReport;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReportEntry {
    private final IReport define;
    private final Map<String, ReportCache> caches = new ConcurrentHashMap<>();

    ReportEntry(IReport define) {
        this.define = define;
    }

    public IReport getReportDefine() {
        return define;
    }

    /** A new cache, with a new id, of the define calculated in ctx; the timeout is not kept. */
    public ReportCache getReportCache(Context ctx, long timeout) {
        ReportCache cache = new ReportCache(this, ctx, UUID.randomUUID().toString());
        caches.put(cache.getCacheId(), cache);
        return cache;
    }

    ReportCache getReportCache(String cacheId) {
        return caches.get(cacheId);
    }
}
