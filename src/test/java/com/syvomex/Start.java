package com.syvomex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvomex.window.App;
import com.syvomex.window.FloatingWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start command of the README: runs the app from MainActivity as a device would and prints
 * what each overlay window shows. Not a test (surefire runs it only when named):
 * mvn -q test -Dtest=Start [-Dpackage.path=/sdcard/x.zip -Dpackage.entry=x.json]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class Start {

	/** A tag list inside a row, which the row's text already shows. */
	private boolean inList(View view) {
		for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
			if (parent instanceof RecyclerView) return true;
		}
		return false;
	}

	@Test
	public void run() {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		if (System.getProperty("package.path") != null) {
			launch.putExtra("1", System.getProperty("package.path")).putExtra("2", System.getProperty("package.entry", "main.json"));
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		// the user reads the agreement and agrees once the countdown ends
		User user = Robolectric.buildActivity(User.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		App.idle(5000);
		((Button) user.findViewById(R.id.useragreementButton1)).performClick();
		main.pause().resume();
		// the system settings screen grants the overlay permission
		System.out.println("设置: " + shadowOf(main.get()).getNextStartedActivity().getAction());
		ShadowSettings.setCanDrawOverlays(true);
		main.pause().resume();

		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		System.out.println("服务: " + sent.getStringExtra("1") + " " + sent.getStringExtra("2"));
		Robolectric.buildService(FloatingWindowService.class, sent).create().startCommand(0, 1);
		App.idle(500);
		for (View root : App.roots()) {
			if (root.getId() == R.id.imgImageButton1) root.performClick();
		}
		App.idle(1000);
		for (View root : App.roots()) {
			TextView title = root.findViewById(R.id.floatingwindowlayoutTextView1);
			if (title == null) continue;
			System.out.println("窗口: " + title.getText() + (root.isShown() ? "" : " (最小化)"));
			for (RecyclerView list : App.find(root, RecyclerView.class)) {
				if (!list.isShown() || list.getAdapter() == null || inList(list)) continue;
				for (int i = 0; i < list.getChildCount(); i++) {
					String row = App.texts(list.getChildAt(i));
					if (!row.isEmpty()) System.out.println("  " + row);
				}
			}
		}
	}
}
