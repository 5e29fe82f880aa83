/* Stand-in for the host report engine's cell: value, display value, HTML event, hyperlink, merged area, custom properties and style. */
package com.runqian.report4.usermodel;

public interface INormalCell {
    Object getValue();

    void setValue(Object value);

    String getDispValue();

    void setDispValue(String value);

    String getHTMLEvent();

    void setHTMLEvent(String event);

    byte getCellType();

    void setCellType(byte type);

    String getHyperlink();

    void setHyperlink(String link);

    String getHyperlinkWindow();

    void setHyperlinkWindow(String window);

    boolean getRowHidden();

    void setRowHidden(boolean hidden);

    Area getMergedArea();

    /** Null until one is set. */
    IByteMap getCustomPropertiesMap();

    void setCustomPropertiesMap(IByteMap map);

    /** A copy of everything the cell holds, its custom properties map too. */
    Object deepClone();

    String getFormat();

    void setFormat(String value);

    String getCellStyleName();

    void setCellStyleName(String value);

    String getFontName();

    void setFontName(String value);

    int getBackColor();

    void setBackColor(int value);

    int getForeColor();

    void setForeColor(int value);

    int getBBColor();

    void setBBColor(int value);

    int getLBColor();

    void setLBColor(int value);

    int getRBColor();

    void setRBColor(int value);

    int getTBColor();

    void setTBColor(int value);

    byte getBBStyle();

    void setBBStyle(byte value);

    byte getLBStyle();

    void setLBStyle(byte value);

    byte getRBStyle();

    void setRBStyle(byte value);

    byte getTBStyle();

    void setTBStyle(byte value);

    byte getHAlign();

    void setHAlign(byte value);

    byte getVAlign();

    void setVAlign(byte value);

    byte getUnderLineStyle();

    void setUnderLineStyle(byte value);

    float getBBWidth();

    void setBBWidth(float value);

    float getLBWidth();

    void setLBWidth(float value);

    float getRBWidth();

    void setRBWidth(float value);

    float getTBWidth();

    void setTBWidth(float value);

    float getIndent();

    void setIndent(float value);

    short getFontSize();

    void setFontSize(short value);

    boolean isBold();

    void setBold(boolean value);

    boolean isItalic();

    void setItalic(boolean value);

    boolean isUnderline();

    void setUnderline(boolean value);

    boolean getTextWrap();

    void setTextWrap(boolean value);
}
