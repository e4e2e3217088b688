package com.syvomex;

/**
 * A command package: the zip's path and the entry in it that a window or pager reads.
 */
public class Data {
	public String FilePath;
	public String LayoutPath;

	public Data(String FilePath, String LayoutPath) {
		this.FilePath = FilePath;
		this.LayoutPath = LayoutPath;
	}
}
