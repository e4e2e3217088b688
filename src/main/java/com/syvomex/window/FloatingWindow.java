/*
 * Builds a pair of overlay windows: a resizable panel that hosts a KeyPager, and a small icon that
 * stands in for the panel while it is minimized. The constructor inflates both views and registers
 * them through the Window helper. It wires drag, resize, fullscreen, minimize, restore and close
 * controls, sizes the panel from windowSet defaults clamped to the display, and starts a
 * one-second refresh loop. The size and position fields are shared between the listeners and that
 * loop, so leaving fullscreen returns to whatever they last recorded. Minimize, restore and close
 * each run a zoom animation and act on the views 300 ms later.
 */
package com.syvomex.window;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvomex.Data;
import com.syvomex.Interface.Pager;
import com.syvomex.Interface.onData;
import com.syvomex.R;

import java.util.ArrayList;
import java.util.Map;

public class FloatingWindow {
    private Context context;
    private WindowManager  windowManager;
    private WindowManager  windowManager2;
    private View floatingView;
    private View floatingView2;

    KeyPager keypager;
    ImageButton Tick;
    TextView Text;
    ImageButton Menu;
    ImageButton Minimize;
    ImageButton Full;
    ImageButton Close;
    ImageButton Drag;
    TextView Title;

    private String uuid;

    private boolean isFullScreen = false;
    private int savedWidth, savedHeight, savedX, savedY;
    private int maxWidth, maxHeight;
    private Handler mHandler;

    /**
     * Schedules only the first WindowUpdater run; the updater reposts itself, so a second call
     * would start a second parallel loop.
     */
    private void startTimer(LayoutParams p) {
        mHandler.postDelayed(new WindowUpdater(p), 1000);    
    }
	public FloatingWindow(Window window,Context context, String name, String Text1, String Text2, Data data) {
		this.context = context;
		mHandler = new Handler(Looper.getMainLooper());
        // 加载浮动窗口布局
        floatingView = LayoutInflater.from(context).inflate(R.layout.floating_window_layout, null);
        // 设置窗口参数
        LayoutParams params = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT,
			LayoutParams.TYPE_APPLICATION_OVERLAY,
			LayoutParams.FLAG_NOT_TOUCH_MODAL,
			PixelFormat.TRANSLUCENT
        );
		
		// The minimized icon never takes key focus. The panel stays focusable so its EditText
		// fields can receive typing.
		LayoutParams smallParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT,
			LayoutParams.TYPE_APPLICATION_OVERLAY,
			LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.TRANSLUCENT
        );

		//显示窗口
		uuid = new windowSet().generateUUID();
		// The returned WindowManager is the one every later updateViewLayout on the panel goes
		// through, and uuid is kept so CloseRunnable can remove this panel with
		// window.remove(uuid).
		windowManager = window.create(floatingView, params, new String[]{"true", uuid});
		
		//隐藏窗口
		floatingView2 = LayoutInflater.from(context).inflate(R.layout.text, null);
		new windowSet().ZoomAnimator(floatingView2, 0.0f, 1.0f);
		
		
		// The panel starts hidden, so the overlay first appears as the icon and the panel only
		// shows after the icon is tapped (RestoreClickListener).
		floatingView.setVisibility(View.GONE);
		windowManager2 = window.smallWindow().create(floatingView2, smallParams);

		
		Tick = floatingView.findViewById(R.id.floatingwindowlayoutImageButton5);

		// MoveWindow receives a copy of isFullScreen (false here), so later fullscreen toggles do
		// not reach it; SavedPositionListener stores each dragged position in savedX/savedY, which
		// is where leaving fullscreen puts the panel.
		View.OnTouchListener listener =  new windowSet().MoveWindow(isFullScreen,
			params,
			windowManager,
			floatingView,
			R.id.floatingwindowlayoutImageButton5,
			Tick,
			new SavedPositionListener());
		Text = floatingView2.findViewById(R.id.textTextView1);
		
		// Drag handling for the icon; its position is reported into windX/windY rather than the
		// panel's saved position.
		View.OnTouchListener listener2 = new windowSet().MoveWindow(false,
			smallParams,
			windowManager2,
			floatingView2,
			R.id.textTextView1,
			Text,
			new WindowPositionListener());
			

		// 获取布局元素
		Menu = floatingView.findViewById(R.id.floatingwindowlayoutImageButton0);
		Minimize = floatingView.findViewById(R.id.floatingwindowlayoutImageButton1);
		Full = floatingView.findViewById(R.id.floatingwindowlayoutImageButton2);
		Close = floatingView.findViewById(R.id.floatingwindowlayoutImageButton3);
		Drag = floatingView.findViewById(R.id.floatingwindowlayoutImageButton4);
		Title = floatingView.findViewById(R.id.floatingwindowlayoutTextView1);

		// Concatenating with an empty string turns a null name into the text "null" in the title,
		// while the icon label below is only set for a non-null name.
		Title.setText(name+"");
		Title.setTextColor(Color.BLACK);
		Title.setSingleLine(true);
		if(name != null){
			Text.setText(name);
		}
		Menu.setImageResource(R.drawable.ic_window_maximize);
		Minimize.setImageResource(R.drawable.ic_minus);
		Full.setImageResource(R.drawable.ic_fullscreen);
		Close.setImageResource(R.drawable.ic_window_close);
		Drag.setImageResource(R.drawable.ic_drag);
		Tick.setImageResource(R.drawable.ic_tick);

		Tick.setColorFilter(Color.WHITE);
		Tick.setBackgroundResource(R.drawable.tick);
		
		// The same listener is attached to the panel and to Tick, so dragging from either moves
		// the panel.
		floatingView.setOnTouchListener(listener);
		Tick.setOnTouchListener(listener);
		Text.setOnTouchListener(listener2);
		floatingView.setBackgroundResource(R.drawable.bg1);
		floatingView2.setBackgroundResource(R.drawable.circle);
		linearLayout = floatingView.findViewById(R.id.floatingwindowlayoutLinearLayout1);
		// Empties the container so KeyPager fills it from scratch.
		linearLayout.removeAllViews();
		
		
		// KeyPager reports through this callback; ca rebinds Tick on each call, so only the latest
		// type and pager are used, and only type 1 does anything.
		class PagerCallback implements Pager{

			@Override
			public void ca(int type, FilePager filePager, KeyPager keypager, ListPager listPager)
			{
				Tick.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View p1)
						{
							if(type == 1){
								// A null key ends the click with no clipboard write and no toast.
								String key = keypager.getCa();
								if(key == null)return;
								ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("Label", key);
								clipboard.setPrimaryClip(clip);
								new ToastWindow(context, "已复制  "+"<i><b><font color='#26A69A'>"+key+"</front></b></i>", 1000).start();
							}
						}
					});

				Tick.setOnLongClickListener(new View.OnLongClickListener(){
						@Override
						public boolean onLongClick(View p1) {
							if(type == 1){
								String key = keypager.getCa();
								if(key == null)return true;
								// Long click shows the key for 2000 ms without copying it, and
								// always returns true so no plain click follows.
								new ToastWindow(context, key, 2000).start();
							}
							return true;
						}});

			}

			@Override
			public void list(String path, ArrayList<Integer> ids, String type, String addrule, String front, String after, boolean multiSelect)
			{
				// Reads the keypager field, which is only assigned once the KeyPager constructor
				// below returns, so list must not be called before then.
				ArrayList<EditText> edits = keypager.getGlobalEdit();
				new ListWindow(window, context, data.FilePath, path, ids, edits, type, front, after, addrule, multiSelect);
			}
			
		}

		// Created after PagerCallback is defined because the pager needs the callback and the
		// container cleared above.
		keypager = new KeyPager(window, context, linearLayout, Text1, Text2, data, new PagerCallback());

		Full.setOnClickListener(new FullScreenClickListener(params));
		 
		Minimize.setOnClickListener(new MinimizeClickListener());
		 
		Text.setOnClickListener(new RestoreClickListener());
		 
		Drag.setOnTouchListener(new ResizeTouchListener(params));
		 
		Close.setOnClickListener(new CloseClickListener(window));
		
        // 计算初始窗口尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        // Display size becomes the upper bound for resizing and for the initial size.
        windowManager.getDefaultDisplay().getMetrics(metrics);
		minWidth = windowSet.minw;
		minHeight = windowSet.minh;
        maxWidth = metrics.widthPixels;
        maxHeight = metrics.heightPixels;
		
		// Example: a 1080 px wide display, windowSet.width 1200 and window.w 600 give min(1080,
		// 1200) = 1080, then max(1080, 600) = 1080; window.w and window.h act as floors and can
		// exceed the display.
		int wi = Math.min(maxWidth, windowSet.width);
		params.height = Math.max(Math.min(maxHeight, windowSet.height), window.h);
        params.width = Math.max(wi, window.w);
		// Entering fullscreen here saves params.x/y before they are set below, so savedX/savedY
		// hold the LayoutParams defaults.
		if(window.isfull){
			Full.performClick();
		}
		
        params.x = 0;
        params.y = 0;
        windowManager.updateViewLayout(floatingView, params);
        startTimer(params);
	}
	
	
	/**
	 * initialX/initialY are captured by the resize listener; windX/windY hold the icon's last
	 * reported position.
	 */
	private int initialX, initialY , windX, windY;
	private float initialTouchX, initialTouchY;

	
	private boolean isResizing = false;
	private int minWidth, minHeight ;
	private int initialWidth, initialHeight;



	LinearLayout linearLayout;

	/**
	 * Every second it hands the current fullscreen state and sizes to windowSet.updateWindow,
	 * which reports new bounds and saved sizes back through WindowSizeDataListener; it shares the
	 * panel's LayoutParams instance with the other listeners.
	 */
	class WindowUpdater implements Runnable {
		LayoutParams params;

		WindowUpdater(LayoutParams p) {
			this.params = p;
		}

		@Override
		public void run() {
			new windowSet().updateWindow(
				context,
				floatingView,
				params,
				isFullScreen,
				maxWidth,
				maxHeight,
				savedWidth,
				savedHeight,
				new WindowSizeDataListener());

			mHandler.postDelayed(this, 1000);	
		}

		class WindowSizeDataListener implements onData{
			@Override
			public void Data(Map p)
			{
				// Each cast unboxes a map value, so a missing key or a value of another type
				// throws instead of leaving the field unchanged.
				boolean ui = (boolean)p.get("ui");
				maxWidth = (int)p.get("mw");
				maxHeight = (int)p.get("mh");
				savedWidth = (int)p.get("sw");
				savedHeight = (int)p.get("sh");
			}
		}
	}


	/**
	 * Keeps the panel's position from drags so fullscreen exit can return there.
	 */
	class SavedPositionListener implements onData{
		@Override
		public void Data(Map p){
			savedX = (int)p.get("x");
			savedY = (int)p.get("y");
		}
	}

	class WindowPositionListener implements onData{

		@Override
		public void Data(Map p)
		{
			windX = (int)p.get("x");
			windY = (int)p.get("y");
		}

	}

	class FullScreenClickListener implements View.OnClickListener {
		LayoutParams params;

		FullScreenClickListener(LayoutParams p) {
			this.params = p;
		}
		@Override
		public void onClick(View p) {
			if (isFullScreen) {
				// 1. 恢复之前的尺寸和位置
				params.width = savedWidth;
				params.height = savedHeight;
				params.x = savedX;
				params.y = savedY;
				params.flags &= ~LayoutParams.FLAG_FULLSCREEN;

				windowManager.updateViewLayout(floatingView, params);
				isFullScreen = false;
				Full.setImageResource(R.drawable.ic_fullscreen);;
				Drag.setVisibility(View.VISIBLE);
			} else {
				// 1. 保存当前的尺寸和位置
				savedWidth = params.width;
				savedHeight = params.height;
				savedX = params.x;
				savedY = params.y;

				// 2. 设置为全屏
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.MATCH_PARENT;
				params.flags |= LayoutParams.FLAG_FULLSCREEN;

				windowManager.updateViewLayout(floatingView, params);
				isFullScreen = true;
				Full.setImageResource(R.drawable.ic_fullscreen_exit);
				// The resize handle is hidden so a fullscreen panel cannot be resized to an
				// explicit size.
				Drag.setVisibility(View.GONE);
			}  
		}
	}

	class MinimizeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View p) {
			new windowSet().ZoomAnimator(floatingView, 1.0f, 0.0f);
			new windowSet().ZoomAnimator(floatingView2, 0.0f, 1.0f);
			// The 300 ms delay lets both zoom animations run before visibility flips; this uses a
			// fresh Handler, so clearing mHandler on close does not cancel it.
			new Handler(Looper.getMainLooper()).postDelayed(new ShowIconRunnable(), 300);
		}
		class ShowIconRunnable implements Runnable {
			@Override
			public void run() {
				floatingView.setVisibility(View.GONE);
				floatingView2.setVisibility(View.VISIBLE);
			}
		}

	}

	class RestoreClickListener implements View.OnClickListener {
		@Override
		public void onClick(View p) {
			new windowSet().ZoomAnimator(floatingView2, 1.0f, 0.0f);
			new windowSet().ZoomAnimator(floatingView, 0.0f, 1.0f);
			// Mirrors minimizing: the icon shrinks, the panel grows, and visibility is swapped
			// once the animations have had 300 ms.
			new Handler(Looper.getMainLooper()).postDelayed(new ShowPanelRunnable(), 300);
		}
		class ShowPanelRunnable implements Runnable {
			@Override
			public void run() {
				floatingView.setVisibility(View.VISIBLE);
				floatingView2.setVisibility(View.GONE);
			}
		}
	}
	class ResizeTouchListener implements View.OnTouchListener {
		LayoutParams params;

		ResizeTouchListener(LayoutParams p) {
			this.params = p;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 记录初始触摸位置和窗口大小
					initialX = params.x;
					initialY = params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					isResizing = true;
					// 记录初始窗口尺寸
					initialWidth = params.width;
					initialHeight = params.height;
					return true;

				case MotionEvent.ACTION_UP:
					isResizing = false;
					return true;

				case MotionEvent.ACTION_MOVE:
					if (isResizing) {
						// Deltas are taken from the last processed touch point, since it is reset
						// after every move, so each move adds only the new distance to the current
						// size.
						float deltaX = event.getRawX() - initialTouchX;
						float deltaY = event.getRawY() - initialTouchY;

						// 计算新尺寸
						int newWidth = params.width + (int) deltaX;
						int newHeight = params.height + (int) deltaY;

						// 限制在最小尺寸和最大尺寸之间
						newWidth = Math.min(maxWidth, Math.max(minWidth, newWidth));
						newHeight = Math.min(maxHeight, Math.max(minHeight, newHeight));

						// 更新窗口尺寸
						params.width = newWidth;
						params.height = newHeight;
						windowManager.updateViewLayout(floatingView, params);

						// 更新初始触摸位置
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						return true;
					}
					// A move with no preceding down on the handle is not consumed.
					return false;
			}
			return false;
		}

	}

	class CloseClickListener implements View.OnClickListener {
		Window window;

		CloseClickListener(Window w) {
			this.window = w;
		}

		@Override
		public void onClick(View p) {
			new windowSet().ZoomAnimator(floatingView, 1.0f, 0.0f);
			// Removal waits 300 ms so the shrink animation can play before the views disappear.
			new Handler(Looper.getMainLooper()).postDelayed(new CloseRunnable(window), 300);
		}

		class CloseRunnable implements Runnable {
			Window window;
			CloseRunnable(Window w) {
				this.window = w;
			}
			public void run() {
				if (mHandler != null) {
					// Clearing mHandler drops the pending WindowUpdater post, which ends the
					// refresh loop because the updater only reposts itself while running.
					mHandler.removeCallbacksAndMessages(null);
				}
				if (window != null) {
					// Removes the panel by the uuid it was registered with and the icon from the
					// small window, so both overlays go away together.
					window.remove(uuid);
					window.smallwindow.remove(floatingView2);
				}
			}
		}
	}
}
