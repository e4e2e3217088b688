/*
 * Receives a CaData value, or an error code, message and id.
 */
package com.syvomex.Interface;

import com.syvomex.window.CaData;

public interface Instruction {
    void data(CaData data);
    void CAException(int code, String msg, int id);
}
