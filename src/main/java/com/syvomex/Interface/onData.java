/*
 * Callback receiving a map of String keys to Object values.
 */
package com.syvomex.Interface;

import java.util.Map;

public interface onData {
    void Data(Map<String, Object> maps);
}
