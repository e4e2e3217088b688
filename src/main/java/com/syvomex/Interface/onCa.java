/*
 * ButtonType implements this to take a result string and write it into EditTexts.
 */
package com.syvomex.Interface;

public interface onCa {
    
    void CA(String result);
}
