/*
 * ButtonType calls list with a data path, output ids, its type, addrule, front and after strings
 * and a multi-select flag; ca takes an int type and three pager objects.
 */
package com.syvomex.Interface;

import com.syvomex.window.FilePager;
import com.syvomex.window.KeyPager;
import com.syvomex.window.ListPager;

import java.util.ArrayList;

public interface Pager {
    void list(String path,ArrayList<Integer> ids,String type,String addrule,String front,String after,boolean multiSelect);
    void ca(int type,FilePager filePager,KeyPager keyPager,ListPager listPager);

}
