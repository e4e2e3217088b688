/*
 * Robolectric tests for the 列表 and 键值 buttons of an input row. A 列表 button opens a list window
 * built from a JSON data file, and the chosen row's values go into the row's fields. A 键值 button
 * opens a window of rows taken from a key of the command file, and its joined text goes back into
 * one field. All tests share one card whose first layout entry groups two fields with nine
 * buttons. The first call to field builds the package, opens it and keeps the group view in row,
 * so each test calls field before tapping a button by its 标题.
 */
package com.syvomex.window;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvomex.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListKeyWindowTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The id array of a 列表 button lists, in order, the fields that receive a row's values. 方式 设置
	 * replaces a field's text, while 添加 appends to it after the 连接符. keys2 holds a required field
	 * and its own 列表 button, to test a list opened inside a key window.
	 */
	static final String MAIN = "{\"指令\":[{\"标题\":\"L\",\"布局\":[[{\"类型\":\"输入框\",\"id\":1},{\"类型\":\"输入框\",\"id\":2},"
		+ "{\"类型\":\"按钮\",\"标题\":\"pick\",\"功能\":\"列表\",\"数据\":\"list.json\",\"id\":[1,2],\"方式\":\"设置\",\"前缀\":\"<\",\"后缀\":\">\"},"
		+ "{\"类型\":\"按钮\",\"标题\":\"pick2\",\"功能\":\"列表\",\"数据\":\"list.json\",\"id\":[1,2],\"方式\":\"设置\"},"
		+ "{\"类型\":\"按钮\",\"标题\":\"multi\",\"功能\":\"列表\",\"数据\":\"list.json\",\"id\":[1],\"方式\":\"添加\",\"连接符\":\",\",\"多选\":true},"
		+ "{\"类型\":\"按钮\",\"标题\":\"none\",\"功能\":\"列表\",\"数据\":\"none.json\",\"id\":[1]},"
		+ "{\"类型\":\"按钮\",\"标题\":\"bad\",\"功能\":\"列表\",\"数据\":\"bad.json\",\"id\":[1]},"
		+ "{\"类型\":\"按钮\",\"标题\":\"key\",\"功能\":\"键值\",\"键\":\"keys\",\"分隔符\":\" \",\"值前缀\":\"(\",\"值后缀\":\")\",\"方式\":\"设置\",\"前缀\":\"<\",\"后缀\":\">\",\"id\":1},"
		+ "{\"类型\":\"按钮\",\"标题\":\"okey\",\"功能\":\"键值\",\"键\":\"#openother.json,okeys\",\"方式\":\"添加\",\"连接符\":\";\",\"id\":1},"
		+ "{\"类型\":\"按钮\",\"标题\":\"nokey\",\"功能\":\"键值\",\"键\":\"missing\",\"id\":1},"
		+ "{\"类型\":\"按钮\",\"标题\":\"inner\",\"功能\":\"键值\",\"键\":\"keys2\",\"方式\":\"设置\",\"id\":2}]]}],"
		+ "\"keys\":[{\"类型\":\"输入框\",\"id\":1,\"内容\":\"k1\",\"必填\":true},\"k2\"],"
		+ "\"keys2\":[[{\"类型\":\"输入框\",\"id\":5,\"必填\":true},{\"类型\":\"按钮\",\"标题\":\"kpick\",\"功能\":\"列表\",\"数据\":\"list.json\",\"id\":[5],\"方式\":\"设置\"}]]}";
	/**
	 * Four entries: r1 with a comment, tags, colour and icon; r2 cut by coordinates; r3 cut by
	 * grid position from grid.png; and e with no values.
	 */
	static final String LIST = "[{\"标题\":\"r1\",\"注释\":\"c1\",\"内容\":[\"v1\",\"w1\"],\"标签\":[\"tg\"],\"背景颜色\":\"#FFEEEE\",\"图标\":\"i.png\"},"
		+ "{\"标题\":\"r2\",\"内容\":[\"v2\"],\"图标\":\"i.png\",\"坐标裁切\":[0,0,10,10]},"
		+ "{\"标题\":\"r3\",\"内容\":[\"v3\"],\"图标\":\"grid.png\",\"位置裁切\":[1,1,4,2]},"
		+ "{\"标题\":\"e\",\"内容\":[]}]";

	FloatingWindowService service;
	View row;

	/**
	 * JUnit makes a new instance for each test, so service is null on each test's first call and
	 * the package is written once per test.
	 */
	private EditText field(int id) throws Exception {
		if (service == null) {
			byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ic_android.png").toPath());
			String zip = App.zip(new File(dir.getRoot(), "p.zip"), "main.json", MAIN, "list.json", LIST, "bad.json", "[{bad",
				"other.json", "{\"okeys\":[\"o\"]}", "i.png", png, "grid.png", grid());
			service = App.open(zip, "main.json", 0);
			row = service.adapter.filePager.layouts.get(0);
		}
		for (EditText edit : App.find(row, EditText.class)) if (edit.getId() == id) return edit;
		// Reached only when the group has no field with that id.
		throw new AssertionError(id);
	}

	/** A 40x40 picture of 4 rows and 2 columns, each cell 20 wide and 10 high in its own colour. */
	private static byte[] grid() throws Exception {
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		// Red follows the column, green flips every 10 rows and blue is set in the lower half. At
		// x 30, y 15 the channels are 30/20*255=255, 15/10%2*255=255 and 15/20*255=0, which is
		// yellow.
		for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) image.setRGB(x, y, Color.rgb(x / 20 * 255, y / 10 % 2 * 255, y / 20 * 255));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private EditText search(View window) {
		// The search box of a list window.
		return window.findViewById(R.id.activitylEditText1);
	}

	@Test
	public void aListWindowShowsRowsAndATapWritesTheirValuesIntoTheFields() throws Exception {
		EditText first = field(1), second = field(2);
		View window = App.tap(row, "pick");
		assertEquals("列表选择", ((TextView) window.findViewById(R.id.floatingwindowlayoutTextView1)).getText().toString());
		// Only r1 to r3 become rows. The entry e, with an empty 内容 array, is left out of both the
		// list and the count in the search hint.
		assertEquals(3, App.list(window).getAdapter().getItemCount());
		assertEquals("数据量：3", search(window).getHint().toString());
		View r1 = App.listItem(window, 0);
		assertEquals("r1", ((TextView) r1.findViewById(R.id.layoutlistTextView1)).getText().toString());
		// Each value is shown in brackets followed by a space.
		assertEquals("[v1] [w1] ", ((TextView) r1.findViewById(R.id.layoutlistTextView2)).getText().toString());
		assertEquals("c1", ((TextView) r1.findViewById(R.id.layoutlistTextView3)).getText().toString());
		assertEquals(1, ((RecyclerView) r1.findViewById(R.id.layoutlistTagRecyclerView1)).getAdapter().getItemCount());
		for (int i = 0; i < 3; i++) assertNotNull(((ImageView) App.listItem(window, i).findViewById(R.id.layoutlistImageView1)).getDrawable());
		// r2 has no 注释, so its comment view is hidden.
		assertEquals(View.GONE, App.listItem(window, 1).findViewById(R.id.layoutlistTextView3).getVisibility());

		search(window).setText("v2");
		// The search matches row values, and only r2 holds "v2".
		assertEquals(1, App.list(window).getAdapter().getItemCount());
		// ImageView3 clears the search and brings back all three rows.
		window.findViewById(R.id.activitylImageView3).performClick();
		assertEquals(3, App.list(window).getAdapter().getItemCount());
		App.listItem(window, 0).performLongClick();
		// A long press stars the row; the preference key is 列表收藏 followed by the title and the
		// shown value text.
		assertTrue(service.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("列表收藏r1[v1] [w1] ", false));
		window.findViewById(R.id.activitylImageView2).performClick();
		// ImageView2 filters to starred rows, which leaves only r1.
		assertEquals(1, App.list(window).getAdapter().getItemCount());

		search(window).setText("r");
		App.listItem(window, 0).performClick();
		// The first value goes to field 1 and the second to field 2, each wrapped in the button's
		// "<" and ">".
		assertEquals("<v1>", first.getText().toString());
		assertEquals("<w1>", second.getText().toString());
		App.idle(500);
		assertFalse(App.roots().contains(window));

		// the search comes back next time
		window = App.tap(row, "pick2");
		// The search text typed in the last list window is restored when a list window opens
		// again.
		assertEquals("r", search(window).getText().toString());
		App.listItem(window, 1).performClick();
		// With "r" still filtering, item 1 is r2; pick2 has no prefix or suffix, so the field
		// holds the bare "v2".
		assertEquals("v2", first.getText().toString());
	}

	@Test
	public void aGridCutShowsOneCellOfAPictureWithCellsThatAreNotSquare() throws Exception {
		field(1);
		View window = App.tap(row, "pick");
		// Item 2 is r3, whose icon is one cell cut out of grid.png.
		Bitmap icon = ((BitmapDrawable) ((ImageView) App.listItem(window, 2).findViewById(R.id.layoutlistImageView1)).getDrawable()).getBitmap();
		// the cell x 20-40, y 10-20; the icon's edges are blended by scaling
		assertEquals(Color.YELLOW, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
	}

	@Test
	public void aMultipleChoiceListStaysOpenAndAppends() throws Exception {
		EditText first = field(1);
		first.setText("a");
		View window = App.tap(row, "multi");
		App.listItem(window, 1).performClick();
		App.listItem(window, 2).performClick();
		// With 添加 and 连接符 ",", each pick is appended to "a": first ",v2", then ",v3".
		assertEquals("a,v2,v3", first.getText().toString());
		assertEquals("已添加|", App.texts(App.newest()));
		App.idle(500);
		// Because of 多选, the window is still open half a second later instead of closing after the
		// pick.
		assertTrue(App.roots().contains(window));
	}

	@Test
	public void aMissingOrBadDataEntryShowsItsErrorRow() throws Exception {
		field(1);
		View window = App.tap(row, "none");
		// A missing data file gives a row that names it; ImageButton3 closes that window before
		// the next one opens.
		assertTrue(App.texts(window).contains("none.json文件不存在"));
		window.findViewById(R.id.floatingwindowlayoutImageButton3).performClick();
		App.idle(500);
		window = App.tap(row, "bad");
		// Unparseable JSON gives a text view tagged 报错.
		assertTrue(App.find(window, TextView.class).stream().anyMatch(v -> "报错".equals(v.getTag())));
	}

	@Test
	public void aKeyWindowHandsItsRowsBackIntoTheFields() throws Exception {
		EditText first = field(1);
		View window = App.tap(row, "key");
		assertEquals("keys", ((TextView) window.findViewById(R.id.floatingwindowlayoutTextView1)).getText().toString());
		View tick = window.findViewById(R.id.floatingwindowlayoutImageButton5);
		// A long press on the tick only previews the joined text in a toast and leaves the field
		// empty.
		tick.performLongClick();
		assertEquals("k1 k2|", App.texts(App.newest()));
		assertEquals("", first.getText().toString());
		tick.performClick();
		// The rows joined by " " give "k1 k2", which is wrapped first in 值前缀 and 值后缀 and then in
		// 前缀 and 后缀.
		assertEquals("<(k1 k2)>", first.getText().toString());
		App.idle(500);
		assertFalse(App.roots().contains(window));

		window = App.tap(row, "okey");
		window.findViewById(R.id.floatingwindowlayoutImageButton5).performClick();
		// okey reads okeys from other.json and appends "o", after ";", to the text already in the
		// field.
		assertEquals("<(k1 k2)>;o", first.getText().toString());
		App.idle(500);
		int windows = App.roots().size();
		App.tap(row, "nokey");
		// A key missing from the command file opens no window.
		assertEquals(windows, App.roots().size());
	}

	@Test
	public void anEmptyRequiredRowBlocksTheKeyWindowAndAListInsideItFillsIt() throws Exception {
		EditText second = field(2);
		View window = App.tap(row, "inner");
		// The idle lets the key window lay out its rows before its tick is pressed.
		App.idle(100);
		View tick = window.findViewById(R.id.floatingwindowlayoutImageButton5);
		tick.performClick();
		// Field 5 of keys2 is required and empty, so the tick names item 1 and leaves the window
		// open.
		assertEquals("第1项 CA命令null|", App.texts(App.newest()));
		assertTrue(App.roots().contains(window));

		View list = App.tap(window, "kpick");
		// Item 2 is r3; its value fills the key window's own field 5, not a field of the main row.
		App.listItem(list, 2).performClick();
		App.idle(500);
		assertEquals("v3", App.find(window, EditText.class).get(0).getText().toString());
		tick.performClick();
		// The key window's text, "v3" with no separator or affixes, replaces field 2.
		assertEquals("v3", second.getText().toString());
	}
}
