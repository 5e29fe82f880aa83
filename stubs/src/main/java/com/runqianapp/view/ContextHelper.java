/* Stand-in for the host platform: puts the values of a report's declared parameters and macros into a context. */
package com.runqianapp.view;

import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.MacroMetaData;
import com.runqian.report4.usermodel.MetaData;
import com.runqian.report4.usermodel.ParamMetaData;

import java.util.Map;

public class ContextHelper {
    public static void putStaticParams(Context ctx, ParamMetaData metaData, Map<String, ?> values) {
        put(ctx, metaData, values);
    }

    public static void putStaticMacros(Context ctx, MacroMetaData metaData, Map<String, ?> values) {
        put(ctx, metaData, values);
    }

    /** Each name the metadata declares that the map holds goes into the context. */
    private static void put(Context ctx, MetaData metaData, Map<String, ?> values) {
        if (metaData == null) {
            return;
        }
        for (String name : metaData.getNames()) {
            if (values.containsKey(name)) {
                ctx.setParamValue(name, values.get(name));
            }
        }
    }
}
