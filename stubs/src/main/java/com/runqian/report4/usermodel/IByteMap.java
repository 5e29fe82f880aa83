/* Stand-in for the host report engine's map of a cell's custom properties, keyed by byte. */
package com.runqian.report4.usermodel;

public interface IByteMap {
    boolean containsKey(byte key);

    Object get(byte key);

    void put(byte key, Object value);
}
