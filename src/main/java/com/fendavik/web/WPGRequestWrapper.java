/*
 * Lets headers be added or overridden on a wrapped servlet request: getHeader looks first in a
 * local case-insensitive map filled by setHeader, then falls back to the wrapped request.
 */
package com.fendavik.web;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class WPGRequestWrapper
        extends HttpServletRequestWrapper {
    private Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public WPGRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public String getHeader(String name) {
        // Only getHeader consults the map; getHeaders and getHeaderNames still report the wrapped
        // request's own headers.
        String value = this.headers.get(name);
        if (value != null) {
            return value;
        }
        return super.getHeader(name);
    }

    public void setHeader(String name, String value) {
        this.headers.put(name, value);
    }
}
