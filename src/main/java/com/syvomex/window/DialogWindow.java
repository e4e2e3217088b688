/*
 * Shows a full-screen overlay dialog. init inflates the dialogwindow layout, passes it to the
 * given Window's create under a fresh uuid, dims the backdrop and wires the cancel button to
 * close. Callers then fill the public title, the buttons and the ll1 container. close plays a
 * zoom-out and removes the window by its uuid 300 ms later.
 */
package com.syvomex.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvomex.R;
import com.syvomex.createview.CreateView;

public class DialogWindow {
	private View floatingView;
	private WindowManager windowManager;
	WindowManager.LayoutParams params;
	private int maxHeight;
	private int maxWidth;
	private int minHeight;
	private int minWidth;
	public TextView title;
	public Button bt2;
	public Button bt1;
	public Button bt3;
	String uuid;
	Window window;
	Context c;
	public LinearLayout ll1;
	public LinearLayout bg;

	/**
	 * Works like the title-only constructor, then adds one TextView holding data to ll1; init must
	 * run first because it assigns ll1.
	 */
	public DialogWindow(Window w, Context c, String title, String data) {
		this.c = c;
		this.window = w;
		init(title);

		TextView tv = new TextView(this.c);
		ll1.addView(tv);
		tv.setText(data);

	}

	public DialogWindow(Window w, Context c, String title) {
		this.c = c;
		this.window = w;
		init(title);

	}

	public void init(String titleText) {
		floatingView = LayoutInflater.from(c).inflate(R.layout.dialogwindow, null);
		// TYPE_APPLICATION_OVERLAY needs API 26 or later and the overlay permission; with flags 0
		// the window is focusable and takes touches.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0,
				PixelFormat.TRANSLUCENT);
		uuid = new windowSet().generateUUID();
		// The uuid passed here is the key that close later uses to remove this window.
		windowManager = window.create(floatingView, params, new String[] { "true", uuid });
		// Semi-transparent black behind the dialog card.
		floatingView.setBackgroundColor(Color.parseColor("#50000000"));
		params.x = 0;
		params.y = 0;
		windowManager.updateViewLayout(floatingView, params);

		title = this.floatingView.findViewById(R.id.dialogwindowTextView1);
		bt1 = this.floatingView.findViewById(R.id.dialogwindowButton1);
		bt2 = this.floatingView.findViewById(R.id.dialogwindowButton2);
		bt3 = this.floatingView.findViewById(R.id.dialogwindowButton3);
		ll1 = this.floatingView.findViewById(R.id.dialogwindowLinearLayout1);
		bg = this.floatingView.findViewById(R.id.dialogwindowLinearLayout2);
		bg.setBackgroundResource(R.drawable.bg1);

		new CreateView().setLayoutParams(c, bg, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, new int[] { 40, 0, 40, 0 });

		title.setText(titleText);
		 title.setTextSize(16);

		// Only bt2 gets text and a listener here; bt1 and bt3 are left for the caller.
		bt2.setText("取消");
		bt2.setOnClickListener(new CloseClickListener());

	}
	/**
	 * The 300 ms delay keeps the view attached while the zoom animation plays.
	 */
	public void close(){
		new windowSet().ZoomAnimator(floatingView, 1f, 0f);
		new Handler(Looper.getMainLooper())
		.postDelayed(new DelayedWindowRemover(), 300);
	}
	class CloseClickListener implements Button.OnClickListener {

		@Override
		public void onClick(View v) {
			close();
		}
	}
	class DelayedWindowRemover implements Runnable {


		@Override
		public void run() {
			// Skips removal when no Window was supplied.
			if (window != null) {
				window.remove(uuid);
			}
		}
	}

}
