/*
 * Recalculates the report held in a cache entry and returns the rendered HTML of requested cell
 * ranges as a JSON object keyed by cell name. generate finds the cache from a Base64-encoded
 * report name and a cache id. It then builds a String parameter map from the call's params plus
 * per-cell "params", writes that map into the cache's context, calculates the report and hands it
 * to getRefreshDataFromReportDefine. That method renders the report to HTML, parses the TD
 * elements that carry an id and copies each requested cell's inner HTML. The subclasses reuse the
 * cache lookup, layout copy, range start and HTML extraction while producing cell values their own
 * way.
 */
package com.fendavik.view.effects.impl;

import com.fendavik.exception.FendavikException;
import com.fendavik.view.effects.IRefreshDataGenerator;
import com.runqian.report4.cache.CacheManager;
import com.runqian.report4.cache.ReportCache;
import com.runqian.report4.control.CellPosition;
import com.runqian.report4.input.ExcelNotation;
import com.runqian.report4.model.NormalCell;
import com.runqian.report4.model.ReportDefine2;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.Engine;
import com.runqian.report4.usermodel.INormalCell;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.usermodel.MacroMetaData;
import com.runqian.report4.usermodel.ParamMetaData;
import com.runqian.report4.view.html.HtmlReport5;
import com.runqianapp.common.util.Base64Util;
import com.runqianapp.view.ContextHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultRefreshDataGenerator implements IRefreshDataGenerator {
    @Override
    public JSONObject generate(Map<String, Object> params) throws FendavikException {
        // An unknown cache, or a request with no report name or cache id, yields this empty
        // object.
        JSONObject rlt = new JSONObject();
        ReportCache cache = getCurrentReportCache(params);
        if (cache == null) {
            return rlt;
        }
        IReport define = cache.getReportEntry().getReportDefine();
        // Starts with only the String entries of params, so an empty cells object adds no per-cell
        // parameters.
        Map<String, String> reportParamMap = getReportParamMap(params, new JSONObject());
        JSONObject cells = (JSONObject) params.get("cells");
        // JSONObject.getNames returns null for an empty object, hence the length check and the
        // empty array.
        String[] cellIDs = cells.length() > 0 ? JSONObject.getNames(cells) : new String[0];
        for (String cellID : cellIDs) {
            try {
                JSONObject source = cells.getJSONObject(cellID);
                JSONObject sourceParamObj = source.has("params") ? source.getJSONObject("params") : new JSONObject();
                // Each pass rebuilds the map from params alone, so only the "params" of the last
                // cell in getNames order reach the context. A cell whose entry isn't an object is
                // printed and keeps the previous map.
                reportParamMap = getReportParamMap(params, sourceParamObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // getReportContext hands the cache's own Context object to ContextHelper and returns that
        // same object.
        Context ctx = getReportContext(cache.getContext(), define.getParamMetaData(), define.getMacroMetaData(), reportParamMap);
        Engine engine = new Engine(define, ctx);
        // Calculates from the cache entry's report definition with the updated context.
        IReport ir = engine.calc();
        HttpServletRequest request = (HttpServletRequest) params.get("request");
        // params must hold the request; the rendered HTML is built against its context path.
        rlt = getRefreshDataFromReportDefine(request, ir, cells);
        return rlt;
    }

    /**
     * Merges the String-valued entries of params with the entries of sourceParamObj, and the
     * source wins on equal keys. For example, params {reportName: "abc", region: "west", request:
     * <object>} and source {region: "north"} give {reportName: "abc", region: "north"}; the
     * request object is left out because it isn't a String.
     */
    protected Map<String, String> getReportParamMap(Map<String, Object> params, JSONObject sourceParamObj) {
        Map<String, String> rlt = new HashMap<>();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            Object value = params.get(key);
            if (value instanceof String) {
                rlt.put(key, (String) value);
            }
        }
        // getNames returns null for an empty source object, which the null check covers.
        String[] pns = JSONObject.getNames(sourceParamObj);
        // If a getString call throws, the exception is dropped and the entries already put are
        // kept.
        try {
            if (pns != null) {
                for (int i = 0; i < pns.length; i++) {
                    rlt.put(pns[i], sourceParamObj.getString(pns[i]));
                }
            }
        } catch (JSONException e) {
        }
        return rlt;
    }

    /**
     * Needs both a non-empty reportName, which arrives Base64-encoded and is decoded here, and a
     * non-empty cacheId. If either is missing or empty, null tells the caller there is nothing to
     * refresh.
     */
    protected ReportCache getCurrentReportCache(Map<String, Object> params) {
        String reportName = params.containsKey("reportName") ? Base64Util.Base64Decode(String.valueOf(params.get("reportName"))) : "";
        if (reportName == null || "".equals(reportName)) {
            return null;
        }
        String cacheId = params.containsKey("cacheId") ? String.valueOf(params.get("cacheId")) : "";
        if (cacheId == null || "".equals(cacheId)) {
            return null;
        }
        CacheManager cm = CacheManager.getInstance();
        return cm.getReportCache(reportName, cacheId);
    }

    /**
     * Builds a blank report of the same size as report and copies only the format, hyperlink and
     * hyperlink window of each cell into a fresh NormalCell. Values are left for the caller to
     * fill before calculation. Rows and columns are 1-based, and both bounds are inclusive.
     */
    protected IReport getNewReportDefine(IReport report) {
        IReport ir = new ReportDefine2(report.getRowCount(), report.getColCount());
        for (int r = 1; r <= ir.getRowCount(); r++) {
            // The column counter is a short to match the column type used by getCell and setCell.
            for (short c = 1; c <= ir.getColCount(); c = (short) (c + 1)) {
                INormalCell _cell = report.getCell(r, c);
                INormalCell cell = new NormalCell();
                cell.setFormat(_cell.getFormat());
                cell.setHyperlink(_cell.getHyperlink());
                cell.setHyperlinkWindow(_cell.getHyperlinkWindow());
                ir.setCell(r, c, cell);
            }
        }
        return ir;
    }

    /**
     * Writes the static parameters and macros described by the metadata, taking their values from
     * params, into context and returns the same object.
     */
    protected Context getReportContext(Context context, ParamMetaData staticParamMetaData, MacroMetaData staticMacroMetaData, Map<String, String> params) {
        ContextHelper.putStaticParams(context, staticParamMetaData, params);
        ContextHelper.putStaticMacros(context, staticMacroMetaData, params);
        return context;
    }

    /**
     * The top-left cell of an entry's range, where it is filled and read: a non-empty "cell" entry
     * overrides the key.
     */
    protected CellPosition getRangeStart(String cellID, JSONObject detailObj) throws JSONException {
        String calcCellId = detailObj.has("cell") ? detailObj.getString("cell") : null;
        if (calcCellId == null || "".equals(calcCellId)) {
            calcCellId = cellID;
        }
        return ExcelNotation.toCellPosition(calcCellId);
    }

    /**
     * Renders report to HTML and, for each entry of cells, returns the inner HTML of every cell in
     * its range, keyed by cell name. A range starts at getRangeStart and spans "row" rows and
     * "col" columns. Any exception outside the per-cell lookup is printed, and the entries
     * gathered so far are returned. An empty cells object makes getNames return null, so the loop
     * throws and an empty object comes back.
     */
    protected JSONObject getRefreshDataFromReportDefine(HttpServletRequest request, IReport report, JSONObject cells) {
        JSONObject rtnObject = new JSONObject();
        String appRootPath = request.getContextPath();
        String html = "";
        Parser parser = null;
        NodeList nodes = null;
        try {
            // "report1" is the prefix the lookup below expects on each TD id, followed by an
            // underscore and the cell name.
            HtmlReport5 htmlRpt = new HtmlReport5(report, "report1", appRootPath, request, true);
            // Link styling is turned on only when the request parameter is exactly "true".
            boolean needLinkStyle = "true".equals(request.getParameter("needLinkStyle"));
            htmlRpt.setNeedLinkStyle(needLinkStyle);
            html = htmlRpt.generateHtml();
            parser = Parser.createParser(html, "UTF-8");
            // Only TD elements that carry an id are kept, so the per-cell searches scan this
            // smaller list.
            NodeFilter filter = new AndFilter(new TagNameFilter("TD"), new HasAttributeFilter("id"));
            nodes = parser.parse(filter);
            int rowCount = report.getRowCount();
            short colCount = report.getColCount();
            String[] cellNames = JSONObject.getNames(cells);
            for (String cellID : cellNames) {
                JSONObject detailObj = cells.getJSONObject(cellID);
                CellPosition cellPosition = getRangeStart(cellID, detailObj);
                int row = cellPosition.getRow();
                short col = cellPosition.getCol();
                int rowNum = Integer.parseInt(detailObj.has("row") ? String.valueOf(detailObj.get("row")) : "-1");
                int colNum = Integer.parseInt(detailObj.has("col") ? String.valueOf(detailObj.get("col")) : "-1");
                // a missing row or col count extends the range to the end of the report
                if (rowNum == -1) {
                    rowNum = rowCount;
                }
                if (colNum == -1) {
                    colNum = colCount;
                }
                // Clamps the end to the report's last row, and the long sum avoids int overflow
                // for a huge count. For example, start row 3 with row 5 in a 6-row report gives
                // min(7, 6) = 6, so rows 3 to 6 are read.
                int rowIndex = (int) Math.min(((long) row + rowNum) - 1, rowCount);
                int colIndex = (int) Math.min(((long) col + colNum) - 1, colCount);
                for (int i = row; i <= rowIndex; i++) {
                    for (short j = col; j <= colIndex; j = (short) (j + 1)) {
                        INormalCell normalCell = report.getCell(i, j);
                        // Cells in hidden rows are left out of the result.
                        if (!normalCell.getRowHidden()) {
                            String cellName = new CellPosition(i, j).toExcelNotation();
                            String cellValue = "";
                            try {
                                if (nodes != null) {
                                    if (nodes.size() > 0) {
                                        // The id must match exactly, so each cell finds at most
                                        // its own TD; a cell with no matching TD gets no entry.
                                        NodeList idnodes = nodes.extractAllNodesThatMatch(new HasAttributeFilter("id", "report1_" + cellName));
                                        if (idnodes != null && idnodes.size() > 0) {
                                            Node node = idnodes.elementAt(0);
                                            if (node.getChildren() != null) {
                                                // A TD with no children leaves the value as an empty
                                                // string.
                                                cellValue = node.getChildren().toHtml();
                                            }
                                            rtnObject.put(cellName, cellValue);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // If the HTML lookup throws, the display value is used, or else
                                // the raw value. A null raw value throws here; the outer catch
                                // prints it, and that ends the whole loop.
                                cellValue = normalCell.getDispValue() != null ? normalCell.getDispValue() : normalCell.getValue().toString();
                                rtnObject.put(cellName, cellValue);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtnObject;
    }
}
