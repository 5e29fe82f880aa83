/* Stand-in for the host report engine's cell: holds everything it is set. */
package com.runqian.report4.model;

import com.runqian.report4.usermodel.Area;
import com.runqian.report4.usermodel.ByteMap;
import com.runqian.report4.usermodel.IByteMap;
import com.runqian.report4.usermodel.INormalCell;

import java.util.HashMap;
import java.util.Map;

public class NormalCell implements INormalCell, Cloneable {
    private Object value;
    private String dispValue, htmlEvent, hyperlink, hyperlinkWindow;
    private byte cellType;
    private boolean rowHidden;
    private Area mergedArea;
    private IByteMap customPropertiesMap;
    private Map<String, Object> style = new HashMap<>();

    public Object deepClone() {
        try {
            NormalCell copy = (NormalCell) clone();
            copy.copyFrom(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes over everything the source holds, with copies of its maps. */
    protected void copyFrom(NormalCell source) {
        value = source.value;
        dispValue = source.dispValue;
        htmlEvent = source.htmlEvent;
        hyperlink = source.hyperlink;
        hyperlinkWindow = source.hyperlinkWindow;
        cellType = source.cellType;
        rowHidden = source.rowHidden;
        mergedArea = source.mergedArea;
        customPropertiesMap = source.customPropertiesMap == null ? null : new ByteMap((ByteMap) source.customPropertiesMap);
        style = new HashMap<>(source.style);
    }

    @SuppressWarnings("unchecked")
    private <T> T style(String name, T unset) {
        return style.containsKey(name) ? (T) style.get(name) : unset;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getDispValue() {
        return dispValue;
    }

    public void setDispValue(String value) {
        dispValue = value;
    }

    public String getHTMLEvent() {
        return htmlEvent;
    }

    public void setHTMLEvent(String event) {
        htmlEvent = event;
    }

    public byte getCellType() {
        return cellType;
    }

    public void setCellType(byte type) {
        cellType = type;
    }

    public String getHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(String link) {
        hyperlink = link;
    }

    public String getHyperlinkWindow() {
        return hyperlinkWindow;
    }

    public void setHyperlinkWindow(String window) {
        hyperlinkWindow = window;
    }

    public boolean getRowHidden() {
        return rowHidden;
    }

    public void setRowHidden(boolean hidden) {
        rowHidden = hidden;
    }

    public Area getMergedArea() {
        return mergedArea;
    }

    public void setMergedArea(Area area) {
        mergedArea = area;
    }

    public IByteMap getCustomPropertiesMap() {
        return customPropertiesMap;
    }

    public void setCustomPropertiesMap(IByteMap map) {
        customPropertiesMap = map;
    }

    public String getFormat() {
        return style("Format", null);
    }

    public void setFormat(String value) {
        style.put("Format", value);
    }

    public String getCellStyleName() {
        return style("CellStyleName", null);
    }

    public void setCellStyleName(String value) {
        style.put("CellStyleName", value);
    }

    public String getFontName() {
        return style("FontName", null);
    }

    public void setFontName(String value) {
        style.put("FontName", value);
    }

    public int getBackColor() {
        return style("BackColor", 0);
    }

    public void setBackColor(int value) {
        style.put("BackColor", value);
    }

    public int getForeColor() {
        return style("ForeColor", 0);
    }

    public void setForeColor(int value) {
        style.put("ForeColor", value);
    }

    public int getBBColor() {
        return style("BBColor", 0);
    }

    public void setBBColor(int value) {
        style.put("BBColor", value);
    }

    public int getLBColor() {
        return style("LBColor", 0);
    }

    public void setLBColor(int value) {
        style.put("LBColor", value);
    }

    public int getRBColor() {
        return style("RBColor", 0);
    }

    public void setRBColor(int value) {
        style.put("RBColor", value);
    }

    public int getTBColor() {
        return style("TBColor", 0);
    }

    public void setTBColor(int value) {
        style.put("TBColor", value);
    }

    public byte getBBStyle() {
        return style("BBStyle", (byte) 0);
    }

    public void setBBStyle(byte value) {
        style.put("BBStyle", value);
    }

    public byte getLBStyle() {
        return style("LBStyle", (byte) 0);
    }

    public void setLBStyle(byte value) {
        style.put("LBStyle", value);
    }

    public byte getRBStyle() {
        return style("RBStyle", (byte) 0);
    }

    public void setRBStyle(byte value) {
        style.put("RBStyle", value);
    }

    public byte getTBStyle() {
        return style("TBStyle", (byte) 0);
    }

    public void setTBStyle(byte value) {
        style.put("TBStyle", value);
    }

    public byte getHAlign() {
        return style("HAlign", (byte) 0);
    }

    public void setHAlign(byte value) {
        style.put("HAlign", value);
    }

    public byte getVAlign() {
        return style("VAlign", (byte) 0);
    }

    public void setVAlign(byte value) {
        style.put("VAlign", value);
    }

    public byte getUnderLineStyle() {
        return style("UnderLineStyle", (byte) 0);
    }

    public void setUnderLineStyle(byte value) {
        style.put("UnderLineStyle", value);
    }

    public float getBBWidth() {
        return style("BBWidth", 0f);
    }

    public void setBBWidth(float value) {
        style.put("BBWidth", value);
    }

    public float getLBWidth() {
        return style("LBWidth", 0f);
    }

    public void setLBWidth(float value) {
        style.put("LBWidth", value);
    }

    public float getRBWidth() {
        return style("RBWidth", 0f);
    }

    public void setRBWidth(float value) {
        style.put("RBWidth", value);
    }

    public float getTBWidth() {
        return style("TBWidth", 0f);
    }

    public void setTBWidth(float value) {
        style.put("TBWidth", value);
    }

    public float getIndent() {
        return style("Indent", 0f);
    }

    public void setIndent(float value) {
        style.put("Indent", value);
    }

    public short getFontSize() {
        return style("FontSize", (short) 12);
    }

    public void setFontSize(short value) {
        style.put("FontSize", value);
    }

    public boolean isBold() {
        return style("Bold", false);
    }

    public void setBold(boolean value) {
        style.put("Bold", value);
    }

    public boolean isItalic() {
        return style("Italic", false);
    }

    public void setItalic(boolean value) {
        style.put("Italic", value);
    }

    public boolean isUnderline() {
        return style("Underline", false);
    }

    public void setUnderline(boolean value) {
        style.put("Underline", value);
    }

    public boolean getTextWrap() {
        return style("TextWrap", false);
    }

    public void setTextWrap(boolean value) {
        style.put("TextWrap", value);
    }
}
