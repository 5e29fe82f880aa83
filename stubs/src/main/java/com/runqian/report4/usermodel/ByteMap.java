/* Stand-in for the host report engine: the plain IByteMap. */
package com.runqian.report4.usermodel;

import java.util.HashMap;
import java.util.Map;

public class ByteMap implements IByteMap {
    private final Map<Byte, Object> entries = new HashMap<>();

    public ByteMap() {
    }

    public ByteMap(ByteMap source) {
        entries.putAll(source.entries);
    }

    public boolean containsKey(byte key) {
        return entries.containsKey(key);
    }

    public Object get(byte key) {
        return entries.get(key);
    }

    public void put(byte key, Object value) {
        entries.put(key, value);
    }
}
