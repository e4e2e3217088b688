/*
 * Callback interface with one method taking a CaData argument.
 */
package com.syvomex.Interface;

import com.syvomex.window.CaData;

public interface onDown {
    void Cn(CaData data);
}
