/*
 * Drives MainActivity and User under Robolectric: the launch gates in their order (agreement,
 * overlay permission, then the service with the bundled package), launch extras that replace the
 * package, the agreement button's countdown, and the double back press. next reads the last
 * activity intent the shadow recorded as started.
 */
package com.syvomex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;

import com.syvomex.window.App;
import com.syvomex.window.FloatingWindowService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startPassesTheAgreementAndOverlayGatesThenStartsTheServiceWithTheBundledPackage() throws Exception {
		// Permission is off first, so after the agreement the second gate is reached.
		ShadowSettings.setCanDrawOverlays(false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The preference is still unset, so the first resume opens User.
		assertEquals(User.class.getName(), next(controller.get()).getComponent().getClassName());

		// commit writes at once, so the next resume already reads true.
		App.context().getSharedPreferences("set", Context.MODE_PRIVATE).edit().putBoolean("用户协议", true).commit();
		// pause then resume runs onResume again, re-checking every gate.
		controller.pause().resume();
		Intent overlay = next(controller.get());
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
		assertEquals("package:com.syvomex", overlay.getDataString());

		ShadowSettings.setCanDrawOverlays(true);
		controller.pause().resume();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		File zip = new File(Environment.getExternalStorageDirectory(), "命令助手/main.zip");
		assertEquals(FloatingWindowService.class.getName(), service.getComponent().getClassName());
		assertEquals(zip.getPath(), service.getStringExtra("1"));
		assertEquals("main.json", service.getStringExtra("2"));
		// The bundled asset has been copied to external storage and holds main.json.
		assertTrue(new Zip().isFileInZip(zip.getPath(), "main.json"));
		// After starting the service the activity finishes itself.
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void theLaunchIntentsExtrasPickThePackage() {
		App.context().getSharedPreferences("set", Context.MODE_PRIVATE).edit().putBoolean("用户协议", true).commit();
		ShadowSettings.setCanDrawOverlays(true);
		// With both extras set the bundled-package branch is skipped.
		Intent launch = new Intent(App.context(), MainActivity.class).putExtra("1", "/sdcard/x.zip").putExtra("2", "x.json");
		Robolectric.buildActivity(MainActivity.class, launch).setup();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("/sdcard/x.zip", service.getStringExtra("1"));
		assertEquals("x.json", service.getStringExtra("2"));
		// The copy step did not run, so no main.zip was written.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "命令助手/main.zip").exists());
	}

	@Test
	public void agreementButtonWaitsForTheCountdownThenStoresTheFlag() {
		User user = Robolectric.buildActivity(User.class).setup().get();
		Button agree = user.findViewById(R.id.useragreementButton1);
		// The count starts at 5; after 4000 ms it shows 1 and stays disabled, after 1000 ms more
		// it is enabled with no number.
		assertEquals("已阅读并同意(5)", agree.getText().toString());
		App.idle(4000);
		assertFalse(agree.isEnabled());
		assertEquals("已阅读并同意(1)", agree.getText().toString());
		App.idle(1000);
		assertTrue(agree.isEnabled());
		assertEquals("已阅读并同意", agree.getText().toString());
		agree.performClick();
		assertTrue(App.context().getSharedPreferences("set", Context.MODE_PRIVATE).getBoolean("用户协议", false));
		// The click stores the flag and closes User.
		assertTrue(user.isFinishing());
	}

	@Test
	public void backTwiceLeavesTheAgreement() {
		User user = Robolectric.buildActivity(User.class).setup().get();
		// The first back only shows a toast and keeps the screen; the second one finishes it.
		user.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(user.isFinishing());
		user.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(user.isFinishing());
	}
}
