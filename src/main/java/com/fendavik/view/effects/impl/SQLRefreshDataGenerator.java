/*
 * Fills report cells with SQL query results and returns refresh data. It takes the cached report's
 * definition, runs a shared query plus any per-cell query, and writes a window of each result into
 * the definition's cells. It then recalculates the definition and passes it to the inherited
 * method that builds the response JSON. Each query result is a list whose first array holds the
 * column names and whose later arrays hold rows. buildRows, selectRows and columnIndexes trim that
 * list to the requested fields, rows and columns. Named ?name parameters become positional ones
 * before running, through DBAccess or a named data source's connection.
 */
package com.fendavik.view.effects.impl;

import com.fendavik.exception.FendavikException;
import com.raq.common.PwdUtils;
import com.runqian.mis2.util.DBAccess;
import com.runqian.report4.cache.ReportCache;
import com.runqian.report4.control.CellPosition;
import com.runqian.report4.ide.base.DataSource;
import com.runqian.report4.input.ExpTransform;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSourceConfig;
import com.runqian.report4.usermodel.Engine;
import com.runqian.report4.usermodel.INormalCell;
import com.runqian.report4.usermodel.IReport;
import com.runqianapp.common.log.GEZLoggerManager;
import com.runqianapp.ngr.data.DataManagerUtils;
import com.runqianapp.ngr.data.IDBManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLRefreshDataGenerator extends DefaultRefreshDataGenerator {

    @Override
    public JSONObject generate(Map<String, Object> params) throws FendavikException {
        JSONObject result = new JSONObject();
        // When no report is cached, an empty object is returned and nothing is queried.
        ReportCache cache = getCurrentReportCache(params);
        if (cache == null) {
            return result;
        }
        IReport ir = getNewReportDefine(cache.getReport());

        // The shared query runs once with no parameters. Cells whose own SQL matches it (ignoring
        // case) and that have no params reuse this result.
        String SQL = (String) params.get("SQL");
        List<Object[]> data = queryData(SQL, new JSONObject());
        JSONObject cells = (JSONObject) params.get("cells");
        // JSONObject.getNames returns null for an empty object, so the length check keeps the loop
        // from failing when no cells are sent.
        String cellIDs[] = cells.length() > 0 ? JSONObject.getNames(cells) : new String[0];
        for (String cellID : cellIDs) {
            try {
                JSONObject source = cells.getJSONObject(cellID);
                String sql = source.has("sql") ? source.getString("sql") : SQL;
                JSONObject sqlParams = source.has("params") ? source.getJSONObject("params") : new JSONObject();
                String dataSourceName = source.has("dataSourceName") ? source.getString("dataSourceName") : "";
                List<Object[]> myData = data;
                // A named data source takes precedence. Otherwise the cell queries again only when
                // its SQL differs from the shared one or it brings parameters.
                if (!"".equals(dataSourceName)) {
                    myData = queryDataSource(sql, sqlParams, dataSourceName);
                } else if (!sql.equalsIgnoreCase(SQL) || sqlParams.length() > 0) {
                    myData = queryData(sql, sqlParams);
                }

                CellPosition cellPosition = getRangeStart(cellID, source);
                int row = cellPosition.getRow();
                short col = cellPosition.getCol();
                // The count may arrive as a number or a string; String.valueOf lets both parse, so
                // "5" and 5 both give 5.
                int rowCount = Integer.parseInt(source.has("row") ? String.valueOf(source.get("row")) : "-1");
                // a missing count (-1) takes all the rows, or all the columns, of the data
                if (rowCount < 0) {
                    rowCount = myData.size() - 1;
                }
                // Clips the window to the report's last row: with 20 report rows and a start row
                // of 18, a count of 10 becomes 20 + 1 - 18 = 3.
                if (row + rowCount - 1 > ir.getRowCount()) {
                    rowCount = ir.getRowCount() + 1 - row;
                }
                int colCount = Integer.parseInt(source.has("col") ? String.valueOf(source.get("col")) : "-1");
                // With an empty result colCount stays -1, and buildRows returns nothing, so no
                // cell is written.
                if (colCount < 0 && myData.size() > 0) {
                    colCount = myData.get(0).length;
                }
                if (col + colCount - 1 > ir.getColCount()) {
                    colCount = ir.getColCount() + 1 - col;
                }

                JSONArray fields = source.has("fields") ? source.getJSONArray("fields") : new JSONArray();
                JSONArray rowDatas = buildRows(myData, fields, rowCount, colCount);
                // Each slot is an Object[]: a selected row, possibly narrower than colCount, or a
                // padding row of empty strings. The j bound therefore stops at the shorter of the
                // two.
                for (int i = 0; i < rowDatas.length() && i < rowCount; ++i) {
                    Object[] rowData = (Object[]) rowDatas.get(i);
                    for (int j = 0; j < rowData.length && j < colCount; ++j) {
                        INormalCell normalCell = ir.getCell(row + i, (short) (col + j));
                        normalCell.setValue(rowData[j]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The calculated report from the engine, not the filled definition, is what the response
        // is built from.
        Engine engine = new Engine(ir, new Context());
        ir = engine.calc();
        HttpServletRequest request = (HttpServletRequest) params.get("request");
        result = getRefreshDataFromReportDefine(request, ir, cells);

        return result;
    }

    /**
     * Returns exactly rowCount entries when data has a header. Rows beyond the selected data are
     * colCount empty strings, so surplus target cells are blanked rather than left with old
     * values.
     */
    private JSONArray buildRows(List<Object[]> data, JSONArray fields, int rowCount, int colCount) throws JSONException {
        if(data.size() < 1){
            return new JSONArray();
        }
        List<Object[]> subData = selectRows(data, fields, rowCount, colCount);
        JSONArray rlt = new JSONArray();
        for (int i = 0; i < rowCount; ++i) {
            Object[] rowDatas = null;
            if (i < subData.size()) {
                rowDatas = subData.get(i);
                JSONArray row = new JSONArray();
                for (int j = 0; j < colCount; ++j) {
                    if(j < rowDatas.length){
                        row.put(rowDatas[j]);
                    } else{
                        row.put("");
                    }
                }
            } else {
                rowDatas = new Object[colCount];
                for (int j = 0; j < rowDatas.length; ++j) {
                    rowDatas[j] = "";
                }
            }
            rlt.put(rowDatas);
        }
        return rlt;
    }

    private List<Object[]> selectRows(List<Object[]> data, JSONArray fields, int rowCount, int colCount) throws JSONException {
        // Index 0 is the header, so data rows start at index 1; rowCount 3 takes indexes 1 to 3.
        // Negative counts fall back to all rows and all header columns.
        Object[] colNames = data.get(0);
        if (rowCount < 0) {
            rowCount = data.size() - 1;
        }
        if (colCount < 0) {
            colCount = colNames.length;
        }
        int[] colIndex = columnIndexes(colNames, fields);
        List<Object[]> subData = new ArrayList<Object[]>();
        for (int i = 1; i < data.size() && i <= rowCount; ++i) {
            Object[] rowDatas = data.get(i);
            // Each row is as wide as the smaller of colCount and the column map. A field missing
            // from the header yields an empty string instead of a value.
            Object[] subRowDatas = new Object[Math.min(colCount, colIndex.length)];
            for (int j = 0; j < colIndex.length && j < colCount; ++j) {
                subRowDatas[j] = colIndex[j] < 0 ? "" : rowDatas[colIndex[j]];
            }
            subData.add(subRowDatas);
        }
        return subData;
    }

    /**
     * With no fields, every column maps to itself. Otherwise each field maps case-insensitively to
     * a header position, or -1 when absent; the last match wins for repeated headers. Example:
     * header [ID, NAME] with fields [name, x] gives [1, -1].
     */
    private int[] columnIndexes(Object[] colNames, JSONArray fields) throws JSONException {
        if(fields.length() <= 0){
            int[] index = new int[colNames.length];
            for(int i = 0; i < index.length; i++){
                index[i] = i;
            }
            return index;
        }
        int[] index = new int[fields.length()];
        for (int i = 0; i < fields.length(); i++) {
            String field = fields.getString(i);
            index[i] = -1;
            for (int j = 0; j < colNames.length; j++) {
                if (field.equalsIgnoreCase(colNames[j].toString())) {
                    index[i] = j;
                }
            }
        }
        return index;
    }

    /**
     * On any error the partial list read so far is returned: empty, header only, or some rows.
     * Callers treat a header-only list as zero rows.
     */
    private List<Object[]> queryData(String sql, JSONObject params) {
        List<Object[]> data = new ArrayList<Object[]>();
        DBAccess dba = null;
        try {
            dba = new DBAccess();
            ArrayList<Object> paramList = new ArrayList<>();
            ExpTransform et = new ExpTransform(sql, null);
            ArrayList<String> parts = et.getParts();
            // turn named parameters (?name) into positional ones and collect their values
            for (int i = 0; i < parts.size(); i++) {
                String part = parts.get(i);
                if (part.equals("?")) {
                    // The part after each "?" is the parameter name. Blanking it leaves a bare
                    // JDBC placeholder, and values are collected in order of appearance, with null
                    // for names params lacks.
                    String paramName = parts.get(i + 1);
                    parts.set(i + 1, "");

                    paramList.add(params.has(paramName) ? params.get(paramName) : null);
                }
            }
            sql = et.toString();
            ResultSet rs = dba.executeQuery(sql, paramList);
            int colCount = rs.getMetaData().getColumnCount();
            Object[] colNames = new Object[colCount];
            for (int i = 0; i < colNames.length; i++) {
                colNames[i] = rs.getMetaData().getColumnName(i + 1);
            }
            // The header array goes first so that selectRows can map field names to column
            // positions.
            data.add(colNames);
            while (rs.next()) {
                Object[] rowDatas = new Object[colCount];
                for (int i = 0; i < rowDatas.length; i++) {
                    rowDatas[i] = rs.getObject(i + 1);
                }
                data.add(rowDatas);
            }
        } catch (Exception e) {
            GEZLoggerManager.log("SQLRefreshDataGenerator", GEZLoggerManager.LOGLEVEL_ERROR, "JSON对象解析失败，请检查JSON格式是否正确！");
        } finally {
            // The DBAccess object is closed whether the query succeeded or failed.
            if (dba != null) {
                dba.close();
            }
        }
        return data;
    }


    /**
     * Builds the same header-then-rows list as queryData, but runs on a connection from the named
     * data source with a scrollable, read-only statement.
     */
    private List<Object[]> queryDataSource(String sql, JSONObject params, String dataSourceName) {
        List<Object[]> data = new ArrayList<>();
        IDBManager idb = null;
        try {
            new DataSourceConfig();
            idb = DataManagerUtils.newDBManager();
            DataSource dataSource = idb.getDataSource(dataSourceName);
            if (dataSource != null) {
                dataSource.setPassword(PwdUtils.encrypt(dataSource.getPassword()));
            }
            ArrayList<Object> paramList = new ArrayList<>();
            ExpTransform et = new ExpTransform(sql, null);
            ArrayList<String> parts = et.getParts();
            for (int i = 0; i < parts.size(); i++) {
                String part = parts.get(i);
                if (part.equals("?")) {
                    String paramName = parts.get(i + 1);
                    parts.set(i + 1, "");

                    paramList.add(params.has(paramName) ? params.get(paramName) : null);
                }
            }
            sql = et.toString();

            PreparedStatement ps = dataSource.getConnection().prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // JDBC parameters are 1-based, so the j-th collected value binds to placeholder j + 1.
            for (int j = 0; j < paramList.size(); j++) {
                ps.setObject(j + 1, paramList.get(j));
            }
            ResultSet rs = ps.executeQuery();
            int colCount = rs.getMetaData().getColumnCount();
            Object[] colNames = new Object[colCount];
            for (int i = 0; i < colNames.length; i++) {
                colNames[i] = rs.getMetaData().getColumnName(i + 1);
            }
            data.add(colNames);
            while (rs.next()) {
                Object[] rowDatas = new Object[colCount];
                for (int i = 0; i < rowDatas.length; i++) {
                    rowDatas[i] = rs.getObject(i + 1);
                }
                data.add(rowDatas);
            }
        } catch (Exception e) {
            GEZLoggerManager.log("SQLRefreshDataGenerator", GEZLoggerManager.LOGLEVEL_ERROR, "JSON对象解析失败，请检查JSON格式是否正确！");
        } finally {
            // Only the DB manager is released here; this runs on success and on failure once it
            // was created.
            if(idb != null){
                idb.release();
            }
        }
        return data;
    }

    /**
     * Prints the parts of a sample statement after blanking each parameter name, the same
     * rewriting queryData applies before execution.
     */
    public static void main(String[] args) throws Exception {
        String s = "select * from demo_orders where 订单ID=?orderId\nand 客户ID=?customId and id='123'";
        ExpTransform et = new ExpTransform(s, null);
        ArrayList<String> parts = et.getParts();
        for (int i = 0; i < parts.size(); i++) {
            String part = parts.get(i);
            if (part.equals("?")) {
                String paramName = parts.get(i + 1);
                parts.set(i + 1, "");
            }
        }
        System.out.println(parts);
    }
}
