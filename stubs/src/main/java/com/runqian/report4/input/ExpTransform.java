/* Stand-in for the host report engine's SQL splitter: each ?name outside quotes becomes the parts "?" and "name". */
package com.runqian.report4.input;

import java.util.ArrayList;

public class ExpTransform {
    private final ArrayList<String> parts = new ArrayList<>();

    public ExpTransform(String sql, Object context) {
        StringBuilder text = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (quote == 0 && c == '?') {
                int end = i + 1;
                while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
                    end++;
                }
                parts.add(text.toString());
                parts.add("?");
                parts.add(sql.substring(i + 1, end));
                text.setLength(0);
                i = end - 1;
                continue;
            }
            if (quote == 0 && (c == '\'' || c == '"')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            }
            text.append(c);
        }
        parts.add(text.toString());
    }

    /** The live list of parts: a change to it changes toString(). */
    public ArrayList<String> getParts() {
        return parts;
    }

    @Override
    public String toString() {
        return String.join("", parts);
    }
}
