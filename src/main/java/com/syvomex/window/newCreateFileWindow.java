/*
 * Runs one floating overlay window that holds a three-page ViewPager, plus a small text bubble
 * that stands in for it while minimized. The constructor inflates both views, registers them
 * through Window (the main one under a fresh uuid), wires the touch and click listeners, sizes the
 * window against the screen and starts a one-second refresh loop on mHandler. The page change
 * listener, the Tick and Menu actions installed by the Pager callback, and the resize and
 * full-screen listeners all share one LayoutParams object and the saved size, position and limit
 * fields. Closing stops the loop and removes both views.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvomex.Data;
import com.syvomex.Interface.Pager;
import com.syvomex.Interface.onData;
import com.syvomex.R;

import java.util.ArrayList;
import java.util.Map;

public class newCreateFileWindow {
  Data DATA; 
    FilePagerAdapter adapter;
    private View floatingView;
    private View floatingView2;
    LinearLayout toolbarLayout;
    TextView Title;
    TextView Text;
    ImageButton Menu;
    ImageButton Minimize;
    ImageButton Full;
    ImageButton Close;
    ImageButton Drag;
    ImageButton Tick;
    ViewPager viewPager;
    //拖动窗口
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;
    // 小窗口位置
    private int windX;
    private int windY;
    // 移动窗口
    private WindowManager windowManager;
    private WindowManager windowManager2;
    // 调整窗口大小
    private boolean isResizing = false;
    private int initialWidth;
    private int initialHeight;
    // 全屏 
    private boolean isFullScreen = false;
    /**
     * Size and position restored when leaving full screen. savedX and savedY are also overwritten
     * after each drag of the main window, and savedWidth and savedHeight every second by
     * SizeCallback.
     */
    private int savedWidth;
    private int savedHeight;
    private int savedX;
    private int savedY;
    /**
     * Main-thread handler that carries the UpdateTask loop; CloseFinishTask clears it, so only
     * work posted on this handler is dropped on close.
     */
    private Handler mHandler;
    private Context context;
    /**
     * Resize limits read by ResizeTouchListener at touch time; the max values start as the screen
     * size and are then replaced each second by SizeCallback.
     */
    private int maxHeight;
    private int maxWidth;
    private int minHeight;
    private int minWidth;
    /**
     * showWindow true starts with the full window visible; false starts with only the bubble
     * showing text.
     */
    public newCreateFileWindow(Window window,Context context,String filePath,String newname,String text,boolean showWindow) {
        this.context=context;
        mHandler = new Handler(Looper.getMainLooper());
      //初始化
		DATA = new Data(filePath,newname);
        // 创建LayoutInflater对象
        LayoutInflater inflater = LayoutInflater.from(context);
        // 加载布局XML文件
		floatingView = inflater.inflate(R.layout.floating_window_layout, null);
		// Main window params. FLAG_NOT_TOUCH_MODAL passes touches outside the window to what lies
		// behind it, and without FLAG_NOT_FOCUSABLE the window can still take focus for its
		// EditText fields.
		WindowManager.LayoutParams params;
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT
				);
		// Bubble params. FLAG_NOT_FOCUSABLE keeps the bubble from taking input focus.
		WindowManager.LayoutParams params3;
		params3 = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.TRANSLUCENT
			);
		// Generated before create so the same id can later be passed to window.remove. The field
		// initializer at its declaration runs before this constructor body, so this assignment is
		// the one kept.
		uuid = new windowSet().generateUUID();
		windowManager = window.create(floatingView, params, new String[]{"true", uuid});
		floatingView2 = inflater.inflate(R.layout.text, null);
		new windowSet().ZoomAnimator(floatingView2, 0f, 1f);
		// showWindow picks which of the two views starts shown. The other one stays GONE until a
		// minimize or restore.
		if (showWindow) {
			floatingView.setVisibility(View.VISIBLE);
			floatingView2.setVisibility(View.GONE);
		} else {
			floatingView.setVisibility(View.GONE);
			floatingView2.setVisibility(View.VISIBLE);
		}
		new windowSet().ZoomAnimator(floatingView, 0f, 1f);
        windowManager2 = window.smallWindow().create(floatingView2, params3);
		// One listener drags the main window both from its body and from Tick; its callback copies
		// the new x and y into savedX and savedY. isFullScreen is passed as its value at this
		// moment, which is false.
		Tick = floatingView.findViewById(R.id.floatingwindowlayoutImageButton5);View.OnTouchListener onTouchListener=new windowSet().MoveWindow(isFullScreen , params,windowManager, floatingView, R.id.floatingwindowlayoutImageButton5,Tick,new SavePositionCallback());
        Text = floatingView2.findViewById(R.id.textTextView1);
        Text.setText(text);
        // Dragging the bubble text moves the small window and records its position in windX and
        // windY.
        Text.setOnTouchListener(new windowSet().MoveWindow(false , params3,windowManager2, floatingView2, R.id.textTextView1,Text,new WindPositionCallback()));
        Menu = floatingView.findViewById(R.id.floatingwindowlayoutImageButton0);
        Minimize = floatingView.findViewById(R.id.floatingwindowlayoutImageButton1);
        Full = floatingView.findViewById(R.id.floatingwindowlayoutImageButton2);
        Close = floatingView.findViewById(R.id.floatingwindowlayoutImageButton3);
        Drag = floatingView.findViewById(R.id.floatingwindowlayoutImageButton4);
        Title = floatingView.findViewById(R.id.floatingwindowlayoutTextView1);
        Title.setText("子窗口");
        Title.setTextColor(Color.BLACK);
        Minimize.setImageResource(R.drawable.ic_minus);
        Full.setImageResource(R.drawable.ic_fullscreen);
        Close.setImageResource(R.drawable.ic_window_close);
        Drag.setImageResource(R.drawable.ic_drag);
        Tick.setImageResource(R.drawable.ic_tick);
        Tick.setColorFilter(Color.WHITE);
        Tick.setBackgroundResource(R.drawable.tick);
        floatingView.setOnTouchListener(onTouchListener);
        Tick.setOnTouchListener(onTouchListener);
        floatingView.setBackgroundResource(R.drawable.bg1);
        floatingView2.setBackgroundResource(R.drawable.circle);
		toolbarLayout = floatingView.findViewById(R.id.floatingwindowlayoutLinearLayout1);
		viewPager = floatingView.findViewById(R.id.viewPager);
        // The Pager callback hands back the page objects: ca() installs the Tick and Menu actions
        // that need them, and list() opens a ListWindow.
        adapter = new FilePagerAdapter(window,context,viewPager,DATA,Tick,null, 
        new Pager(){
        @Override
        public void ca(int type, FilePager filePager, KeyPager keyPager, ListPager listPager) {
			//复制 、添加到笔记本 、Menu
			Tick.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
				// 判断当前显示的页面
				if (viewPager.getCurrentItem() == 0) {
					// 创建一个EditText输入框
					EditText editText = new EditText(context);
					editText.setHint("添加数据");
					editText.setTextSize(14);
					// 创建并配置对话框
					DialogWindow dialog = new DialogWindow(window, context, "创建记事本");
					dialog.ll1.addView(editText);
					dialog.bt3.setText("确认");
					// 使用点击监听
					dialog.bt3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 获取输入框中的内容
								String fileName = editText.getText().toString();
								// 检查内容是否为空
								if (!fileName.equals("")) {
									// An empty name is ignored and the dialog stays open; a
									// non-empty one is added to the adapter's jotter and the
									// dialog closes.
									adapter.jotter.add(context, fileName);
									dialog.close();
								} 
							}
						});
				} else if (viewPager.getCurrentItem() == 2) {
                    // Page 2 only acts when filePager has layout data. Otherwise a short notice is shown.
                    if (filePager == null || filePager.getCaData() == null) {
                        new ToastWindow(context,"未发现布局信息",1000).start();
                    } else {
                        String text1 = filePager.getCa();
                        // 检查文本内容是否为null
                        if (text1 != null) {
                            // 将文本内容复制到剪贴板
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the getCa() text to the clipboard as plain text, then shows
                            // the same text inside an HTML-styled toast.
                            ClipData clip = ClipData.newPlainText("Label", text1);
                            clipboard.setPrimaryClip(clip);
                            String txt =  "已复制  " + "<i><b><font color='" + "#26A69A" + "'>" + text1 + "</front></b></i>";
                            new ToastWindow(context,txt,1000).start();
                        }
                    }
                } 
			}
        });
        // A long press acts only on page 2, adding the getCa() text to the jotter and refreshing
        // it; on pages 0 and 1 it does nothing.
        Tick.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (viewPager.getCurrentItem() == 2) {
							if (filePager == null || filePager.getCaData() == null) {
								new ToastWindow(context, "未发现布局信息", 1000).start();
							} else {
								String text1 = filePager.getCa();
								// 检查文本内容是否为null
								if (text1 != null && adapter.jotter != null) {
									adapter.jotter.add(context, text1);
									adapter.jotter.Refresh(context);
									String txt = "添加到记事本  " + "<i><b><font color='" + "#66CC99" + "'>" + text1 + "</front></b></i>";
                    				new ToastWindow(context,txt,3000).start();
								} 
							}
						} 
						// Returning true consumes the long press, so the click handler above does
						// not also run when the finger lifts.
						return true;
					}

				});
			// Menu acts only on page 2: with no page or no layout data it shows a notice, with an
			// empty ca_json it shows a no-data notice, otherwise it opens a FloatingWindow built
			// from the layout data's title, layout and delimiter.
			Menu.setOnClickListener(new View.OnClickListener(){public void onClick(View v){if(filePager==null||filePager.getCaData()==null){
						if (viewPager.getCurrentItem() == 2) {
						  new ToastWindow(context,"未发现布局信息",1000).start();
						}}else{if(viewPager.getCurrentItem()==2){if(!filePager.getCaData().getCa_json().equals("")){
						 new FloatingWindow(window,context,filePager.getCaData().getTitle(),filePager.getCaData().getLayout(),filePager.getCaData().getDelimiter(),DATA);
							}else{new ToastWindow(context,"暂无数据",2000).start();}}}}});
		}
		    @Override
		    public void list(String path,ArrayList<Integer>ids,String type,String addrule,String front,String after,boolean multiSelect){
			  // Every EditText the adapter reports is passed, with the file path and the list
			  // settings, to a new ListWindow.
			  ArrayList<EditText>edits=adapter.getAllEdit();
			  new ListWindow(window,context ,DATA.FilePath,path,ids,edits,type,front,after,addrule,multiSelect);
		    }});
		viewPager.setAdapter(adapter);
		// Opens on the middle page; Tick's click acts only on pages 0 and 2.
		viewPager.setCurrentItem(1);
		viewPager.addOnPageChangeListener(new PageChangeListener());
        // 最小化
		Minimize.setOnClickListener(new MinimizeClickListener());
		// 还原
		Text.setOnClickListener(new RestoreClickListener());
       //全屏
		Full.setOnClickListener(new FullScreenClickListener(params));
		
        // 设置可以调节单个按钮拖动视图大小的触摸事件监听器
        Drag.setOnTouchListener(new ResizeTouchListener(params));
        // 关闭
		Close.setOnClickListener(new CloseClickListener(window));
	    // Screen size in pixels gives the first upper limits for resizing; the lower limits come
	    // from windowSet.
	    DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		 minWidth = windowSet.minw;
   		 minHeight =  windowSet.minh;
		 maxWidth = dm.widthPixels;
         maxHeight = dm.heightPixels;
		// Each side is the configured size capped to the screen, then raised to the size held by
		// window, which may exceed the screen. Example: screen 1080 wide, windowSet.width 1200, window.w
		// 900 gives 1080; with window.w 1300 it gives 1300.
		int windowWidth = Math.min(maxWidth, windowSet.width);
		int windowHeight = Math.min(maxHeight, windowSet.height);
		params.height = Math.max(windowHeight, window.h); 
	    params.width = Math.max(windowWidth, window.w);
		// The click runs after the size is set, so entering full screen saves that size and
		// leaving it later returns to it.
		if (window.isfull)
		{
           Full.performClick();
		}
		// Position goes to the origin before the first layout update; in full screen this update
		// keeps the MATCH_PARENT size the click just set.
		params.x = 0;
		params.y = 0;
		windowManager.updateViewLayout(floatingView, params);
		// Starts the one-second UpdateTask loop, which runs until CloseFinishTask clears mHandler.
		startTimer(params);

	}
	/**
	 * Posted 300 ms after a minimize click so the zoom animations can play before the views swap.
	 */
	class MinimizeFinishTask implements Runnable {
		public void run() {
			floatingView.setVisibility(View.GONE);
			floatingView2.setVisibility(View.VISIBLE);
		}

	}
	private void startTimer(WindowManager.LayoutParams params) {
		mHandler.postDelayed(new UpdateTask(params), 1000);
	}
	class SavePositionCallback implements onData {

		@Override
		public void Data(final Map<String, Object> data) {
			// The casts need Integer values under "x" and "y"; a missing key fails with a
			// NullPointerException on unboxing.
			savedX = (int) data.get("x");
			savedY = (int) data.get("y");

		}
	}
	class WindPositionCallback implements onData {

		@Override
		public void Data(final Map<String, Object> data) {
			windX = (int) data.get("x");
			windY = (int) data.get("y");
		}
	}
/**
 * Reverse of MinimizeFinishTask, posted 300 ms after the bubble is clicked.
 */
class RestoreFinishTask implements Runnable {
			public void run() {
				floatingView.setVisibility(View.VISIBLE);
				floatingView2.setVisibility(View.GONE);
			}

		}
    // 水平滑动 
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Previous position and offset, compared with the current ones to tell the swipe
		 * direction.
		 */
		private float lastOffset;
		private int lastPosition;
		float alpha;
        public void onPageScrolled(int position, float offset, int offsetPixels) {
			// alpha is how visible Tick is: 0 on the middle page and 1 on pages 0 and 2. Example:
			// swiping from page 1 toward 2 at offset 0.3 gives 0.3; swiping from page 0 toward 1
			// at offset 0.3 gives 0.7.
			if (position == 1) {
				alpha = offset;
			} else if (position == 0 || position == 2) {
				alpha = 1 - offset;
			} else {
				alpha = 1;
			}
			Tick.setAlpha(alpha);
			// Menu fades out as alpha rises to 0.45, changes icon in the 0.45 to 0.47 band, then
			// fades back in. Example: alpha 0.2 gives Menu alpha 1 - 0.2/0.45 ≈ 0.56; alpha 0.8
			// gives (0.8 - 0.47)/0.53 ≈ 0.62. At alpha exactly 0 no branch runs and Menu keeps its
			// alpha.
			if (alpha > 0 && alpha <= 0.45) {
				Menu.setAlpha(1 - (alpha / 0.45f));
			} else if (alpha > 0.45 && alpha <= 0.47) {
				// Up to 0.46 the icon is maximize; above that it follows the swipe direction,
				// restore forward and edit backward, and stays as it is when position plus offset
				// equals the last call.
				if (alpha <= 0.46) {
					Menu.setImageResource(R.drawable.ic_window_maximize);
				} else {
					if (position + offset > lastPosition + lastOffset) {
						Menu.setImageResource(R.drawable.ic_window_restore);
					} else if (position + offset < lastPosition + lastOffset) {
						Menu.setImageResource(R.drawable.ic_edit);
					}
				}

			} else if (alpha > 0.47 && alpha <= 1) {
				Menu.setAlpha((alpha - 0.47f) / 0.53f);
			}
			// Once the pager rests on a page, the icon is set from the current item whatever the
			// band logic chose, and Tick is enabled again on pages 0 and 2.
			if (offset == 0 || offset == 1) {
				if (viewPager.getCurrentItem() == 1) {
					Menu.setImageResource(R.drawable.ic_window_maximize);
				} else if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 2) {
					if (viewPager.getCurrentItem() == 0) {
						Menu.setImageResource(R.drawable.ic_edit);
					} else {
						Menu.setImageResource(R.drawable.ic_window_restore);
					}
					Tick.setEnabled(true);
					Tick.setClickable(true);
				}
			}

			// Tick's icon changes only while it is mostly faded, alpha at most 0.2: tick when
			// swiping forward, add when swiping back.
			if (position + offset > lastPosition + lastOffset) {
				if (alpha <= 0.2) {
					Tick.setImageResource(R.drawable.ic_tick);
				}
			} else if (position + offset < lastPosition + lastOffset) {
				if (alpha <= 0.2) {
					Tick.setImageResource(R.drawable.ic_add);
				}
			}
			lastPosition = position;
			lastOffset = offset;
        }

        /**
         * Repeats the resting-page choice of Menu icon and Tick enabling whenever a page becomes
         * selected.
         */
        public void onPageSelected(int position) {

			if (position == 1) {
				Menu.setImageResource(R.drawable.ic_window_maximize);
			} else if (position == 0 || position == 2) {

				Tick.setEnabled(true);
				Tick.setClickable(true);
				if (viewPager.getCurrentItem() == 0) {
					Menu.setImageResource(R.drawable.ic_edit);
				} else {
					Menu.setImageResource(R.drawable.ic_window_restore);
				}

			}

        }

        public void onPageScrollStateChanged(int state) {
        }
   }

	boolean isSlide = true;
//定时循环申请数据
	class UpdateTask implements Runnable {
		/**
		 * The same LayoutParams object the constructor sized and the listeners change, so each run
		 * passes its current values to updateWindow.
		 */
		WindowManager.LayoutParams params;

        UpdateTask(WindowManager.LayoutParams lp) {
            params=lp;
        }
      
		public void run() {
			// Hands the current full-screen flag, limits and saved size to windowSet.updateWindow;
			// SizeCallback writes back new limits and saved size.
			new windowSet().updateWindow(context, floatingView, params, isFullScreen, maxWidth, maxHeight, savedWidth, savedHeight,new SizeCallback());
			// Reposting itself forms the loop; it ends only when removeCallbacksAndMessages runs
			// on mHandler.
			mHandler.postDelayed(this, 1000);
		}
	class SizeCallback implements onData {

		@Override
		public void Data(Map<String, Object> data) {
			boolean nofullscreen = (boolean)data.get("ui");
			// New limits take effect from the next resize move, since ResizeTouchListener reads
			// these fields on each event.
			maxWidth = (int) data.get("mw");
			maxHeight = (int) data.get("mh");
			savedWidth = (int) data.get("sw");
			savedHeight = (int) data.get("sh");
		}
	}
	}

	String uuid = "";
private class MinimizeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
			 // The main window zooms out while the bubble zooms in; the visibility swap waits 300
			 // ms on a separate main-thread handler.
			 new windowSet().ZoomAnimator(floatingView, 1f, 0f);
	         new windowSet().ZoomAnimator(floatingView2, 0f, 1f);
			new Handler(Looper.getMainLooper()).postDelayed(new MinimizeFinishTask(), 300);
		}
    }
    
    private class RestoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

			new windowSet().ZoomAnimator(floatingView2, 1f, 0f);
			new windowSet().ZoomAnimator(floatingView, 0f, 1f);
			new Handler(Looper.getMainLooper()).postDelayed(new RestoreFinishTask(), 300);

		}
    }
    
    // 全屏按钮的点击监听器 
    
    private class FullScreenClickListener implements View.OnClickListener {
		WindowManager.LayoutParams p;
        public FullScreenClickListener(WindowManager.LayoutParams params) {
			p =params;
		}
        @Override
        public void onClick(View v) {
            // Leaving restores the saved size and position; these may differ from the values
            // stored on entry, because drags rewrite savedX and savedY and SizeCallback rewrites
            // savedWidth and savedHeight.
            if (isFullScreen) {
                // 退出全屏
                p.width = savedWidth;
                p.height = savedHeight;
                p.x = savedX;
                p.y = savedY;
                p.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				windowManager.updateViewLayout(floatingView, p);
                isFullScreen = false;
				Full.setImageResource(R.drawable.ic_fullscreen);
				Drag.setVisibility(View.VISIBLE);
            } else {
                // 进入全屏
                savedWidth = p.width;
                savedHeight = p.height;
                savedX = p.x;
                savedY = p.y;
                p.width = WindowManager.LayoutParams.MATCH_PARENT;
                p.height = WindowManager.LayoutParams.MATCH_PARENT;
                // 全屏时隐藏状态栏
                p.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
               windowManager.updateViewLayout(floatingView, p);
                isFullScreen = true;
				Full.setImageResource(R.drawable.ic_fullscreen_exit);
				// Drag is hidden so the window cannot be resized while it fills the screen.
				Drag.setVisibility(View.GONE);
			}
		}
    }
    
    // 拖动按钮调整窗口大小的触摸事件监听器 
    
    private class ResizeTouchListener implements View.OnTouchListener {
		
		WindowManager.LayoutParams paramsResize;
		public ResizeTouchListener(WindowManager.LayoutParams params) {
			paramsResize=params;
		}
		float dx;
		float dy;
		int newDeltaWidth;
    	int newDeltaHeight;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
			
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
					// Width and height are read from the params, so they must already be pixel
					// sizes, as the constructor sets, for the additions below to work.
					initialX = paramsResize.x;
					initialY = paramsResize.y;
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
					isResizing = true;
                    initialWidth = paramsResize.width;
                    initialHeight = paramsResize.height;
                    return true;
                case MotionEvent.ACTION_UP:
                    isResizing = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (isResizing) {
                       dx = event.getRawX() - initialTouchX;
                       dy = event.getRawY() - initialTouchY;
                       // Each move adds only the distance since the previous event, because
                       // initialTouchX and initialTouchY are reset below, then clamps to the
                       // limits. Example: width 600 and dx 40 give 640 if that lies within the
                       // limits; with maxWidth 1080, dx 600 is clamped to 1080.
                       newDeltaWidth = paramsResize.width + (int) dx;
                       newDeltaHeight = paramsResize.height + (int) dy;
					int val = Math.min(maxWidth, Math.max(minWidth, newDeltaWidth));
					int val1 = Math.min(maxHeight, Math.max(minHeight, newDeltaHeight));
					paramsResize.width = val;
					paramsResize.height = val1;
					windowManager.updateViewLayout(floatingView, paramsResize);
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
                    return true;
                    }
                    // A move without a preceding down, or any other action, is not consumed.
                    break;
            }
		 return false; 
        }
    }
    
    // 关闭按钮的点击监听器 
    
    private class CloseClickListener implements View.OnClickListener {
		Window window;
        public CloseClickListener(Window w) {
			window=w;
		}
        @Override
        public void onClick(View v) {
			// Only the main view is animated; the bubble is removed without animation once the 300
			// ms delay ends.
			new windowSet().ZoomAnimator(floatingView, 1f, 0f);
			new Handler(Looper.getMainLooper()).postDelayed(new CloseFinishTask(window), 300);
		}
        class CloseFinishTask implements Runnable {
			Window window;
			public CloseFinishTask(Window w) {
				window =w;
			}
			public void run() {
                if (mHandler != null) {
                    // Clearing mHandler stops the UpdateTask loop before the views are removed.
                    mHandler.removeCallbacksAndMessages(null);
                }
				if (window != null) {
					// uuid is the id this window was registered under in window.create.
					window.remove(uuid);
					window.smallwindow.remove(floatingView2);
				}
			}
	 }
	}
}
