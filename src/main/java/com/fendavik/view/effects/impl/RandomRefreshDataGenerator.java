/*
 * Fills requested cell ranges with random values and returns their rendered HTML. generate copies
 * the cached report's layout into a blank report and writes into each range either numbers or
 * picks from a list, as that entry's "colModel" describes, with one model per column in order. It
 * then calculates the report with an empty Context and reads the cells back through the inherited
 * getRefreshDataFromReportDefine. Columns beyond colModel, or with an unknown dataType, stay null.
 */
package com.fendavik.view.effects.impl;

import com.fendavik.exception.FendavikException;
import com.runqian.report4.cache.ReportCache;
import com.runqian.report4.control.CellPosition;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.Engine;
import com.runqian.report4.usermodel.INormalCell;
import com.runqian.report4.usermodel.IReport;

import java.text.NumberFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomRefreshDataGenerator extends DefaultRefreshDataGenerator {
    @Override
    public JSONObject generate(Map<String, Object> params) throws FendavikException {
        JSONObject result = new JSONObject();
        ReportCache cache = getCurrentReportCache(params);
        if (cache == null) {
            return result;
        }
        // Starts from a blank copy, so only the random values written below feed the calculation,
        // not cached data.
        IReport ir = getNewReportDefine(cache.getReport());
        JSONObject cells = (JSONObject) params.get("cells");
        String[] cellIDs = cells.length() > 0 ? JSONObject.getNames(cells) : new String[0];
        for (String cellID : cellIDs) {
            try {
                JSONObject source = cells.getJSONObject(cellID);
                CellPosition cellPosition = getRangeStart(cellID, source);
                int row = cellPosition.getRow();
                short col = cellPosition.getCol();
                int rowCount = Integer.parseInt(source.has("row") ? String.valueOf(source.get("row")) : "-1");
                // Limits the count to the rows left from the start row: with 10 rows and start row
                // 8, a request of 5 becomes 10 + 1 - 8 = 3.
                if (rowCount > (ir.getRowCount() + 1) - row) {
                    rowCount = (ir.getRowCount() + 1) - row;
                }
                // A missing "row" leaves -1, which becomes 0, so nothing is written here, although
                // the read-back treats the same missing value as running to the last row.
                if (rowCount < 0) {
                    rowCount = 0;
                }
                int colCount = Integer.parseInt(source.has("col") ? String.valueOf(source.get("col")) : "-1");
                if (colCount > (ir.getColCount() + 1) - col) {
                    colCount = (ir.getColCount() + 1) - col;
                }
                if (colCount < 0) {
                    colCount = 0;
                }
                JSONArray colModel = source.has("colModel") ? source.getJSONArray("colModel") : new JSONArray();
                // Every slot starts as null, and a column without a matching model entry writes
                // that null into its cells.
                Object[][] randomDataSet = new Object[rowCount][colCount];
                for (int c = 0; c < colModel.length() && c < colCount; c++) {
                    JSONObject model = colModel.getJSONObject(c);
                    // dataType defaults to number, min to 0, max to 1 and precision to 2.
                    String dataType = model.has("dataType") ? model.getString("dataType") : "number";
                    if ("number".equalsIgnoreCase(dataType)) {
                        int min = Integer.parseInt(model.has("min") ? model.getString("min") : "0");
                        int max = Integer.parseInt(model.has("max") ? model.getString("max") : "1");
                        int precision = Integer.parseInt(model.has("precision") ? model.getString("precision") : "2");
                        NumberFormat format = NumberFormat.getNumberInstance();
                        format.setMaximumFractionDigits(precision);
                        format.setGroupingUsed(false);
                        for (int r = 0; r < randomDataSet.length; r++) {
                            // Values are uniform in [min, max), formatted as strings in the
                            // default locale with at most precision decimals and no grouping. For
                            // example, min 10, max 20 and a random 0.5 give "15".
                            randomDataSet[r][c] = format.format((Math.random() * (max - min)) + min);
                        }
                    } else if ("string".equalsIgnoreCase(dataType)) {
                        JSONArray values = model.has("values") ? model.getJSONArray("values") : new JSONArray();
                        for (int r = 0; r < randomDataSet.length; r++) {
                            // Each entry is equally likely. An empty values array throws
                            // JSONException and skips the range.
                            int randomIndex = (int) (Math.random() * values.length());
                            randomDataSet[r][c] = values.get(randomIndex);
                        }
                    }
                }
                // Offsets are added to the 1-based start, so slot [0][0] goes to the range's
                // top-left cell.
                for (int i = 0; i < randomDataSet.length && i < rowCount; i++) {
                    Object[] rowData = randomDataSet[i];
                    for (int j = 0; j < rowData.length && j < colCount; j++) {
                        INormalCell normalCell = ir.getCell(row + i, (short) (col + j));
                        normalCell.setValue(rowData[j]);
                    }
                }
            } catch (NumberFormatException e) {
                // A malformed number or JSON entry stops work on this range only; the loop goes on
                // with the next one.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A fresh Context carries no request parameters, so only the written values feed the
        // calculation.
        Engine engine = new Engine(ir, new Context());
        ir = engine.calc();
        HttpServletRequest request = (HttpServletRequest) params.get("request");
        result = getRefreshDataFromReportDefine(request, ir, cells);
        return result;
    }
}
