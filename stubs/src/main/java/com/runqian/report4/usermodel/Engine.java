/* Stand-in for the host report engine's calculation: copies the report with its expressions evaluated; it expands no rows. */
package com.runqian.report4.usermodel;

import com.runqian.report4.control.CellPosition;
import com.runqian.report4.input.ExcelNotation;
import com.runqian.report4.model.NormalCell;
import com.runqian.report4.model.engine.ExtCellSet;
import com.runqian.report4.model.engine.ExtNormalCell;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Engine {
    private final IReport report;
    private final Context ctx;

    public Engine(IReport report, Context ctx) {
        this.report = report;
        this.ctx = ctx;
    }

    /**
     * An ExtCellSet of the same size: each cell a copy of the report's with its "=" value evaluated, and each
     * expression of its HTML expression map (custom property -123) appended to its HTML event as name="value".
     */
    @SuppressWarnings("unchecked")
    public IReport calc() {
        ExtCellSet result = new ExtCellSet(report.getRowCount(), report.getColCount());
        result.setParamMetaData(report.getParamMetaData());
        result.setMacroMetaData(report.getMacroMetaData());
        for (int r = 1; r <= report.getRowCount(); r++) {
            result.getRowCell(r).setRowHeight(report.getRowCell(r).getRowHeight());
            result.getRowCell(r).setRowVisible(report.getRowCell(r).isRowVisible());
            for (short c = 1; c <= report.getColCount(); c++) {
                INormalCell cell = report.getCell(r, c);
                ExtNormalCell calculated = new ExtNormalCell((NormalCell) cell, ExcelNotation.toExcelNotation(r, c));
                calculated.setValue(valueOf(cell, report, ctx));
                IByteMap customMap = cell.getCustomPropertiesMap();
                if (customMap != null && customMap.get((byte) -123) != null) {
                    StringBuilder event = new StringBuilder(cell.getHTMLEvent() == null ? "" : cell.getHTMLEvent());
                    for (Map.Entry<String, String> exp : ((Map<String, String>) customMap.get((byte) -123)).entrySet()) {
                        event.append(' ').append(exp.getKey()).append("=\"").append(evaluate(exp.getValue(), report, ctx)).append('"');
                    }
                    calculated.setHTMLEvent(event.toString());
                }
                result.setCell(r, c, calculated);
            }
        }
        return result;
    }

    /** The cell's value, evaluated when it is an expression (text starting with "="). */
    private static Object valueOf(INormalCell cell, IReport report, Context ctx) {
        Object value = cell.getValue();
        if (value instanceof String && ((String) value).startsWith("=")) {
            return evaluate(((String) value).substring(1), report, ctx);
        }
        return value;
    }

    /**
     * Terms joined by "+", concatenated as text; a term is a quoted string, a number, a cell name (that cell's
     * value) or a context parameter. A single term gives its value as it is.
     */
    public static Object evaluate(String exp, IReport report, Context ctx) {
        List<Object> values = new ArrayList<>();
        for (String term : splitTerms(exp)) {
            values.add(termValue(term.trim(), report, ctx));
        }
        if (values.size() == 1) {
            return values.get(0);
        }
        StringBuilder text = new StringBuilder();
        for (Object value : values) {
            text.append(value == null ? "" : value);
        }
        return text.toString();
    }

    private static List<String> splitTerms(String exp) {
        List<String> terms = new ArrayList<>();
        char quote = 0;
        int start = 0;
        for (int i = 0; i < exp.length(); i++) {
            char c = exp.charAt(i);
            if (quote == 0 && (c == '"' || c == '\'')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            } else if (quote == 0 && c == '+') {
                terms.add(exp.substring(start, i));
                start = i + 1;
            }
        }
        terms.add(exp.substring(start));
        return terms;
    }

    private static Object termValue(String term, IReport report, Context ctx) {
        if (term.length() > 1 && (term.charAt(0) == '"' || term.charAt(0) == '\'') && term.endsWith(term.substring(0, 1))) {
            return term.substring(1, term.length() - 1);
        }
        if (term.matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(term);
        }
        if (term.matches("[A-Z]+\\d+")) {
            CellPosition position = ExcelNotation.toCellPosition(term);
            INormalCell cell = report.getCell(position.getRow(), position.getCol());
            if (cell != null) {
                return valueOf(cell, report, ctx);
            }
        }
        return ctx.getParamValue(term);
    }
}
