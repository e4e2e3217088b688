/*
 * Opens a package whose first command holds rows of buttons, taps each button through App and
 * checks the effect: text written into input fields, the clipboard, message windows, a new window,
 * and file operations backed by FileType. open zips main.json with an empty sub.json, starts the
 * service, taps card 0 and returns the rows of its input page.
 */
package com.syvomex.window;

import static org.junit.Assert.*;

import android.content.ClipData;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Two rows, each with a field of id 1; the second row's field proves a button reaches only the
	 * field in its own row.
	 */
	static final String BUTTONS = "{\"指令\":[{\"标题\":\"B\",\"布局\":[[{\"类型\":\"输入框\",\"id\":1},"
		+ "{\"类型\":\"按钮\",\"标题\":\"set\",\"方式\":\"设置\",\"内容\":\"A\",\"id\":1,\"前缀\":\"<\",\"后缀\":\">\"},"
		+ "{\"类型\":\"按钮\",\"标题\":\"add\",\"方式\":\"添加\",\"内容\":\"B\",\"连接符\":\",\",\"id\":1},"
		+ "{\"类型\":\"按钮\",\"标题\":\"paste\",\"方式\":\"粘贴\",\"id\":1},"
		+ "{\"类型\":\"按钮\",\"标题\":\"copy\",\"方式\":\"复制\",\"内容\":\"C\",\"提示\":\"copied!\"},"
		+ "{\"类型\":\"按钮\",\"标题\":\"msg\",\"方式\":\"消息\",\"内容\":\"M\"},"
		+ "{\"类型\":\"按钮\",\"标题\":\"win\",\"方式\":\"新窗口\",\"内容\":\"sub.json\"},"
		+ "{\"类型\":\"按钮\",\"标题\":\"nowin\",\"方式\":\"新窗口\"}],"
		+ "[{\"类型\":\"输入框\",\"id\":1,\"内容\":\"other\"}]]}]}";

	FloatingWindowService service;

	private List<View> open(String main) throws Exception {
		String zip = App.zip(new File(dir.getRoot(), "p.zip"), "main.json", main, "sub.json", "{\"指令\":[]}");
		service = App.open(zip, "main.json", 0);
		return service.adapter.filePager.layouts;
	}

	@Test
	public void buttonsWriteTheFieldsOfTheirOwnListCopyShowAndOpenWindows() throws Exception {
		List<View> rows = open(BUTTONS);
		EditText field = App.find(rows.get(0), EditText.class).get(0);
		EditText other = App.find(rows.get(1), EditText.class).get(0);
		App.tap(rows.get(0), "set");
		// Prefix and suffix wrap the content: "<" + "A" + ">".
		assertEquals("<A>", field.getText().toString());
		assertEquals("other", other.getText().toString());

		App.tap(rows.get(0), "add");
		// "添加" appends with the connector: "<A>" + "," + "B".
		assertEquals("<A>,B", field.getText().toString());
		App.tap(rows.get(0), "add");
		// A second tap right away is refused with a message and leaves the field as it was.
		assertEquals("请不要快速点击|", App.texts(App.newest()));
		assertEquals("<A>,B", field.getText().toString());
		// Waits past the guard so the next tap is accepted.
		Thread.sleep(1000); // the guard reads the wall clock
		App.tap(rows.get(0), "add");
		assertEquals("<A>,B,B", field.getText().toString());

		App.clipboard().setPrimaryClip(ClipData.newPlainText("Label", "P"));
		App.tap(rows.get(0), "paste");
		// Paste replaces the field with the clipboard text "P".
		assertEquals("P", field.getText().toString());

		App.tap(rows.get(0), "copy");
		assertEquals("C", App.clip());
		assertEquals("copied!|", App.texts(App.newest()));

		App.tap(rows.get(0), "msg");
		assertEquals("M|", App.texts(App.newest()));

		App.tap(rows.get(0), "win");
		List<View> roots = App.roots();
		// The new window for sub.json is the last root; the window below it is hidden and titled
		// "子窗口".
		assertEquals("win", ((TextView) roots.get(roots.size() - 1)).getText().toString());
		assertFalse(roots.get(roots.size() - 2).isShown());
		assertEquals("子窗口", ((TextView) roots.get(roots.size() - 2).findViewById(com.syvomex.R.id.floatingwindowlayoutTextView1)).getText().toString());

		App.tap(rows.get(0), "nowin");
		// A "新窗口" button with no "内容" reports a missing path.
		assertEquals("路径不存在|", App.texts(App.newest()));
	}

	@Test
	public void fileOperationsCreateAppendSetAndDeleteAFile() throws Exception {
		// x/y does not exist yet, so create must make the folders; the none folder is never made,
		// so writing there fails.
		String path = new File(dir.getRoot(), "x/y/f.txt").getPath();
		String missing = new File(dir.getRoot(), "none/f.txt").getPath();
		List<View> rows = open("{\"指令\":[{\"标题\":\"F\",\"布局\":[["
			+ "{\"类型\":\"按钮\",\"标题\":\"create\",\"功能\":\"文件操作\",\"方式\":\"创建\",\"路径\":\"" + path + "\",\"内容\":\"a\"},"
			+ "{\"类型\":\"按钮\",\"标题\":\"append\",\"功能\":\"文件操作\",\"方式\":\"修改\",\"路径\":\"" + path + "\",\"内容\":\"b\"},"
			+ "{\"类型\":\"按钮\",\"标题\":\"set\",\"功能\":\"文件操作\",\"方式\":\"设置\",\"路径\":\"" + path + "\",\"内容\":\"c\"},"
			+ "{\"类型\":\"按钮\",\"标题\":\"delete\",\"功能\":\"文件操作\",\"方式\":\"删除\",\"路径\":\"" + path + "\"},"
			+ "{\"类型\":\"按钮\",\"标题\":\"bad\",\"功能\":\"文件操作\",\"方式\":\"修改\",\"路径\":\"" + missing + "\",\"内容\":\"b\"}]]}]}");
		File file = new File(path);
		App.tap(rows.get(0), "create");
		assertEquals("a", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		App.tap(rows.get(0), "create");
		// Creating over an existing file reports it and keeps the content.
		assertEquals("文件已存在：" + path + "|", App.texts(App.newest()));
		App.tap(rows.get(0), "append");
		// "修改" appends: "a" + "b" gives "ab"; "设置" then replaces it with "c".
		assertEquals("ab", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		App.tap(rows.get(0), "set");
		assertEquals("c", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		App.tap(rows.get(0), "delete");
		assertFalse(file.exists());
		App.tap(rows.get(0), "delete");
		// Deleting a missing file shows the exception message, which here is just the path.
		assertEquals(path + "|", App.texts(App.newest()));
		App.tap(rows.get(0), "bad");
		// Opening a file in a folder that does not exist throws with the system message shown.
		assertTrue(App.texts(App.newest()).contains("No such file or directory"));
	}
}
