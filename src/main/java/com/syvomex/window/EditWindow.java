/*
 * Shows a floating overlay editor: a main window holding an EditText seeded from the caller's
 * EditText, plus a small bubble view that replaces it while minimized. Both views are registered
 * through the passed Window and its smallWindow(), and windowSet supplies drag listeners, zoom
 * animations and a once-per-second update. The inner listeners share the fields below (fullscreen
 * flag, saved size and position, size bounds), which the callbacks and WindowUpdater also
 * overwrite. Confirming copies the text back and then runs the close path, which after a 300 ms
 * animation stops the timer and removes both views.
 */
package com.syvomex.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvomex.Interface.onData;
import com.syvomex.R;
import com.syvomex.createview.CreateView;

import java.util.Map;

public class EditWindow{
	private Context context;
	private View floatingView;
	private View floatingView2;
	private WindowManager windowManager;
	private boolean isResizing = false;
	private String uuid;
    /**
     * savedX/savedY are written both by the fullscreen toggle and by drag callbacks, and they are
     * restored when leaving fullscreen; windX/windY track the bubble's last dragged position.
     */
    private int initialX, initialY, savedX, savedY,windX,windY,savedWidth, savedHeight;
	private float initialTouchX, initialTouchY;
	private int initialWidth, initialHeight;
    private Handler mHandler;
	/**
	 * The minimums come from windowSet statics. The maximums start as the screen size and are then
	 * replaced every second by SizeCallback.
	 */
	private int minWidth, minHeight, maxWidth, maxHeight;
	/**
	 * This is passed by value to MoveWindow in the constructor, so that call sees false, the value
	 * at construction, and does not see later toggles.
	 */
	private boolean isFullScreen = false;
	private WindowManager windowManager2;
	ImageButton Minimize, Full, Close, Drag, Tick,Menu;
	TextView Title,Text;
	LinearLayout contentLayout;
	EditText editText;


	/**
	 * Reposts itself every 1000 ms on the main-looper handler, so it keeps running until
	 * CloseRunnable clears mHandler's queue.
	 */
	class WindowUpdater implements Runnable {
		@Override
		public void run() {
			// Update window position periodically
			//参数分别为 上下文 , 当前窗口视图 , 布局参数 , 是否全屏 , 屏幕宽度 , 屏幕高度 , 保存窗口宽度 , 保存窗口高度 , 回调函数 data
			//在回调函数 onData 中获取值
			new windowSet().updateWindow(context,floatingView,params,isFullScreen,maxWidth,maxHeight, savedWidth, savedHeight, new SizeCallback());
			// Rescheduling after each update, not a fixed-rate timer, means updates never overlap
			// on the main thread.
			mHandler.postDelayed(this, 1000);
		}
		class SizeCallback implements  onData{
			@Override
			public void Data(Map<String, Object> data) {
				// Each key must be present with a Boolean or Integer value; a missing key makes
				// the unboxing cast throw NullPointerException.
				boolean ui = (boolean) data.get("ui");
				maxWidth = (int) data.get("mw");
				maxHeight = (int) data.get("mh");
				savedWidth = (int) data.get("sw");
				savedHeight = (int) data.get("sh");
			}
		}
		WindowUpdater(WindowManager.LayoutParams params) {
			this.params = params;
		}
		private final WindowManager.LayoutParams params;

	}

	private void startTimer(WindowManager.LayoutParams params) {
		mHandler.postDelayed(new WindowUpdater(params), 1000);
	}

	/**
	 * The text argument is both the source of the initial content and the target that receives the
	 * edited content on confirm.
	 */
	public EditWindow(Window window, Context context, EditText text) {
		//创建浮动窗口
		this.context=context;
		this.mHandler = new Handler(Looper.getMainLooper());
		floatingView = LayoutInflater.from(context).inflate(R.layout.floating_window_layout, null);
		// FLAG_NOT_TOUCH_MODAL lets touches outside the editor reach windows behind it while the
		// editor can still take keyboard focus.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);

		// The bubble is FLAG_NOT_FOCUSABLE, so tapping it never pulls keyboard focus away from
		// other windows.
		WindowManager.LayoutParams params2 = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// The uuid registers the main window with Window.create and is the key CloseRunnable later
		// uses to remove it.
		uuid = new windowSet().generateUUID();
		windowManager = window.create(floatingView, params, new String[]{"true", uuid});
		floatingView2 = LayoutInflater.from(context).inflate(R.layout.text, null);
		new windowSet().ZoomAnimator(floatingView2, 0f, 1f);
		floatingView.setVisibility(View.VISIBLE);
		// The bubble starts GONE and only becomes visible through MinimizeRunnable.
		floatingView2.setVisibility(View.GONE);


		//处理浮动窗口
		windowManager2=window.smallWindow().create(floatingView2,params2);

		Tick = floatingView.findViewById(R.id.floatingwindowlayoutImageButton5);

		//移动窗口
		//参数分别为 是否全屏 , 窗口布局参数 , 窗口管理器 , 窗口视图 , 移动视图ID , 移动视图 , 回调函数 data
		//在回调函数 onData 中获取值
		View.OnTouchListener handle =new windowSet().MoveWindow(isFullScreen,params,windowManager,floatingView, R.id.floatingwindowlayoutImageButton5, Tick,new SavedPositionCallback());

		Text = floatingView2.findViewById(R.id.textTextView1);
		View.OnTouchListener handle2 =new windowSet().MoveWindow(false,params2,windowManager2,floatingView2, R.id.textTextView1, Text,new PositionCallback());

		Menu = floatingView.findViewById(R.id.floatingwindowlayoutImageButton0);
		Minimize = floatingView.findViewById(R.id.floatingwindowlayoutImageButton1);
		Full = floatingView.findViewById(R.id.floatingwindowlayoutImageButton2);
		Close = floatingView.findViewById(R.id.floatingwindowlayoutImageButton3);
		Drag = floatingView.findViewById(R.id.floatingwindowlayoutImageButton4);
		Title = floatingView.findViewById(R.id.floatingwindowlayoutTextView1);
		Title.setTextColor(Color.BLACK);
		Title.setSingleLine(true);

		Menu.setVisibility(View.GONE);

		Minimize.setImageResource(R.drawable.ic_minus);
		Full.setImageResource(R.drawable.ic_fullscreen);
		Close.setImageResource(R.drawable.ic_window_close);
		Drag.setImageResource(R.drawable.ic_drag);

		Tick.setImageResource(R.drawable.ic_tick);
		Tick.setColorFilter(Color.WHITE);
		Tick.setBackgroundResource(R.drawable.tick);

		// The same drag handler sits on the whole window and on Tick, so either can move the
		// window; Tick also receives a click listener below.
		floatingView.setOnTouchListener(handle);
		Tick.setOnTouchListener(handle);
		Text.setOnTouchListener(handle2);

		floatingView.setBackgroundResource(R.drawable.bg1);
		floatingView2.setBackgroundResource(R.drawable.circle);

		contentLayout = floatingView.findViewById(R.id.floatingwindowlayoutLinearLayout1);
		// The inflated layout's placeholder children are cleared so the EditText is the only
		// content.
		contentLayout.removeAllViews();
		new CreateView().setLayoutParams(context, contentLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1, null);

		Title.setText("编辑");
		Title.setPadding(20, 0, 0, 0);
		Text.setText("编辑");

		editText = new EditText(context);
		editText.setBackgroundColor(Color.WHITE);
		editText.setTextSize(14);
		int padding = (int) context.getResources().getDimension(R.dimen.l);
		editText.setPadding(padding, padding, padding, padding);
		editText.setGravity(Gravity.TOP | Gravity.LEFT);
		// The editor works on a copy of the text, so the source field stays unchanged until Tick
		// is pressed.
		editText.setText(text.getText().toString());
		editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		//图标点击事件 -->
		contentLayout.addView(editText);
		Tick.setOnClickListener(new ConfirmClickListener(text));
		Full.setOnClickListener(new FullScreenClickListener(params));
		Minimize.setOnClickListener(new MinimizeClickListener());
		Text.setOnClickListener(new RestoreClickListener());
		Drag.setOnTouchListener(new ResizeTouchListener(params));
		Close.setOnClickListener(new CloseClickListener(window));

		// 获取屏幕尺寸，用于限制窗口大小
		DisplayMetrics metrics = new DisplayMetrics();
		// Example: on a 1080x2340 screen with windowSet.width 1200, targetWidth becomes 1080. The
		// later max with window.w can still push the width above the screen width.
		windowManager.getDefaultDisplay().getMetrics(metrics);
		minWidth = windowSet.minw;
		minHeight = windowSet.minh;
		maxWidth = metrics.widthPixels;   // 最大宽度不超过屏幕宽度
		maxHeight = metrics.heightPixels; // 最大高度不超过屏幕高度
		int targetWidth = Math.min(maxWidth, windowSet.width);
		int targetHeight = Math.min(maxHeight, windowSet.height);
		params.height = Math.max(targetHeight, window.h);
		params.width = Math.max(targetWidth, window.w);
		// Clicking here stores the clamped size as savedWidth/savedHeight before switching to
		// MATCH_PARENT, so restoring returns to that size. It runs before x and y are reset, which
		// the fullscreen layout does not use.
		if (window.isfull) Full.performClick();
		params.x = 0;
		params.y = 0;
		windowManager.updateViewLayout(floatingView, params);
		// The timer is started last so the first update sees the final params.
		startTimer(params);

	}
	class PositionCallback implements onData {
		@Override
		public void Data(Map<String, Object> data) {
			windX = (int) data.get("x");
			windY = (int) data.get("y");
		}
	}
	class SavedPositionCallback implements onData {
		@Override
		public void Data(Map<String, Object> data) {
			savedX = (int) data.get("x");
			savedY = (int) data.get("y");
		}
	}
	//编辑确认
	class ConfirmClickListener implements View.OnClickListener {
		private final EditText text;
		ConfirmClickListener(EditText text) {
			this.text = text;
		}
		@Override
		public void onClick(View view) {
			// The text is read from the editor field, not from the constructor argument, then
			// written back before the shared close path runs.
			String content = editText.getText().toString();
			text.setText(content);
			Close.performClick();
		}
	}
	//最大化
	class FullScreenClickListener implements View.OnClickListener {
		private final WindowManager.LayoutParams params;
		FullScreenClickListener(WindowManager.LayoutParams params) {
			this.params = params;
		}
		@Override
		public void onClick(View v) {
			// Toggles between maximized and the size and position saved on entry.
			if (isFullScreen) {
				// Restore original size
				params.width = savedWidth;
				params.height = savedHeight;
				params.x = savedX;
				params.y = savedY;
				// FLAG_FULLSCREEN is set only while maximized and cleared here together with the
				// size restore.
				params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				windowManager.updateViewLayout(floatingView, params);
				isFullScreen = false;
				Full.setImageResource(R.drawable.ic_fullscreen);
				Drag.setVisibility(View.VISIBLE);
			} else {
				// Maximize
				savedWidth = params.width;
				savedHeight = params.height;
				savedX = params.x;
				savedY = params.y;
				params.width = WindowManager.LayoutParams.MATCH_PARENT; // 全屏宽度
				params.height = WindowManager.LayoutParams.MATCH_PARENT; // 全屏高度
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				windowManager.updateViewLayout(floatingView, params);
				isFullScreen = true;
				Full.setImageResource(R.drawable.ic_fullscreen_exit);
				// Resizing is hidden while maximized, so the drag handle cannot replace
				// MATCH_PARENT with pixel sizes.
				Drag.setVisibility(View.GONE);
			}
		}
	}
	//窗口最小化
	class MinimizeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Both animations start at once; the visibility swap waits 300 ms so the shrinking
			// window is not hidden mid-animation.
			new windowSet().ZoomAnimator(floatingView, 1f, 0f);
			new windowSet().ZoomAnimator(floatingView2, 0f, 1f);
			// Delay the visibility change until the animation ends
			new Handler(Looper.getMainLooper()).postDelayed(new MinimizeRunnable(), 300);
		}
		class MinimizeRunnable implements Runnable {
			@Override
			public void run() {
				floatingView.setVisibility(View.GONE);
				floatingView2.setVisibility(View.VISIBLE);
			}
		}
	}
	//窗口还原
	class RestoreClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Add scaling animation to floatingView2
			new windowSet().ZoomAnimator(floatingView2, 1f, 0f);
			// This mirrors minimize: the bubble shrinks while the main window grows, then
			// RestoreRunnable swaps visibility.
			new windowSet().ZoomAnimator(floatingView, 0f, 1f);
			// Delay the visibility change until the animation ends
			new Handler(Looper.getMainLooper()).postDelayed(new RestoreRunnable(), 300);
		}
		class RestoreRunnable implements Runnable {
			@Override
			public void run() {
				floatingView.setVisibility(View.VISIBLE);
				floatingView2.setVisibility(View.GONE);
			}
		}
	}
	//窗口调整
	class ResizeTouchListener implements View.OnTouchListener {
		private final WindowManager.LayoutParams params;
		ResizeTouchListener(WindowManager.LayoutParams params) {
			this.params = params;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The start position and size are recorded, but the move step below sizes from
					// params and the last touch point.
					initialX = params.x;
					initialY = params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					isResizing = true;
					initialWidth = params.width;
					initialHeight = params.height;
					return true;

				case MotionEvent.ACTION_UP:
					isResizing = false;
					return true;

				case MotionEvent.ACTION_MOVE:
					// isResizing guards against MOVE events that arrive without a preceding DOWN
					// on this handle.
					if (isResizing) {
						float deltaX = event.getRawX() - initialTouchX;
						float deltaY = event.getRawY() - initialTouchY;

						// The delta is measured from the previous event and added to the current
						// size, so it is incremental. Example: width 600 with a 40 px move right
						// gives 640, then it is clamped to [minWidth, maxWidth].
						int newWidth = params.width + (int) deltaX;
						int newHeight = params.height + (int) deltaY;

						// Apply width and height constraints
						newWidth = Math.min(maxWidth, Math.max(minWidth, newWidth));
						newHeight = Math.min(maxHeight, Math.max(minHeight, newHeight));

						params.width = newWidth;
						params.height = newHeight;

						windowManager.updateViewLayout(floatingView, params);

						// The reference point is reset after each move; without this the
						// cumulative delta would be added again on every event and the window
						// would grow too fast.
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						return true;
					}
					break;
			}
			// Returning false for other actions, such as an unguarded MOVE, lets the event fall
			// through to other handlers.
			return false;
		}
	}
	//关闭
	class CloseClickListener implements View.OnClickListener {
		private final Window window;
		CloseClickListener(Window window) {
			this.window = window;
		}
		@Override
		public void onClick(View view) {
			// Only the main window is animated here; if the editor was minimized, the bubble is
			// removed without animation.
			new windowSet().ZoomAnimator(floatingView, 1f, 0f);
			// Delay the visibility change until the animation ends
			new Handler(Looper.getMainLooper()).postDelayed(new CloseRunnable(window), 300);
		}
		class CloseRunnable implements Runnable {
			private final Window window;
			CloseRunnable(Window window) {
				this.window = window;
			}
			@Override
			public void run() {
				if (mHandler != null) {
					// Clearing mHandler's queue with a null token stops the self-reposting
					// WindowUpdater; the per-click Handlers used for the animation delays are
					// separate instances.
					mHandler.removeCallbacksAndMessages(null);
				}
				if (window != null) {
					// The main window is removed by its uuid and the bubble by its view, matching
					// how each was registered.
					window.remove(uuid);
					window.smallwindow.remove(floatingView2);
				}
			}
		}
	}
}
