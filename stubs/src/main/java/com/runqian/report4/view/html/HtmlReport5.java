/* Stand-in for the host report engine's HTML view: a table with a row per report row and a td per cell. */
package com.runqian.report4.view.html;

import com.runqian.report4.input.ExcelNotation;
import com.runqian.report4.usermodel.Area;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.Engine;
import com.runqian.report4.usermodel.INormalCell;
import com.runqian.report4.usermodel.IReport;

import javax.servlet.http.HttpServletRequest;

public class HtmlReport5 {
    private final IReport report;
    private final String id;
    private boolean needLinkStyle = true;

    public HtmlReport5(IReport report, String id, String appName, HttpServletRequest request, boolean b) {
        this.report = report;
        this.id = id;
    }

    /** Without the link style a hyperlink is not underlined. */
    public void setNeedLinkStyle(boolean needLinkStyle) {
        this.needLinkStyle = needLinkStyle;
    }

    /**
     * A td with id ID_B2 a cell, rowspan/colspan for a merged area whose covered cells are left out, the cell's HTML
     * event inside the tag, its display value or else value as content: raw for cell type -58, escaped otherwise.
     */
    public String generateHtml() {
        StringBuilder html = new StringBuilder("<table id=\"" + id + "\">\n");
        for (int r = 1; r <= report.getRowCount(); r++) {
            boolean hidden = !report.getRowCell(r).isRowVisible();
            for (short c = 1; c <= report.getColCount(); c++) {
                hidden |= report.getCell(r, c).getRowHidden();
            }
            html.append(hidden ? "<tr style=\"display:none\">" : "<tr>");
            for (short c = 1; c <= report.getColCount(); c++) {
                INormalCell cell = report.getCell(r, c);
                Area area = cell.getMergedArea();
                if (area != null && (area.getBeginRow() != r || area.getBeginCol() != c)) {
                    continue;
                }
                html.append("<td id=\"").append(id).append('_').append(ExcelNotation.toExcelNotation(r, c)).append('"');
                if (area != null) {
                    html.append(" rowspan=\"").append(area.getEndRow() - area.getBeginRow() + 1).append('"');
                    html.append(" colspan=\"").append(area.getEndCol() - area.getBeginCol() + 1).append('"');
                }
                if (cell.getHTMLEvent() != null) {
                    html.append(' ').append(cell.getHTMLEvent());
                }
                Object value = cell.getDispValue() != null ? cell.getDispValue() : cell.getValue();
                String content = value == null ? "" : String.valueOf(value);
                if (cell.getCellType() != (byte) -58) {
                    content = escape(content);
                }
                String link = cell.getHyperlink();
                if (link != null && !link.isEmpty()) {
                    String window = cell.getHyperlinkWindow() == null ? "" : " target=\"" + escape(cell.getHyperlinkWindow()) + "\"";
                    content = "<a href=\"" + escape(link) + "\"" + window + (needLinkStyle ? "" : " style=\"text-decoration:none\"")
                            + ">" + content + "</a>";
                }
                html.append('>').append(content).append("</td>");
            }
            html.append("</tr>\n");
        }
        return html.append("</table>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The name of the cell in the calculated report: the same, as the stand-in expands no rows. */
    public static String getExtendCellName(String name, IReport report, Context ctx, int row, int col) {
        return name;
    }

    public static String getCalcExpValue(String exp, IReport report, Context ctx, int row, int col) {
        Object value = Engine.evaluate(exp, report, ctx);
        return value == null ? "" : String.valueOf(value);
    }
}
