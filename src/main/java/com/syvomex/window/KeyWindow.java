/*
 * Builds a floating overlay window that hosts a KeyPager in its content area and lets the user
 * drag it, resize it from a handle, toggle full screen and close it with a zoom-out animation. The
 * constructor inflates the layout, registers it through the supplied Window, wires each button to
 * an inner listener, sizes the window and starts a once-a-second task on the main looper. That
 * task and the windowSet callbacks write into shared fields (maximum size, saved size and
 * position), which the resize and full-screen listeners read. Tick's click behaviour is set only
 * when the pager reports through PagerListener.ca.
 */
package com.syvomex.window;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvomex.Data;
import com.syvomex.Interface.Pager;
import com.syvomex.Interface.onCa;
import com.syvomex.Interface.onData;
import com.syvomex.R;

import java.util.ArrayList;
import java.util.Map;

	public class KeyWindow {

		private Context context;
		private WindowManager windowManager;
		private View floatingView;
		private Handler mHandler;

		ImageButton Menu;
		ImageButton Minimize;
		ImageButton Full;
		ImageButton Close;
		ImageButton Drag;
		TextView Title;
		ImageButton Tick;
		KeyPager keypager;
		LinearLayout linearLayout;
		
		/**
		 * Bounds used to clamp resizing; the maximums start from the display metrics and are then
		 * overwritten by each periodic update.
		 */
		private int minWidth;
		private int minHeight;
		private int maxWidth;
		private int maxHeight;

		private boolean isResizing = false;
		private boolean isFullScreen = false;
		private float initialTouchX;
		private float initialTouchY;
		private int initialWidth;
		private int initialHeight;
		
		/**
		 * Geometry restored when leaving full screen; savedX/Y are also written by
		 * WindowPositionCallback and savedWidth/Height by the periodic callback.
		 */
		private int savedX;
		private int savedY;
		private int savedWidth;
		
		    private String uuid;

			private int savedHeight;
		boolean isSlide = true;
		private int initialX;//原始位置x轴
		private int initialY;//原始位置y轴

        /**
         * Only the first run is delayed here, because the task reschedules itself; the chain stops
         * only when RemoveWindowTask clears every callback on mHandler, so each call to this
         * method would add another chain.
         */
        private void startTimer(final WindowManager.LayoutParams params) {
            // 开始新的计时
            mHandler.postDelayed(new PeriodicUpdateTask(params), 1000);
        }

        private class PeriodicUpdateTask implements Runnable {
        	
        	final private WindowManager.LayoutParams params;
        	
        	PeriodicUpdateTask(WindowManager.LayoutParams params) {
        		this.params = params;
        	}
        	
            public void run() {
                // Passes the current full-screen flag, maximum size and saved size to
                // updateWindow; the results come back through WindowSizeCallback.
                new windowSet().updateWindow(context, floatingView, params, isFullScreen, maxWidth, maxHeight, savedWidth, savedHeight, new PeriodicUpdateTask.WindowSizeCallback());
                mHandler.postDelayed(this, 1000);
                // 每秒重新安排自身，实现定时任务
            }

        	final class WindowSizeCallback implements onData{

				@Override
				public void Data(Map<String, Object> map) {
					// "ui" 项被读取但未使用
					boolean ui = (boolean) map.get("ui");
                    // Each cast unboxes an Integer, so a missing key throws NullPointerException
                    // here.
                    maxWidth = (int) map.get("mw");
                    maxHeight = (int) map.get("mh");
                    savedWidth = (int) map.get("sw");
                    savedHeight = (int) map.get("sh");
				}
            }
        }
	
		public KeyWindow(Window window, Context context, String title, String command, String appendtext, Data data, onCa callback) {
			this.context = context;
			this.mHandler = new Handler(Looper.getMainLooper());
			// Inflated with a null parent because the view is added through the WindowManager
			// rather than to an existing view tree.
			floatingView = LayoutInflater.from(context).inflate(R.layout.floating_window_layout, null);

			// Flags of 0 leave the window focusable, so its EditTexts can receive keyboard input;
			// TYPE_APPLICATION_OVERLAY needs the overlay permission on Android 8.0 and later.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				0, PixelFormat.TRANSLUCENT);
            new windowSet().ZoomAnimator(floatingView, 0.0F, 1.0F);
            uuid = new windowSet().generateUUID();
			// The returned WindowManager is used for every later layout update, and the uuid is
			// what Close later passes to window.remove.
			windowManager = window.create(floatingView, params, new String[]{"false",uuid});
			
			Tick = floatingView.findViewById(R.id.floatingwindowlayoutImageButton5);
			// One listener is shared by the whole view and Tick so either can drag the window;
			// isFullScreen is passed by value, so this listener always sees false, the value at
			// construction time.
			View.OnTouchListener touch = new windowSet().MoveWindow(isFullScreen,params,windowManager,floatingView,R.id.floatingwindowlayoutImageButton5,Tick,new WindowPositionCallback());
			
			Menu = floatingView.findViewById(R.id.floatingwindowlayoutImageButton0);
			Minimize = floatingView.findViewById(R.id.floatingwindowlayoutImageButton1);
			Full = floatingView.findViewById(R.id.floatingwindowlayoutImageButton2);
			Close = floatingView.findViewById(R.id.floatingwindowlayoutImageButton3);
			Drag = floatingView.findViewById(R.id.floatingwindowlayoutImageButton4);
			Title = floatingView.findViewById(R.id.floatingwindowlayoutTextView1);
			
			// Concatenating with an empty string turns a null title into the text "null".
			Title.setText(""+title);
			Title.setTextColor(Color.BLACK);
			Title.setPadding(20,0,0,0);
			Title.setSingleLine(true);
			
			Minimize.setImageResource(R.drawable.ic_minus);
			Full.setImageResource(R.drawable.ic_fullscreen);
			Close.setImageResource(R.drawable.ic_window_close);
			Drag.setImageResource(R.drawable.ic_drag);
			Tick.setImageResource(R.drawable.ic_tick);
			Tick.setColorFilter(Color.WHITE);
			Menu.setVisibility(View.GONE);
			Tick.setBackgroundResource(R.drawable.tick);
			
			floatingView.setOnTouchListener(touch);
			Tick.setOnTouchListener(touch);
			
			floatingView.setBackgroundResource(R.drawable.bg1);

			linearLayout = floatingView.findViewById(R.id.floatingwindowlayoutLinearLayout1);
			linearLayout.removeAllViews();
			keypager = new KeyPager(window, context, linearLayout, command, appendtext, data, new PagerListener(callback, window, context, data));

			Minimize.setVisibility(View.GONE);
			Full.setOnClickListener(new FullscreenToggleListener(params));
			
			Drag.setOnTouchListener(new ResizeTouchListener(params));
			Close.setOnClickListener(new CloseClickListener(window));
			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			minWidth = windowSet.minw;
			minHeight = windowSet.minh;
			
			maxWidth = displayMetrics.widthPixels;
			maxHeight = displayMetrics.heightPixels;
			
			// The lower bound is applied last, so window.w wins over the screen limit: with a 1080
			// px screen, windowSet.width 800 and window.w 600 the width is 800, but with window.w
			// 1200 it is 1200.
			params.width = Math.max(Math.min(maxWidth,windowSet.width), window.w);
			params.height = Math.max(Math.min(maxHeight,windowSet.height), window.h);
			if(window.isfull){
				// performClick runs FullscreenToggleListener at once, saving this width, height
				// and the default 0,0 position before switching to MATCH_PARENT; the single
				// updateViewLayout below then applies everything.
				Full.performClick();
			}
			params.x = 0;
			params.y = 0;
			windowManager.updateViewLayout(floatingView, params);

            startTimer(params);
		}
		
		/**
		 * Receives the position reported by the drag listener, so leaving full screen returns to
		 * where the window was last moved.
		 */
		final class WindowPositionCallback implements onData{

			@Override
			public void Data(Map<String, Object> map) {
				savedX = (int) map.get("x");
				savedY = (int) map.get("y");
			}
		}
		
		class CloseClickListener implements View.OnClickListener {
			
			final private Window window;
			
			CloseClickListener(Window window) {
				this.window = window;
			}
			
			public void onClick(View v) {
				// Plays the shrink animation first and removes the window 300 ms later so the
				// animation has time to run.
				new windowSet().ZoomAnimator(floatingView, 1.0F, 0.0F);
				
				new Handler(Looper.getMainLooper()).postDelayed(
					new RemoveWindowTask(window)
					, 300);
			}
			
			private class RemoveWindowTask implements Runnable {
				
				final private Window window;
				
			    RemoveWindowTask(Window window) {
			    	this.window = window;
			    }
			    
			    public void run() {
					// Clears the periodic update task before the window is removed, so
					// updateWindow is not called again for this view.
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
					}
					
			        if (window != null) {
			            window.remove(uuid);
			        }
			    }
			}
		}
		
		final class ResizeTouchListener implements View.OnTouchListener {
			
			private WindowManager.LayoutParams params;
			
			ResizeTouchListener(WindowManager.LayoutParams params) {
				this.params = params;
			}
			
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// 记录初时触摸坐标和窗口的起始位置
						initialX = params.x;
						initialY = params.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						// 开始调整窗口大小
						isResizing = true;
						initialWidth = params.width;
						initialHeight = params.height;
						return true;
					
					case MotionEvent.ACTION_UP:
						// 停止调整窗口大小
						isResizing = false;
						return true;
					
					case MotionEvent.ACTION_MOVE:
						if (isResizing) {
							// 计算移动距离，并更新布局参数，更新窗口管理器
							float deltaX = event.getRawX() - initialTouchX;
							float deltaY = event.getRawY() - initialTouchY;
							// Grows from the current size by the distance since the previous MOVE,
							// because the touch origin is reset after every step. Example: width
							// 600 and a 30 px move right gives 630, and the next event is measured
							// from the new point.
							int newWidth = params.width + (int) deltaX;
							int newHeight = params.height + (int) deltaY;
							
							// The maximum is applied last, so if the maximum is smaller than the
							// minimum, the maximum wins.
							newWidth = Math.min(maxWidth, Math.max(minWidth, newWidth));
							newHeight = Math.min(maxHeight, Math.max(minHeight, newHeight));
							
							params.width = newWidth;
							params.height = newHeight;
							windowManager.updateViewLayout(floatingView, params);
							// 更新初时触摸坐标
							initialTouchX = event.getRawX();
							initialTouchY = event.getRawY();
							return true;
						}
						// A MOVE that does not follow an ACTION_DOWN on this handle falls through
						// and is not consumed.
						break;
				}
				
				return false;
			}
		}

		final class FullscreenToggleListener implements View.OnClickListener {
			
			final private WindowManager.LayoutParams params;
			
			FullscreenToggleListener(WindowManager.LayoutParams params) {
				this.params = params;
			}
			
			public void onClick(View v) {
				// Leaving full screen restores savedWidth/Height, which the periodic callback may
				// have replaced while full screen was on.
				if (isFullScreen) {
					params.width = savedWidth;
					params.height = savedHeight;
					params.x = savedX;
					params.y = savedY;
					// 更新视图布局
					params.flags = (params.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN);
					windowManager.updateViewLayout(floatingView, params);
					isFullScreen = false;
					Full.setImageResource(R.drawable.ic_fullscreen);
					Drag.setVisibility(View.VISIBLE);
				} else {
					savedWidth = params.width;
					savedHeight = params.height;
					savedX	   = params.x;
					savedY	   = params.y;
					// Drag is hidden in this mode, so the resize listener never adds deltas to the
					// MATCH_PARENT value.
					params.width = WindowManager.LayoutParams.MATCH_PARENT;
					params.height = WindowManager.LayoutParams.MATCH_PARENT;
					// 更新视图布局
					params.flags = (params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN);
					windowManager.updateViewLayout(floatingView, params);
					isFullScreen = true;
					Full.setImageResource(R.drawable.ic_fullscreen_exit);
					Drag.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Bridges pager events to this window: ca rewires Tick for the current page and list opens
		 * a ListWindow over the pager's inputs.
		 */
		class PagerListener implements Pager{
	
			private onCa callback;
			private Window window;
			private Context context;
			Data data;
			
			PagerListener(onCa callback, Window window, Context context, Data data){
				this.callback = callback;
				this.window = window;
				this.context = context;
				this.data = data;
			}
			
			@Override
			public void ca(int type, FilePager filePager, KeyPager kpager, ListPager listPager) {
				// Each call replaces Tick's listeners. Only type 1 makes either listener act.
				Tick.setOnClickListener(new TickClickListener(type, kpager, callback));
                Tick.setOnLongClickListener(new TickLongClickListener(type, kpager));
			}
	
			@Override
			public void list(String path, ArrayList<Integer> ids, String type, String addrule, String front, String after, boolean multiSelect) {
                // Reads from the outer keypager field rather than the kpager passed to ca; these
                // EditTexts are handed to ListWindow together with data.FilePath.
                ArrayList<EditText> edits = keypager.getGlobalEdit();
				new ListWindow(window, context, data.FilePath, path, ids, edits, type, front, after, addrule, multiSelect);
			}
	
			class TickClickListener implements View.OnClickListener {
		
				private int type;
				private KeyPager kpager;
				private onCa stringCallback;
		
				TickClickListener(int type, KeyPager kpager, onCa stringCallback) {
					this.type = type;
					this.kpager = kpager;
					this.stringCallback = stringCallback;
				}
		
				@Override
				public void onClick(View view) {
					// A null string leaves the window open; otherwise the string goes to onCa.CA
					// and the window closes through the same animated path as the Close button.
					if (type == 1) {
						String getString = kpager.getCa();
						if (getString != null) {
							stringCallback.CA(getString);
							Close.performClick();
						}
					}
				}
			}
	
			class TickLongClickListener implements View.OnLongClickListener {
				private int type;
				private KeyPager kpager;
		
				TickLongClickListener(int type, KeyPager kpager) {
					this.type = type;
					this.kpager = kpager;
				}
		
				@Override
				public boolean onLongClick(View view) {
					if (type == 1) {
						String getString = kpager.getCa();
						if (getString != null) {
							// A long press only previews the string in a two-second toast window;
							// nothing is sent and the window stays open.
							new ToastWindow(KeyWindow.this.context, getString, 2000).start();
						}
					}
					return true;  // 返回 true 表示事件已经被处理
				}
			}
		}
	}
