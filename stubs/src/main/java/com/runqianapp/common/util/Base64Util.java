/* Stand-in for the host platform's Base64 of UTF-8 text. */
package com.runqianapp.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Util {
    public static String Base64Encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String Base64Decode(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }
}
