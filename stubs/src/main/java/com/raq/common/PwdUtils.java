/* Stand-in for the host platform's password encryption: a reversible encoding of data source passwords. */
package com.raq.common;

import com.runqianapp.common.util.Base64Util;

public class PwdUtils {
    public static String encrypt(String password) {
        return Base64Util.Base64Encode(password);
    }

    public static String decrypt(String encrypted) {
        return Base64Util.Base64Decode(encrypted);
    }
}
