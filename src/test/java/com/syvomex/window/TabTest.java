/*
 * Robolectric tests that open a zipped project in the floating window service and check its tab
 * bars, the "树状列表" layouts. A bar shows each tab as an empty TextView whose hint is the tab title.
 * The selected tab's layout is joined into the command using that tab's separator, prefix and
 * suffix. Tapping a tab selects it, and a long press clears the selection. Tick also reads a bar
 * that was never bound to a view.
 */
package com.syvomex.window;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * With "默认选中" 2, T2 starts selected, so its "c" and input "d" join as "c-d". The second bar
	 * takes its tabs from the archive's tabs.json.
	 */
	static final String TABS = "{\"指令\":[{\"标题\":\"T\",\"分隔符\":\" \",\"布局\":[\"git\","
		+ "{\"类型\":\"树状列表\",\"默认选中\":2,\"列表内容\":["
		+ "{\"标题\":\"T1\",\"分隔符\":\",\",\"前缀\":\"(\",\"后缀\":\")\",\"布局\":[\"a\",\"b\"]},"
		+ "{\"标题\":\"T2\",\"分隔符\":\"-\",\"布局\":[\"c\",{\"类型\":\"输入框\",\"id\":3,\"内容\":\"d\"}]}]},"
		+ "{\"类型\":\"树状列表\",\"默认选中\":1,\"列表内容\":[\"#opentabs.json\"]}]}]}";

	/**
	 * The exact-class check skips EditText and other subclasses, so only tab labels are collected.
	 */
	private List<String> tabs(View bar) {
		List<String> names = new ArrayList<>();
		for (TextView view : App.find(bar, TextView.class)) {
			if (view.getHint() != null && view.getText().length() == 0 && view.getClass() == TextView.class) names.add(view.getHint().toString());
		}
		return names;
	}

	private TextView tab(View bar, String name) {
		for (TextView view : App.find(bar, TextView.class)) {
			if (view.getHint() != null && view.getHint().toString().equals(name)) return view;
		}
		// A missing tab fails the test, and the message names the tab.
		throw new AssertionError(name);
	}

	@Test
	public void aTabBarShowsTheSelectedTabsLayoutAndJoinsItIntoTheCommand() throws Exception {
		String zip = App.zip(new File(dir.getRoot(), "p.zip"), "main.json", TABS, "tabs.json", "{\"指令\":[{\"标题\":\"X\",\"布局\":[\"x\"]}]}");
		FloatingWindowService service = App.open(zip, "main.json", 0);
		FilePager page = service.adapter.filePager;
		// Index 0 holds the "git" item, so the first tab bar is at index 1.
		View bar = page.layouts.get(1);
		assertEquals("树状列表", bar.getTag());
		assertEquals("[T1, T2]", tabs(bar).toString());
		assertEquals("[X]", tabs(page.layouts.get(2)).toString());
		assertEquals("git c-d x", page.getCa());

		tab(bar, "T1").performClick();
		App.idle(500);
		assertEquals("git (a,b) x", page.getCa());

		// Long-pressing the selected tab leaves that bar adding nothing to the command.
		tab(bar, "T1").performLongClick();
		App.idle(500);
		assertEquals("git x", page.getCa());
	}

	@Test
	public void tickReadsATabBarThatWasNeverScrolledIntoView() throws Exception {
		StringBuilder main = new StringBuilder("{\"指令\":[{\"标题\":\"L\",\"布局\":[");
		// Forty plain items push the bar to position 40, beyond the first screen.
		for (int i = 0; i < 40; i++) main.append("\"p").append(i).append("\",");
		main.append("{\"类型\":\"树状列表\",\"默认选中\":1,\"列表内容\":[{\"标题\":\"T\",\"分隔符\":\",\",\"前缀\":\"(\",\"后缀\":\")\","
			+ "\"布局\":[\"a\",{\"类型\":\"输入框\",\"id\":1,\"必填\":true}]}]}]}]}");
		FloatingWindowService service = App.open(App.zip(new File(dir.getRoot(), "p.zip"), "main.json", main), "main.json", 0);
		FilePager page = service.adapter.filePager;
		assertNull(page.recyclerView.getLayoutManager().findViewByPosition(40));
		service.Tick.performClick();
		// The required input is empty, so Tick reports item 41, the 1-based number of position 40.
		assertEquals("第41项 CA命令null|", App.texts(App.newest()));
		ViewAdapter tab = (ViewAdapter) App.find(page.layouts.get(40), RecyclerView.class).get(0).getAdapter();
		((EditText) tab.ViewList.get(1)).setText("b");
		service.Tick.performClick();
		// With no separator on the command, p39 and "(a,b)" are joined directly.
		assertTrue(App.clip().endsWith("p39(a,b)"));
	}
}
