/*
 * Robolectric tests for the service's main floating window and two of its pager pages, the command
 * list and the notebook. A test either starts the service with App.start, which leaves the main
 * window hidden behind its bubble, or opens it through show with card -1 and works from the list.
 * Packages come from zip, which adds sub.json, the command file that a card of COMMANDS names as
 * its 指令文件. In these tests pager item 0 is the notebook, item 1 the list and item 2 the input
 * page.
 */
package com.syvomex.window;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syvomex.R;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * 甲 has a comment, two tags and red title and icon colours; 乙 has an invalid colour, a hint,
	 * text to copy and a sub command file.
	 */
	static final String COMMANDS = "{\"指令\":["
		+ "{\"标题\":\"甲\",\"内容\":\"alpha\",\"注释\":\"first\",\"标签\":[\"t1\",\"t2\"],\"标题颜色\":\"#FF0000\",\"左图标颜色\":\"#FF0000\",\"布局\":[\"a\"]},"
		+ "{\"标题\":\"乙\",\"标题颜色\":\"bad\",\"内容\":\"beta\",\"提示\":\"hint!\",\"复制\":\"copied\",\"指令文件\":\"sub.json\",\"布局\":[\"b\"]}]}";
	static final String SUB = "{\"指令\":[{\"标题\":\"子\",\"布局\":[\"s\"]}]}";

	FloatingWindowService service;

	/**
	 * Stores the opened service in the field, so helpers such as card read from it.
	 */
	private FloatingWindowService show(String zip, String entry) {
		return service = App.open(zip, entry, -1);
	}

	private String zip(String main) throws Exception {
		return App.zip(new File(dir.getRoot(), "p.zip"), "main.json", main, "sub.json", SUB);
	}

	private View card(int position) {
		// The card view at a list position; the holder exists only after the RecyclerView has laid
		// it out.
		return service.adapter.fileList.rec.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutlistLinearLayout1);
	}

	private void touch(View view, int action, float x, float y) {
		// Builds one event with no meta state, with both its down time and event time set to now.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	@Config(qualifiers = "w800dp-h1200dp")
	public void theMainWindowOpensMinimizesResizesAndGoesFullScreen() throws Exception {
		// Until its bubble Img is tapped, the main window stays hidden.
		service = App.start(zip(COMMANDS), "main.json");
		View main = service.Tick.getRootView();
		assertEquals(View.GONE, main.getVisibility());
		assertTrue(service.Img.isShown());
		service.Img.performClick();
		App.idle(300);
		assertTrue(main.isShown());
		assertFalse(service.Img.isShown());
		assertEquals("主窗口", service.Title.getText().toString());

		WindowManager.LayoutParams params = (WindowManager.LayoutParams) main.getLayoutParams();
		// On an 800dp-wide screen, the window opens 700 wide.
		assertEquals(700, params.width);
		// Dragging the handle from (100,100) to (60,50) resizes the window by the movement: the
		// width becomes 700 - 40 = 660, and the height ends at 950 after the 50-pixel upward move.
		// Both sizes are stored under 窗口宽度 and 窗口高度.
		touch(service.Drag, MotionEvent.ACTION_DOWN, 100, 100);
		touch(service.Drag, MotionEvent.ACTION_MOVE, 60, 50);
		touch(service.Drag, MotionEvent.ACTION_UP, 60, 50);
		assertEquals(660, params.width);
		assertEquals(950, params.height);
		assertEquals(660, service.sp.getInt("窗口宽度", 0));
		assertEquals(950, service.sp.getInt("窗口高度", 0));

		// Full switches the window to full width and hides the handle; a second press restores the
		// stored 660 and shows the handle again.
		service.Full.performClick();
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
		assertEquals(View.GONE, service.Drag.getVisibility());
		service.Full.performClick();
		assertEquals(660, params.width);
		assertEquals(View.VISIBLE, service.Drag.getVisibility());

		service.Minimize.performClick();
		App.idle(300);
		assertEquals(View.GONE, main.getVisibility());
		assertTrue(service.Img.isShown());
	}

	@Test
	public void closeOnlyHintsUntilALongPressStopsTheService() throws Exception {
		show(zip(COMMANDS), "main.json");
		int windows = App.roots().size();
		service.Close.performClick();
		App.idle(0);
		// The first tap only shows a hint toast, adding one root, and the service keeps running.
		assertEquals("长按注销 Service", App.texts(App.newest()).replace("|", ""));
		assertEquals(windows + 1, App.roots().size());
		assertFalse(shadowOf(service).isStoppedBySelf());
		service.Close.performLongClick();
		App.idle(300);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void withoutExtrasTheServiceShowsANoticeAndStops() {
		service = App.start(null, null);
		// Started with no package or entry, the service shows an error notice and stops itself
		// after about 3 seconds: it is still running at 2000 ms and stopped by 3500 ms.
		assertTrue(App.roots().stream().anyMatch(root -> App.texts(root).equals("服务出现错误3秒后关闭|")));
		App.idle(2000);
		assertFalse(shadowOf(service).isStoppedBySelf());
		App.idle(1500);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theServiceRunsInTheForegroundWithAMinuteAlarm() throws Exception {
		service = App.start(zip(COMMANDS), "main.json");
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("命令助手", notification.extras.getString(Notification.EXTRA_TITLE));
		AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		// The repeating alarm fires every 60 * 1000 ms, one minute; onDestroy cancels it and
		// removes every window.
		assertEquals(60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().interval);
		service.onDestroy();
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertTrue(App.roots().isEmpty());
	}

	@Test
	public void theCommandListShowsCardsAndFiltersThem() throws Exception {
		show(zip(COMMANDS), "main.json");
		FileList list = service.adapter.fileList;
		View first = card(0);
		TextView title = first.findViewById(R.id.layoutlistTextView1);
		assertEquals("甲", title.getText().toString());
		// A valid 标题颜色 tints the title, while 乙's "bad" colour falls back to black.
		assertEquals(Color.RED, title.getCurrentTextColor());
		assertEquals("alpha", ((TextView) first.findViewById(R.id.layoutlistTextView2)).getText().toString());
		assertEquals("first", ((TextView) first.findViewById(R.id.layoutlistTextView3)).getText().toString());
		assertEquals(View.GONE, card(1).findViewById(R.id.layoutlistTextView3).getVisibility());
		assertEquals(Color.BLACK, ((TextView) card(1).findViewById(R.id.layoutlistTextView1)).getCurrentTextColor());
		assertEquals(2, ((RecyclerView) first.findViewById(R.id.layoutlistTagRecyclerView1)).getAdapter().getItemCount());
		// The hint counts the loaded commands.
		assertEquals("数据量：2", list.searchEdittext.getHint().toString());

		// 甲's 左图标颜色 sets a colour filter on its left icon.
		assertNotNull(((ImageView) first.findViewById(R.id.layoutlistImageView1)).getColorFilter());
		list.searchEdittext.setText("beta");
		// The search matches 内容, so "beta" keeps only 乙.
		assertEquals(1, list.list.size());
		assertEquals("乙", list.list.get(0).getTitle());
		App.idle(100);
		// the card that 乙 now holds drops 甲's tint
		assertNull(((ImageView) card(0).findViewById(R.id.layoutlistImageView1)).getColorFilter());
		// The clear icon shows while text is entered, and tapping it resets the list to both
		// commands.
		assertEquals(View.VISIBLE, list.clearImageview.getVisibility());
		list.clearImageview.performClick();
		assertEquals(2, list.list.size());
		// The idle lets the list rebind before card 0 is read again.
		App.idle(100);
		first = card(0);

		first.performLongClick();
		// The star key joins 收藏, the package file name and the title; the card's second icon then
		// shows a star.
		assertTrue(service.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("收藏p.zip甲", false));
		assertNotNull(((ImageView) first.findViewById(R.id.layoutlistImageView2)).getDrawable());
		list.collection.performClick();
		// The collection button filters by writing 收藏 into the search box.
		assertEquals("收藏", list.searchEdittext.getText().toString());
		assertEquals(1, list.list.size());
		assertEquals("甲", list.list.get(0).getTitle());

		// the star survives a pull to refresh, which reads the package again
		App.zip(new File(dir.getRoot(), "p.zip"), "main.json", COMMANDS.replace("乙", "丙"), "sub.json", SUB);
		// The search is cleared before the pull, so both commands are listed.
		list.searchEdittext.setText("");
		App.pull(list.swipeRefreshLayout);
		// The list is read from the rewritten package, so 乙 is now 丙, while 甲 keeps its 收藏 mark
		// from the stored preference.
		assertEquals("丙", list.list.get(1).getTitle());
		assertEquals("收藏", list.list.get(0).getCollection());
	}

	@Test
	public void aBadOrMissingEntryShowsItsErrorRow() throws Exception {
		String zip = App.zip(new File(dir.getRoot(), "p.zip"), "bad.json", "{bad", "none.json", "{\"x\":1}", "empty.json", "{\"指令\":[]}");
		// An entry absent from the zip gives a row naming the file and shows the empty text.
		show(zip, "missing.json");
		assertTrue(App.texts(service.adapter.fileList.li2).contains("未发现 [missing.json] 文件"));
		assertEquals("暂无数据", service.adapter.fileList.emptyText.getText().toString());
		show(zip, "bad.json");
		// Unparseable JSON gives one row tagged 报错.
		assertEquals("报错", service.adapter.fileList.li2.getChildAt(0).getTag());
		show(zip, "none.json");
		// Valid JSON without a 指令 key gives a single notice row.
		assertEquals("指令列表不存在|", App.texts(service.adapter.fileList.li2));
		show(zip, "empty.json");
		// An empty 指令 list gives no rows, only the empty text.
		assertEquals(0, service.adapter.fileList.li2.getChildCount());
		assertTrue(service.adapter.fileList.emptyText.isShown());
	}

	@Test
	public void aTapOnACardHintsCopiesOpensItsFileAndShowsItsInputPage() throws Exception {
		show(zip(COMMANDS), "main.json");
		int windows = App.roots().size();
		// Card 1 adds four roots in order: the 提示 toast, the copy toast, the sub window built from
		// sub.json, and its bubble titled 乙.
		card(1).performClick();
		List<View> roots = App.roots();
		assertEquals("hint!|", App.texts(roots.get(windows)));
		assertEquals("copied", App.clip());
		assertTrue(App.texts(roots.get(windows + 1)).contains("已复制"));
		assertTrue(App.texts(roots.get(windows + 2)).startsWith("子窗口|"));
		assertEquals("乙", ((TextView) roots.get(windows + 3)).getText().toString());
		App.idle(500);
		ViewPager pager = (ViewPager) service.contentLayout.getChildAt(0);
		// The pager then moves to the input page, item 2, whose command is 乙's layout "b".
		assertEquals(2, pager.getCurrentItem());
		assertEquals("b", service.adapter.filePager.getCa());
	}

	@Test
	public void theNotebookTakesNotesCopiesAndDeletesThem() throws Exception {
		String zip = zip(COMMANDS);
		show(zip, "main.json");
		((ViewPager) service.contentLayout.getChildAt(0)).setCurrentItem(0);
		App.idle(500);
		// On the notebook page, the tick opens the create dialog instead of copying a command.
		service.Tick.performClick();
		View dialog = App.newest();
		assertTrue(App.texts(dialog).startsWith("创建记事本|"));
		App.text(dialog, "确认").performClick();
		App.idle(500);
		// Confirming with empty text keeps the same dialog open.
		assertSame(dialog, App.newest());
		App.find(dialog, EditText.class).get(0).setText("note 1");
		App.text(dialog, "确认").performClick();
		App.idle(500);
		assertFalse(App.roots().contains(dialog));
		Jotter jotter = service.adapter.jotter;
		assertEquals("[note 1]", jotter.list.toString());

		View note = jotter.recycler.findViewHolderForAdapterPosition(0).itemView;
		note.performClick();
		// Tapping a note copies its text.
		assertEquals("note 1", App.clip());

		// Notes outlive the service: after onDestroy and a new show, the list still holds the
		// note.
		service.onDestroy();
		show(zip, "main.json");
		jotter = service.adapter.jotter;
		assertEquals("[note 1]", jotter.list.toString());
		App.idle(500);
		jotter.recycler.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		// A long press deletes the note, and the page then shows its empty text.
		assertEquals("已删除|", App.texts(App.newest()));
		assertTrue(jotter.list.isEmpty());
		assertEquals("暂无记事数据", jotter.textview.getText().toString());
	}
}
