/* Stand-in for the host report engine's report cache: one in-memory registry of entries by name. */
package com.runqian.report4.cache;

import com.runqian.report4.usermodel.IReport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private final Map<String, ReportEntry> entries = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public ReportEntry cacheReportDefine(String name, IReport define) {
        ReportEntry entry = new ReportEntry(define);
        entries.put(name, entry);
        return entry;
    }

    public ReportEntry getRemoteReportEntry(String name) {
        return entries.get(name);
    }

    public void deleteReportEntry(String name) {
        entries.remove(name);
    }

    /** The cache with that id of the entry with that name, or null. */
    public ReportCache getReportCache(String name, String cacheId) {
        ReportEntry entry = entries.get(name);
        return entry == null ? null : entry.getReportCache(cacheId);
    }
}
