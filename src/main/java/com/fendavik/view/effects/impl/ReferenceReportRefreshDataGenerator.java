/*
 * Copies cell values from other reports into a blank copy of the cached report's layout. Those
 * reports are loaded as resources and calculated with parameters. The result is then calculated
 * and the requested ranges' rendered HTML is returned through the inherited
 * getRefreshDataFromReportDefine. Each entry of cells that has an "id" names a resource, and its
 * "params" together with the String entries of the call's params feed that report's calculation.
 * Values are copied position for position, so a range reads the same rows and columns of the
 * source report. Entries without an "id" write nothing but are still read back at the end.
 */
package com.fendavik.view.effects.impl;

import com.fendavik.exception.FendavikException;
import com.runqian.report4.cache.CacheManager;
import com.runqian.report4.cache.ReportCache;
import com.runqian.report4.cache.ReportEntry;
import com.runqian.report4.control.CellPosition;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.Engine;
import com.runqian.report4.usermodel.INormalCell;
import com.runqian.report4.usermodel.IReport;
import com.runqianapp.mis2.resourcetree.ResourceCacheOperator;
import com.runqianapp.mis2.resourcetree.ResourceInfo;
import com.runqianapp.showReport.utils.ShowReportUtils;

import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ReferenceReportRefreshDataGenerator extends DefaultRefreshDataGenerator {
    @Override
    public JSONObject generate(Map<String, Object> params) throws FendavikException {
        JSONObject result = new JSONObject();
        ReportCache cache = getCurrentReportCache(params);
        if (cache == null) {
            return result;
        }
        IReport ir = getNewReportDefine(cache.getReport());
        JSONObject cells = (JSONObject) params.get("cells");
        String[] cellIDs = cells.length() > 0 ? JSONObject.getNames(cells) : new String[0];
        for (String cellID : cellIDs) {
            try {
                JSONObject source = cells.getJSONObject(cellID);
                String sourceId = source.has("id") ? source.getString("id") : null;
                if (sourceId != null) {
                    JSONObject sourceParamObj = source.has("params") ? source.getJSONObject("params") : new JSONObject();
                    Map<String, String> reportParamMap = getReportParamMap(params, sourceParamObj);
                    // A null report, from an unknown resource or a failed load, makes the size
                    // checks below throw, and the catch skips this entry.
                    IReport report = getReportFromResource(sourceId, reportParamMap);
                    CellPosition cellPosition = getRangeStart(cellID, source);
                    int row = cellPosition.getRow();
                    short col = cellPosition.getCol();
                    int rowCount = Integer.parseInt(source.has("row") ? String.valueOf(source.get("row")) : "-1");
                    // Clamps to the rows left in both the target and the source report. With 20
                    // target rows, 12 source rows and start row 5, a request of 10 stays 10
                    // against 16, then drops to 12 + 1 - 5 = 8.
                    if (rowCount > (ir.getRowCount() + 1) - row) {
                        rowCount = (ir.getRowCount() + 1) - row;
                    }
                    if (rowCount > (report.getRowCount() + 1) - row) {
                        rowCount = (report.getRowCount() + 1) - row;
                    }
                    // A missing "row" is -1 and becomes 0, so no values are copied for that range.
                    if (rowCount < 0) {
                        rowCount = 0;
                    }
                    int colCount = Integer.parseInt(source.has("col") ? String.valueOf(source.get("col")) : "-1");
                    if (colCount > (ir.getColCount() + 1) - col) {
                        colCount = (ir.getColCount() + 1) - col;
                    }
                    if (colCount > (report.getColCount() + 1) - col) {
                        colCount = (report.getColCount() + 1) - col;
                    }
                    if (colCount < 0) {
                        colCount = 0;
                    }
                    for (int i = 0; i < rowCount; i++) {
                        for (int j = 0; j < colCount; j++) {
                            INormalCell normalCell = ir.getCell(row + i, (short) (col + j));
                            // Only the value comes from the source; the target cell keeps the
                            // format and hyperlinks copied from the cached report.
                            normalCell.setValue(report.getCell(row + i, (short) (col + j)).getValue());
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a FendavikException from getReportFromResource, skips
                // this entry and leaves earlier writes in place.
                e.printStackTrace();
            }
        }
        // The calculation uses a fresh Context; the parameters were applied when each source
        // report was computed.
        Engine engine = new Engine(ir, new Context());
        ir = engine.calc();
        HttpServletRequest request = (HttpServletRequest) params.get("request");
        result = getRefreshDataFromReportDefine(request, ir, cells);
        return result;
    }

    /**
     * Returns null when the resource is unknown or loading fails; FendavikException is rethrown, and
     * any other error is printed.
     */
    private IReport getReportFromResource(String resID, Map<String, String> params) throws FendavikException {
        IReport report = null;
        try {
            ResourceCacheOperator operator = new ResourceCacheOperator();
            ResourceInfo resInfo = operator.getResource(resID);
            if (resInfo == null) {
                return null;
            }
            String serverPath = resInfo.getResServerPath();
            IReport ir = (IReport) ShowReportUtils.getReportDefineWithPath(serverPath, 18);
            CacheManager cm = CacheManager.getInstance();
            Random r = new Random();
            // The name joins a random number below 100 with the current milliseconds, so each call
            // caches under its own entry.
            String beanName = "refresh_report_" + r.nextInt(100) + "_" + System.currentTimeMillis();
            ReportEntry entry = cm.getRemoteReportEntry(beanName);
            // If an entry already exists under that name, it is deleted before the definition is
            // cached again.
            if (entry != null) {
                cm.deleteReportEntry(beanName);
            }
            entry = cm.cacheReportDefine(beanName, ir);
            // The static parameters and macros take their values from the caller's merged map and
            // go into a fresh Context.
            Context newCtx = getReportContext(new Context(), ir.getStaticParamMetaData(), ir.getStaticMacroMetaData(), params);
            ReportCache cache = entry.getReportCache(newCtx, 0L);
            report = cache.getReport(false);
        } catch (FendavikException e) {
            throw e;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return report;
    }
}
