/*
 * Receives a list of Views, or an error code, message and id.
 */
package com.syvomex.Interface;

import android.view.View;

import java.util.ArrayList;

public interface Layout {
    void data(ArrayList<View> list);
    void LayoutException(int code, String msg, int id);
}
