/*
 * Robolectric tests that build a zipped command package, open one card of its 指令 list on the input
 * page, and check how each layout entry becomes a row view and how the rows feed the command text.
 * Each test first calls open, which writes the package and stores the started service in a field.
 * The Tick, Menu and adapter checks that follow all read that service. Rows are read from the
 * page's layouts list, whose index matches the entry's position in the card's 布局 array.
 */
package com.syvomex.window;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvomex.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputPageTest {
	/**
	 * A fresh folder for each test, so each open writes its own p.zip.
	 */
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Three cards: card 0 uses every row type, card 1 ends with a 返回 entry, and card 2 gives id,
	 * 必填 and 内容 values of the wrong JSON type. The "#open" entry reads the part key of other.json,
	 * and the bare "named" group reads the top-level named key.
	 */
	static final String MAIN = "{\"指令\":["
		+ "{\"标题\":\"A\",\"分隔符\":\" \",\"前缀\":\"[\",\"后缀\":\"]\",\"布局\":[\"echo\","
		+ "{\"类型\":\"注释\",\"内容\":\"note\"},"
		+ "{\"类型\":\"输入框\",\"id\":7,\"提示\":\"name\",\"必填\":true},"
		+ "{\"类型\":\"输入框\",\"id\":8,\"内容\":\"fixed\",\"可编辑\":false},"
		+ "{\"类型\":\"分割线\"},"
		+ "{\"类型\":\"图片\",\"路径\":\"i.png\",\"标题\":\"pic\"},"
		+ "[\"g1\",{\"类型\":\"文本\",\"内容\":\"g2\"}],"
		+ "[\"#openother.json,part\"],"
		+ "[\"named\"]]},"
		+ "{\"标题\":\"R\",\"布局\":[\"r\",{\"类型\":\"返回\"}]},"
		+ "{\"标题\":\"T\",\"布局\":[{\"类型\":\"输入框\",\"id\":\"x\",\"必填\":\"yes\",\"内容\":5}]}],"
		+ "\"named\":[\"n1\"]}";

	FloatingWindowService service;

	private FilePager open(int card) throws Exception {
		// The app's own icon is packed as i.png, so the 图片 row has a real picture to decode.
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ic_android.png").toPath());
		// App.zip is given alternating entry names and contents, either strings or bytes.
		String zip = App.zip(new File(dir.getRoot(), "p.zip"), "main.json", MAIN, "other.json", "{\"part\":[\"o1\"]}", "i.png", png);
		service = App.open(zip, "main.json", card);
		return service.adapter.filePager;
	}

	@Test
	public void aCardsLayoutBecomesRowsThatJoinIntoTheCommand() throws Exception {
		FilePager page = open(0);
		List<View> rows = page.layouts;
		// All nine 布局 entries yield a row, including the comment, divider and picture, which then
		// add nothing to the command.
		assertEquals(9, rows.size());
		assertEquals("echo", ((TextView) rows.get(0)).getText().toString());
		assertEquals("注释", rows.get(1).getTag());
		EditText name = (EditText) rows.get(2);
		assertEquals(7, name.getId());
		assertEquals("name", name.getHint().toString());
		assertEquals("必填", name.getTag());
		assertFalse(rows.get(3).isEnabled());
		assertEquals("分割线", rows.get(4).getTag());
		assertEquals("图片", rows.get(5).getTag());
		assertNotNull(((ImageView) ((LinearLayout) rows.get(5)).getChildAt(0)).getDrawable());
		// A nested array joins its parts with no separator, so "g1" and the 文本 "g2" give "g1g2".
		assertEquals("g1g2", page.adapter.getCa(rows.get(6)));
		assertEquals("o1", page.adapter.getCa(rows.get(7)));
		assertEquals("n1", page.adapter.getCa(rows.get(8)));

		name.setText("x");
		service.Tick.performClick();
		// The result is the prefix "[", then the non-empty rows joined by the card's space
		// separator, then "]". The comment, divider and picture are skipped, giving "[echo x fixed
		// g1g2 o1 n1]".
		assertEquals("[echo x fixed g1g2 o1 n1]", App.clip());
	}

	@Test
	public void aRowBoundAgainShowsOnlyItsOwnView() throws Exception {
		FilePager page = open(0);
		int windows = App.roots().size();
		// Deleting row 0 rebinds position 0 to the next row; its container must then hold just
		// that row's view and not the old one as well.
		page.adapter.deleteItem(0);
		// The idle lets the RecyclerView rebind before its holders are read.
		App.idle(100);
		LinearLayout first = page.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewitemLinearLayout1);
		assertEquals(1, first.getChildCount());
		assertSame(page.layouts.get(0), first.getChildAt(0));
		// The delete adds no toast or other window.
		assertEquals(windows, App.roots().size());
	}

	@Test
	public void anEmptyRequiredFieldShakesTurnsRedAndNamesItsRow() throws Exception {
		FilePager page = open(0);
		// The required name field at index 2 is still empty, so the toast names it as the third
		// item and nothing reaches the clipboard.
		service.Tick.performClick();
		assertEquals("第3项 CA命令null|", App.texts(App.newest()));
		LinearLayout row = (LinearLayout) page.recyclerView.getLayoutManager().findViewByPosition(2);
		assertEquals(R.drawable.dotted_line_red, shadowOf(row.getBackground()).getCreatedFromResId());
		assertNull(App.clipboard().getPrimaryClip());
	}

	@Test
	public void aLongPressOnTickAddsTheCommandToTheNotebook() throws Exception {
		FilePager page = open(0);
		((EditText) page.layouts.get(2)).setText("y");
		service.Tick.performLongClick();
		// The notebook list holds one entry that is itself the bracketed command, hence the double
		// brackets from the list's toString.
		assertEquals("[[echo y fixed g1g2 o1 n1]]", service.adapter.jotter.list.toString());
	}

	@Test
	public void menuOpensTheCommandInAFloatingWindowWhoseTickCopiesIt() throws Exception {
		open(0);
		int windows = App.roots().size();
		service.Menu.performClick();
		List<View> roots = App.roots();
		View window = roots.get(windows);
		// Menu adds a window and then its title bubble, so both sit right after the roots that
		// already existed; the bubble is tapped to show the window.
		assertEquals("A", ((TextView) roots.get(windows + 1)).getText().toString());
		roots.get(windows + 1).performClick();
		App.idle(500);
		assertTrue(window.isShown());
		assertTrue(App.texts(window).startsWith("A|echo|note|"));
		App.find(window, EditText.class).get(0).setText("z");
		window.findViewById(R.id.floatingwindowlayoutImageButton5).performClick();
		// Copied from the floating window, the command comes without the card's "[" and "]".
		assertEquals("echo z fixed g1g2 o1 n1", App.clip());
	}

	@Test
	public void aReturnLayoutGoesBackToTheList() throws Exception {
		open(1);
		// Pager item 1 is the command list, so the 返回 entry sends the page back there, and it adds
		// nothing beyond "r" to the command.
		assertEquals(1, ((ViewPager) service.contentLayout.getChildAt(0)).getCurrentItem());
		assertEquals("r", service.adapter.filePager.getCa());
	}

	@Test
	public void aKeyOfAnotherTypeIsNamedAndItsDefaultUsed() throws Exception {
		FilePager page = open(2);
		EditText field = (EditText) page.layouts.get(0);
		// Each wrongly typed key falls back to a default: id 0, no 必填 tag and empty text. One
		// toast per key is shown, in the order id, 内容, 必填.
		assertEquals(0, field.getId());
		assertNull(field.getTag());
		assertEquals("", field.getText().toString());
		String toasts = "";
		// Toasts may sit in separate root windows, so the text of every root is gathered.
		for (View root : App.roots()) toasts += App.texts(root);
		assertTrue(toasts, toasts.contains("参数 id 类型错误，已使用默认值|参数 内容 类型错误，已使用默认值|参数 必填 类型错误，已使用默认值|"));
	}

	@Test
	public void aLongPressOnAFieldEditsItInALargeWindow() throws Exception {
		FilePager page = open(0);
		EditText name = (EditText) page.layouts.get(2);
		name.setText("old");
		name.performLongClick();
		// The editor is second to last among the roots, just below its bubble.
		View editor = App.roots().get(App.roots().size() - 2);
		assertEquals("编辑", ((TextView) editor.findViewById(R.id.floatingwindowlayoutTextView1)).getText().toString());
		EditText big = App.find(editor, EditText.class).get(0);
		assertEquals("old", big.getText().toString());
		big.setText("new");
		editor.findViewById(R.id.floatingwindowlayoutImageButton3).performClick();
		App.idle(500);
		// ImageButton3 closes the editor without writing back; ImageButton5, used below, copies
		// the editor's text into the field.
		assertEquals("old", name.getText().toString());
		assertFalse(App.roots().contains(editor));

		name.performLongClick();
		editor = App.roots().get(App.roots().size() - 2);
		App.find(editor, EditText.class).get(0).setText("new");
		editor.findViewById(R.id.floatingwindowlayoutImageButton5).performClick();
		assertEquals("new", name.getText().toString());
		App.idle(500);
		assertFalse(App.roots().contains(editor));
	}

	@Test
	public void aTapOnAPictureShowsItInAPreviewThatMinimizesAndRestores() throws Exception {
		FilePager page = open(0);
		// The 图片 row is a LinearLayout whose first child shows the picture.
		ImageView image = (ImageView) ((LinearLayout) page.layouts.get(5)).getChildAt(0);
		image.performClick();
		List<View> roots = App.roots();
		View preview = roots.get(roots.size() - 2);
		View bubble = roots.get(roots.size() - 1);
		assertEquals("pic", ((TextView) preview.findViewById(R.id.floatingwindowlayoutTextView1)).getText().toString());
		ImageView shown = App.find(preview, ImageView.class).stream().filter(v -> !(v instanceof android.widget.ImageButton)).findFirst().get();
		// The preview reuses the row's drawable object instead of decoding the file again.
		assertSame(image.getDrawable(), shown.getDrawable());
		// ImageButton1 minimizes the preview to its bubble, which shows the picture's 标题; tapping
		// the bubble restores the preview.
		preview.findViewById(R.id.floatingwindowlayoutImageButton1).performClick();
		App.idle(500);
		assertFalse(preview.isShown());
		assertEquals("pic", ((TextView) bubble).getText().toString());
		bubble.performClick();
		App.idle(500);
		assertTrue(preview.isShown());
		assertFalse(bubble.isShown());
		preview.findViewById(R.id.floatingwindowlayoutImageButton3).performClick();
		App.idle(500);
		// ImageButton3 closes the preview and removes its bubble with it.
		assertFalse(App.roots().contains(preview));
		assertFalse(App.roots().contains(bubble));
	}
}
