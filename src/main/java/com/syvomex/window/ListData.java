/*
 * Plain holder for one list row, filled by ListPager.createData and searched by
 * ListPager.Filtration.
 */
package com.syvomex.window;

import android.graphics.drawable.Drawable;

import com.syvomex.Data;

import java.util.ArrayList;

public class ListData {
	String title ="";
	String ps = "";
	ArrayList<String> value =new ArrayList();
	ArrayList<String> tag = new ArrayList();
	Drawable icon =null;
	Data DATA;
	String isStar = "";
	String color = "";
}
