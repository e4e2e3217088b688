package com.syvomex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 文件操作按钮的文件读写
 */
public class FileType {

	/**
	 * Makes the file, and any missing folders, with this content. Fails when the file is already
	 * there.
	 */
	public void create(String path, String content) throws IOException {
		File file = new File(path);
		if (file.exists()) {
			throw new IOException("文件已存在：" + path);
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("无法创建目录：" + parent.getPath());
		}
		write(path, content, true);
	}

	/**
	 * cover true replaces the file's content, false appends to it.
	 */
	public void write(String path, String content, boolean cover) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path, !cover)) {
			out.write(content.getBytes("UTF-8"));
		}
	}

	/**
	 * Deletes the file. Fails when it is not there or cannot be deleted.
	 */
	public void delete(String path) throws IOException {
		Files.delete(Paths.get(path));
	}
}
