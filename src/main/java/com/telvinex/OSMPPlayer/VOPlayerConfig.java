/*
 * Declares a key-value configuration store that can also be filled from a JSON string, with
 * parseJson reporting success as a boolean.
 */
package com.telvinex.OSMPPlayer;

public interface VOPlayerConfig
{
    boolean parseJson(String jsonConfig);
    void setValue(String key, Object value);
    Object valueForKey(String key);
}
