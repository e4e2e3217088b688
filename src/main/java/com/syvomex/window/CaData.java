/*
 * Serializable bundle of display settings for one item. It holds title, text and notes with a
 * colour and bold flag for each, a tag, left and right images with sizes and colours, background
 * and layout strings, and several free-form strings. Apart from plain getters and setters, its
 * only logic is getList, which turns JSON array text into a list of non-empty strings. The fields
 * are package-private, so code in this package can also read and write them directly.
 */
package com.syvomex.window;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CaData implements Serializable{
	/**
	 * String fields start as empty strings, so getters return "" and not null until a setter
	 * stores something else.
	 */
	String ca_json = "";
	String title = "";
	String text = "";
	String notes = "";
	String data = "";
	String leftimage = "";
	String rightimage = "";
	/**
	 * Both image sizes start at 50 and are stored as given, with no range check.
	 */
	int leftimagesize = 50;
	int rightimagesize = 50;
	int high = -2;
	String tag = "";

	/**
	 * Colour and bold flag for the tag; colours are kept as strings and are not parsed here.
	 */
	String tagcolor = "";
	boolean tagBold = false;

	String background = "";

	String textviewcolor = "";
	String iconcolor = "";

	/**
	 * Each text part has its own colour string and bold flag, with bold off by default.
	 */
	String titlecolor = "";
	boolean titleBold = false;
	String textcolor = "";
	boolean textBold = false;
	String notescolor = "";
	boolean notesBold = false;
	String leftimagecolor = "";
	String rightimagecolor = "";

	/**
	 * These strings are stored and returned as they are; this class gives them no meaning.
	 */
	String delimiter = "";
	String front = "";
	String after = "";
	String file = "";
	String copy = "";
	String toast = "";
	String layout = "";
	String collection = "";

	public void setLeftimagesize(int leftimagesize) {
		this.leftimagesize = leftimagesize;
	}

	public int getLeftimagesize() {
		return leftimagesize;
	}

	public void setRightimagesize(int rightimagesize) {
		this.rightimagesize = rightimagesize;
	}

	public int getRightimagesize() {
		return rightimagesize;
	}

	public void setNotesBold(boolean notesBold) {
		this.notesBold = notesBold;
	}

	public boolean isNotesBold() {
		return notesBold;
	}

	public void setTextBold(boolean textBold) {
		this.textBold = textBold;
	}

	public boolean isTextBold() {
		return textBold;
	}

	public void setTitleBold(boolean titleBold) {
		this.titleBold = titleBold;
	}

	public boolean isTitleBold() {
		return titleBold;
	}

	public void setTagBold(boolean tagBold) {
		this.tagBold = tagBold;
	}

	public boolean isTagBold() {
		return tagBold;
	}
	public void setTagcolor(String tagcolor) {
		this.tagcolor = tagcolor;
	}

	public String getTagcolor() {
		return tagcolor;
	}

	
	public void setCollection(String collection) {
		this.collection = collection;
	}

	public String getCollection() {
		return collection;
	}

	public void setIconcolor(String iconcolor) {
		this.iconcolor = iconcolor;
	}

	public String getIconcolor() {
		return iconcolor;
	}

	public void setTextviewcolor(String textviewcolor) {
		this.textviewcolor = textviewcolor;
	}

	public String getTextviewcolor() {
		return textviewcolor;
	}

	public void setTitlecolor(String titlecolor) {
		this.titlecolor = titlecolor;
	}

	public String getTitlecolor() {
		return titlecolor;
	}

	public void setTextcolor(String textcolor) {
		this.textcolor = textcolor;
	}

	public String getTextcolor() {
		return textcolor;
	}

	public void setNotescolor(String notescolor) {
		this.notescolor = notescolor;
	}

	public String getNotescolor() {
		return notescolor;
	}

	public void setLeftimagecolor(String leftimagecolor) {
		this.leftimagecolor = leftimagecolor;
	}

	public String getLeftimagecolor() {
		return leftimagecolor;
	}

	public void setRightimagecolor(String rightimagecolor) {
		this.rightimagecolor = rightimagecolor;
	}

	public String getRightimagecolor() {
		return rightimagecolor;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getNotes() {
		return notes;
	}

	public void setCa_json(String ca_json) {
		this.ca_json = ca_json;
	}

	public String getCa_json() {
		return ca_json;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public void setLeftimage(String leftimage) {
		this.leftimage = leftimage;
	}

	public String getLeftimage() {
		return leftimage;
	}

	public void setRightimage(String rightimage) {
		this.rightimage = rightimage;
	}

	public String getRightimage() {
		return rightimage;
	}

	public void setHigh(int high) {
		this.high = high;
	}

	public int getHigh() {
		return high;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getBackground() {
		return background;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setFront(String front) {
		this.front = front;
	}

	public String getFront() {
		return front;
	}

	public void setAfter(String after) {
		this.after = after;
	}

	public String getAfter() {
		return after;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFile() {
		return file;
	}

	public void setCopy(String copy) {
		this.copy = copy;
	}

	public String getCopy() {
		return copy;
	}

	public void setToast(String toast) {
		this.toast = toast;
	}

	public String getToast() {
		return toast;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getLayout() {
		return layout;
	}
	/**
	 * Parses json as a JSON array and keeps, in order, each element's string form that is
	 * non-empty; for example ["a","",3] yields ["a","3"]. Malformed text makes the constructor
	 * throw, so the catch returns the still-empty list.
	 */
	public ArrayList<String> getList(String json) {
		ArrayList<String> list = new ArrayList<>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// optString turns non-string elements such as numbers or nested objects into
					// their text.
					String s = jsonArray.optString(i);
					// Drops empty strings; duplicates are kept.
					if (s != null && !s.equals("")) {
						list.add(s);
					}
				}
			}
		} catch (JSONException e) {
			return list;
		}
		return list;
	}
}
