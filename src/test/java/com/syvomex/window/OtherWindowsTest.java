/*
 * Robolectric tests for the windows that buttons and cards open beside the main window. These are
 * a 文件 picker that shows another command file and returns its command, a sub window with its own
 * list, input page and notebook, a web window, and the stacking of several windows. Card W of MAIN
 * holds one group with a field and five buttons, and card S names tools.json as its 指令文件.
 * tools.json has one command, HTTP, which joins "port" with field 9; that field's 列表 button reads
 * ports.json. row opens card W and returns that group, and pages reads a window's pager adapter.
 */
package com.syvomex.window;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvomex.R;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherWindowsTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Each button is found by its 标题 through App.tap.
	 */
	static final String MAIN = "{\"指令\":[{\"标题\":\"W\",\"布局\":[[{\"类型\":\"输入框\",\"id\":1},"
		+ "{\"类型\":\"按钮\",\"标题\":\"file\",\"功能\":\"文件\",\"路径\":\"tools.json\",\"方式\":\"设置\",\"id\":1},"
		+ "{\"类型\":\"按钮\",\"标题\":\"web\",\"功能\":\"网页\",\"网址\":\"https://example.com/a\"},"
		+ "{\"类型\":\"按钮\",\"标题\":\"sub1\",\"方式\":\"新窗口\",\"内容\":\"tools.json\"},"
		+ "{\"类型\":\"按钮\",\"标题\":\"sub2\",\"方式\":\"新窗口\",\"内容\":\"tools.json\"},"
		+ "{\"类型\":\"按钮\",\"标题\":\"key\",\"功能\":\"键值\",\"键\":\"keys\",\"id\":1}]]},"
		+ "{\"标题\":\"S\",\"指令文件\":\"tools.json\",\"布局\":[\"s\"]}],\"keys\":[\"k\"]}";
	/**
	 * HTTP joins its rows with a space: "port" and field 9, which starts as "80", so its command
	 * is "port 80".
	 */
	static final String TOOLS = "{\"指令\":[{\"标题\":\"HTTP\",\"分隔符\":\" \",\"布局\":[\"port\",[{\"类型\":\"输入框\",\"id\":9,\"内容\":\"80\"},"
		+ "{\"类型\":\"按钮\",\"标题\":\"ports\",\"功能\":\"列表\",\"数据\":\"ports.json\",\"id\":[9],\"方式\":\"设置\"}]]}]}";

	FloatingWindowService service;

	private View row(int card) throws Exception {
		// ports.json has one row, https, whose value 443 goes into field 9.
		String zip = App.zip(new File(dir.getRoot(), "p.zip"), "main.json", MAIN, "tools.json", TOOLS, "ports.json", "[{\"标题\":\"https\",\"内容\":[\"443\"]}]");
		service = App.open(zip, "main.json", card);
		return service.adapter.filePager.layouts.get(0);
	}

	private FilePagerAdapter pages(View window) {
		// A picker or sub window holds its own ViewPager, with an adapter separate from the
		// service's.
		return (FilePagerAdapter) ((ViewPager) window.findViewById(R.id.viewPager)).getAdapter();
	}

	@Test
	public void aFileWindowPicksACommandOfAnotherEntryAndHandsItBack() throws Exception {
		View row = row(0);
		View window = App.tap(row, "file");
		assertEquals("选择", ((TextView) window.findViewById(R.id.floatingwindowlayoutTextView1)).getText().toString());
		App.idle(500);
		FilePagerAdapter pages = pages(window);
		// The picker has a notebook page of its own.
		assertNotNull(pages.jotter);
		pages.fileList.rec.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutlistLinearLayout1).performClick();
		App.idle(500);
		// Tapping HTTP moves the picker to its input page, item 2.
		assertEquals(2, ((ViewPager) window.findViewById(R.id.viewPager)).getCurrentItem());
		App.listItem(App.tap(pages.filePager.layouts.get(1), "ports"), 0).performClick();
		App.idle(500);
		window.findViewById(R.id.floatingwindowlayoutImageButton5).performClick();
		// With 方式 设置, the picked command "port 443" replaces field 1 of the main row, and the
		// picker then closes.
		assertEquals("port 443", App.find(row, EditText.class).get(0).getText().toString());
		App.idle(500);
		assertFalse(App.roots().contains(window));
	}

	@Test
	public void aSubWindowRunsItsOwnListInputPageAndNotebook() throws Exception {
		// Opened with card -1, so that card S can be tapped from the list.
		service = App.open(App.zip(new File(dir.getRoot(), "p.zip"), "main.json", MAIN, "tools.json", TOOLS, "ports.json", "[{\"标题\":\"https\",\"内容\":[\"443\"]}]"), "main.json", -1);
		service.adapter.fileList.rec.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutlistLinearLayout1).performClick();
		List<View> roots = App.roots();
		// The sub window and its bubble are the two newest roots; once the window is shown, the
		// bubble is hidden and carries the card's title.
		View window = roots.get(roots.size() - 2);
		View bubble = roots.get(roots.size() - 1);
		App.idle(500);
		assertTrue(window.isShown());
		assertFalse(bubble.isShown());
		assertEquals("S", ((TextView) bubble).getText().toString());
		FilePagerAdapter pages = pages(window);
		pages.fileList.rec.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutlistLinearLayout1).performClick();
		App.idle(500);
		View tick = window.findViewById(R.id.floatingwindowlayoutImageButton5);
		tick.performClick();
		// The tick copies the sub window's command; a long press adds it to the sub window's own
		// notebook.
		assertEquals("port 80", App.clip());
		tick.performLongClick();
		assertEquals("[port 80]", pages.jotter.list.toString());
		App.listItem(App.tap(pages.filePager.layouts.get(1), "ports"), 0).performClick();
		App.idle(500);
		tick.performClick();
		assertEquals("port 443", App.clip());

		// Menu opens the command in a FloatingWindow, whose lists fill its own fields
		int windows = App.roots().size();
		// ImageButton0 opens the command in a FloatingWindow, whose bubble shows HTTP.
		window.findViewById(R.id.floatingwindowlayoutImageButton0).performClick();
		View floating = App.roots().get(windows);
		TextView floatingBubble = (TextView) App.roots().get(windows + 1);
		assertEquals("HTTP", floatingBubble.getText().toString());
		floatingBubble.performClick();
		App.idle(500);
		floating.findViewById(R.id.floatingwindowlayoutImageButton5).performClick();
		// The floating window copies "port 80" even though the sub window's field now holds 443,
		// because its fields are its own; its own list then sets 443 there.
		assertEquals("port 80", App.clip());
		App.listItem(App.tap(floating, "ports"), 0).performClick();
		App.idle(500);
		floating.findViewById(R.id.floatingwindowlayoutImageButton5).performClick();
		assertEquals("port 443", App.clip());

		// ImageButton1 minimizes the sub window back to its bubble.
		window.findViewById(R.id.floatingwindowlayoutImageButton1).performClick();
		App.idle(500);
		assertFalse(window.isShown());
		assertTrue(bubble.isShown());
	}

	@Test
	public void aWebWindowFollowsItsWebView() throws Exception {
		View row = row(0);
		App.tap(row, "web");
		List<View> roots = App.roots();
		View window = roots.get(roots.size() - 2);
		TextView bubble = (TextView) roots.get(roots.size() - 1);
		// Until a page loads, the bubble reads 加载中.
		assertEquals("加载中", bubble.getText().toString());
		bubble.performClick();
		App.idle(500);
		WebView web = App.find(window, WebView.class).get(0);
		assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());

		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		// Progress updates drive the bar, and ImageButton7 is shown from the start.
		assertEquals(40, App.find(window, ProgressBar.class).get(0).getProgress());
		ImageView left = window.findViewById(R.id.floatingwindowlayoutImageButton7);
		assertTrue(left.isShown());
		shadowOf(web).setCanGoBack(true);
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.com/b");
		// Once a page finishes, the bar hides, and because the WebView can go back, ImageButton7
		// is tinted; pressing it goes back once, and ImageButton0 reloads.
		assertEquals(View.GONE, App.find(window, ProgressBar.class).get(0).getVisibility());
		assertNotNull(left.getColorFilter());
		left.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		window.findViewById(R.id.floatingwindowlayoutImageButton0).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// A market: link is not loaded; instead it is offered as a view in LinearLayout2, and
		// tapping that view starts an activity for the address.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
		LinearLayout slot = window.findViewById(R.id.floatingwindowlayoutLinearLayout2);
		slot.getChildAt(0).performClick();
		assertEquals("market://details?id=x", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		window.findViewById(R.id.floatingwindowlayoutImageButton5).performClick();
		Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		// ImageButton5 opens the configured address, not the last finished page, in an outside
		// viewer.
		assertEquals("https://example.com/a", outside.getDataString());

		window.findViewById(R.id.floatingwindowlayoutImageButton3).performClick();
		App.idle(500);
		assertFalse(App.roots().contains(window));
		// Closing the window also destroys its WebView.
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void theNewestWindowStandsOutBubblesStepDownAndClosingRemovesThem() throws Exception {
		View row = row(0);
		View main = service.Tick.getRootView();
		View key = App.tap(row, "key");
		// The newest window takes background bg1 and the main window drops to bg2; closing the
		// newest window gives bg1 back to the main one.
		assertEquals(R.drawable.bg2, shadowOf(main.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg1, shadowOf(key.getBackground()).getCreatedFromResId());
		// The main bubble keeps circle1 throughout.
		assertEquals(R.drawable.circle1, shadowOf(service.Img.getBackground()).getCreatedFromResId());
		key.findViewById(R.id.floatingwindowlayoutImageButton3).performClick();
		App.idle(500);
		assertFalse(App.roots().contains(key));
		assertEquals(R.drawable.bg1, shadowOf(main.getBackground()).getCreatedFromResId());

		View first = App.tap(row, "sub1");
		View second = App.tap(row, "sub2");
		// Each new sub window opens 70 pixels lower than the one before it.
		int step = ((WindowManager.LayoutParams) second.getLayoutParams()).y - ((WindowManager.LayoutParams) first.getLayoutParams()).y;
		assertEquals(70, step);
		List<View> roots = App.roots();
		View window = roots.get(roots.size() - 2);
		// Only the second window is closed; the first stays.
		window.findViewById(R.id.floatingwindowlayoutImageButton3).performClick();
		App.idle(500);
		assertFalse(App.roots().contains(window));
		assertFalse(App.roots().contains(second));
		assertTrue(App.roots().contains(first));

		service.onDestroy();
		// onDestroy removes all remaining windows and bubbles.
		assertTrue(App.roots().isEmpty());
	}
}
