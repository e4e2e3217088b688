/*
 * Gates the launch on every resume: until the "用户协议" preference is true it opens User, until
 * overlay drawing is allowed it opens the system permission screen, and only then starts
 * FloatingWindowService with a package path and entry and finishes. Each gate returns early, so
 * coming back from either screen re-runs all checks in order.
 */
package com.syvomex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.syvomex.window.FloatingWindowService;

import java.io.File;

/**
 * 启动页: 用户协议, 悬浮窗权限, 然后带着命令包启动悬浮窗服务
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onResume() {
		super.onResume();
		if (!getSharedPreferences("set", Context.MODE_PRIVATE).getBoolean("用户协议", false)) {
			startActivity(new Intent(this, User.class));
			return;
		}
		if (!Settings.canDrawOverlays(this)) {
			startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
			return;
		}
		// A shortcut or am start -e 1 … -e 2 … picks the package; otherwise the bundled one
		String path = getIntent().getStringExtra("1");
		String entry = getIntent().getStringExtra("2");
		// Only when both extras are absent is the bundled package used; if just one is given, the
		// other is passed to the service as null.
		if (path == null && entry == null) {
			File zip = new File(Environment.getExternalStorageDirectory(), "命令助手/main.zip");
			if (!zip.exists()) {
				// The asset is copied out only when main.zip is missing, so an existing file at
				// that path is never overwritten.
				zip.getParentFile().mkdirs();
				Zip.copyAssetFile(this, "main.zip", zip.getPath());
			}
			path = zip.getPath();
			entry = "main.json";
		}
		startForegroundService(new Intent(this, FloatingWindowService.class).putExtra("1", path).putExtra("2", entry));
		finish();
	}
}
