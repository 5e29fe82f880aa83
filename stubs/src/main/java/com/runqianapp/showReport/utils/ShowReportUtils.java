/*
 * Stand-in for the host platform's report loading. Its report files are JSON:
 * {"params": [names], "rows": [[cell, ...], ...], "merges": ["A3:B4", ...]}, cells from A1, where a cell is null,
 * a value, or {"value", "effect" (kept as JSON text under custom property 123), "hyperlink", "hyperlinkWindow"}.
 */
package com.runqianapp.showReport.utils;

import com.runqian.report4.control.CellPosition;
import com.runqian.report4.input.ExcelNotation;
import com.runqian.report4.model.ReportDefine2;
import com.runqian.report4.usermodel.Area;
import com.runqian.report4.usermodel.ByteMap;
import com.runqian.report4.usermodel.INormalCell;
import com.runqian.report4.usermodel.ParamMetaData;
import com.runqianapp.schedule.utils.PathUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowReportUtils {
    /** Reads a report file, relative to the app root unless absolute, into a ReportDefine. */
    public static Object getReportDefineWithPath(String path, int flag) throws Exception {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(PathUtils.getAppPhyPath(), path);
        }
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray rows = json.getJSONArray("rows");
        int colCount = 0;
        for (int r = 0; r < rows.length(); r++) {
            colCount = Math.max(colCount, rows.getJSONArray(r).length());
        }
        ReportDefine2 report = new ReportDefine2(rows.length(), colCount);
        for (int r = 0; r < rows.length(); r++) {
            JSONArray row = rows.getJSONArray(r);
            for (int c = 0; c < row.length(); c++) {
                if (!row.isNull(c)) {
                    fillCell(report.getCell(r + 1, (short) (c + 1)), row.get(c));
                }
            }
        }
        JSONArray merges = json.has("merges") ? json.getJSONArray("merges") : new JSONArray();
        for (int m = 0; m < merges.length(); m++) {
            String[] corners = merges.getString(m).split(":");
            CellPosition begin = ExcelNotation.toCellPosition(corners[0]);
            CellPosition end = ExcelNotation.toCellPosition(corners[1]);
            report.setMergedArea(new Area(begin.getRow(), begin.getCol(), end.getRow(), end.getCol()));
        }
        JSONArray params = json.has("params") ? json.getJSONArray("params") : new JSONArray();
        List<String> names = new ArrayList<>();
        for (int p = 0; p < params.length(); p++) {
            names.add(params.getString(p));
        }
        report.setParamMetaData(new ParamMetaData(names));
        return report;
    }

    private static void fillCell(INormalCell cell, Object spec) throws JSONException {
        if (!(spec instanceof JSONObject)) {
            cell.setValue(spec);
            return;
        }
        JSONObject object = (JSONObject) spec;
        cell.setValue(object.has("value") ? object.get("value") : null);
        if (object.has("effect")) {
            ByteMap customMap = new ByteMap();
            customMap.put((byte) 123, object.get("effect").toString());
            cell.setCustomPropertiesMap(customMap);
        }
        cell.setHyperlink(object.has("hyperlink") ? object.getString("hyperlink") : null);
        cell.setHyperlinkWindow(object.has("hyperlinkWindow") ? object.getString("hyperlinkWindow") : null);
    }
}
