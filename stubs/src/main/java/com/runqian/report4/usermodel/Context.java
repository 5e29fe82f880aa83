/* Stand-in for the host report engine's calculation context: parameter values by name. */
package com.runqian.report4.usermodel;

import java.util.LinkedHashMap;
import java.util.Map;

public class Context {
    private final Map<Object, Object> params = new LinkedHashMap<>();

    public void setParamValue(String name, Object value) {
        params.put(name, value);
    }

    public Object getParamValue(String name) {
        return params.get(name);
    }

    public Map<Object, Object> getAllParamMap() {
        return params;
    }
}
