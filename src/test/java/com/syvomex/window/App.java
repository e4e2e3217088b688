package com.syvomex.window;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvomex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Test helper: writes a command package, starts the service on it, reads the overlay windows. */
public class App {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static ClipboardManager clipboard() {
		return (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/** The text on the clipboard. */
	public static String clip() {
		return clipboard().getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** A zip at file with entries given as name, content, name, content, … */
	public static String zip(File file, Object... entries) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				Object content = entries[i + 1];
				out.write(content instanceof byte[] ? (byte[]) content : content.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		return file.getPath();
	}

	/** Starts the service as MainActivity would and lets its init run. */
	public static FloatingWindowService start(String path, String entry) {
		Intent intent = new Intent(context(), FloatingWindowService.class).putExtra("1", path).putExtra("2", entry);
		FloatingWindowService service = Robolectric.buildService(FloatingWindowService.class, intent).create().startCommand(0, 1).get();
		idle(300);
		return service;
	}

	/** Starts the service, opens its window and taps command card, which shows its input page. */
	public static FloatingWindowService open(String zip, String entry, int card) {
		FloatingWindowService service = start(zip, entry);
		service.Img.performClick();
		idle(500);
		if (card >= 0) {
			service.adapter.fileList.rec.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.layoutlistLinearLayout1).performClick();
			idle(500);
		}
		return service;
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A pull on the list, as the finger's release hands it to the listener. */
	public static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/** The overlay roots, oldest first. */
	public static List<View> roots() {
		WindowManager manager = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
		return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews());
	}

	/** The window added last, once the looper has attached it. */
	public static View newest() {
		idle(0);
		List<View> roots = roots();
		return roots.get(roots.size() - 1);
	}

	/** Taps the TextView under parent that shows title, and returns the window added last. */
	public static View tap(View parent, String title) {
		for (TextView view : find(parent, TextView.class)) {
			if (view.getText().toString().equals(title)) {
				view.performClick();
				return newest();
			}
		}
		throw new AssertionError(title);
	}

	/** The rows of a list window. */
	public static RecyclerView list(View window) {
		idle(100);
		for (RecyclerView view : find(window, RecyclerView.class)) if (view.getAdapter() instanceof ListAdapter) return view;
		throw new AssertionError(texts(window));
	}

	public static View listItem(View window, int position) {
		return list(window).findViewHolderForAdapterPosition(position).itemView;
	}

	/** Every view of this type under root, in drawing order. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/** The first shown TextView under root whose text is text. */
	public static TextView text(View root, String text) {
		for (TextView view : find(root, TextView.class)) {
			if (view.getText().toString().equals(text) && view.isShown()) return view;
		}
		throw new AssertionError("no \"" + text + "\" in " + texts(root));
	}

	/** The texts of the shown TextViews under root, joined by |. */
	public static String texts(View root) {
		StringBuilder all = new StringBuilder();
		for (TextView view : find(root, TextView.class)) {
			if (view.isShown() && view.getText().length() > 0) all.append(view.getText()).append('|');
		}
		return all.toString();
	}
}
