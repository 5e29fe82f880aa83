/* Stand-in for the host report engine: cell names such as B2, columns A..Z, AA..., rows from 1. */
package com.runqian.report4.input;

import com.runqian.report4.control.CellPosition;

public class ExcelNotation {
    public static CellPosition toCellPosition(String name) {
        int i = 0;
        int col = 0;
        for (; i < name.length() && Character.isLetter(name.charAt(i)); i++) {
            col = col * 26 + Character.toUpperCase(name.charAt(i)) - 'A' + 1;
        }
        return new CellPosition(Integer.parseInt(name.substring(i)), (short) col);
    }

    public static String toExcelNotation(int row, short col) {
        StringBuilder letters = new StringBuilder();
        for (int c = col; c > 0; c = (c - 1) / 26) {
            letters.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return letters.toString() + row;
    }
}
