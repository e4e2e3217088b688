/*
 * Builds a floating overlay window that hosts a three-page ViewPager and a Tick button whose job
 * depends on the current page. The constructor inflates the layout, registers it through
 * window.create under a generated uuid, and wires the move, resize, fullscreen and close controls,
 * all of which edit one shared LayoutParams object. The pager callback attaches Tick's click
 * handlers and opens list windows. After the starting size is set, a once-per-second runnable
 * refreshes the size limits and saved sizes until Close removes the window.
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

import androidx.viewpager.widget.ViewPager;

import com.syvomex.Data;
import com.syvomex.Interface.Pager;
import com.syvomex.Interface.onCa;
import com.syvomex.Interface.onData;
import com.syvomex.R;

import java.util.ArrayList;
import java.util.Map;

public class FileWindow{
	private Context context;
	private Handler mHandler;
	private WindowManager windowManager;
	private View floatingView;
	ImageButton Tick,Menu,Minimize,Full,Close,Drag;
	TextView Title;
	Data DATA;
	LinearLayout ll1;
	ViewPager viewPager;
	FilePagerAdapter adapter;
	//用于调整窗口大小的变量
	private boolean isResizing = false;
	/**
	 * Resize bookkeeping filled on ACTION_DOWN of the Drag button; the move step works from params
	 * and the last touch point.
	 */
	private int initialX, initialY, initialWidth, initialHeight;
	private float initialTouchX, initialTouchY;
	/**
	 * Limits for resizing and the size and position restored when leaving fullscreen; the move
	 * callback and the one-second updater both rewrite some of these.
	 */
	private int maxWidth,maxHeight,minWidth,minHeight,savedWidth,savedHeight,savedX,savedY;
	//是否全屏
	private boolean isFullScreen = false;
	/**
	 * Key that identifies this window in the Window registry, used again by Close to remove it.
	 */
	private String uuid ="";
	boolean isSlide =true;
	public FileWindow(Window window,Context context,String filePath,String fileName,onCa callback){
		//初始化参数
		this.context = context;
		mHandler =  new Handler(Looper.getMainLooper());
		DATA = new Data(filePath,fileName);
		floatingView = LayoutInflater.from(context).inflate(R.layout.floating_window_layout, null);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT,//宽度
			WindowManager.LayoutParams.WRAP_CONTENT,//高度
			WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,//系统级窗口
			0,
			PixelFormat.TRANSLUCENT
		);
		//窗口动画
		new windowSet().ZoomAnimator(floatingView,0f,1f);
		//生成窗口标识
		uuid =	new windowSet().generateUUID();
		// 添加窗口
		windowManager = window.create(floatingView, params,new String[]{"false",uuid});
		Tick =floatingView.findViewById(R.id.floatingwindowlayoutImageButton5);
		//移动窗口
		View.OnTouchListener touch = new windowSet().MoveWindow(isFullScreen,params,windowManager,floatingView,R.id.floatingwindowlayoutImageButton5,Tick,new onData(){
				@Override
				public void Data(Map<String,Object> data){
					// The casts unbox Integer values, so a map without the "x" or "y" key would
					// throw a NullPointerException here.
					savedX = (int)data.get("x");
					savedY = (int)data.get("y");
				}
			});
		
		Menu =floatingView.findViewById(R.id.floatingwindowlayoutImageButton0);
		Minimize = floatingView.findViewById(R.id.floatingwindowlayoutImageButton1);
		Full = floatingView.findViewById(R.id.floatingwindowlayoutImageButton2);
		Close = floatingView.findViewById(R.id.floatingwindowlayoutImageButton3);
		Drag = floatingView.findViewById(R.id.floatingwindowlayoutImageButton4);
		Title = floatingView.findViewById(R.id.floatingwindowlayoutTextView1);
		
		//标题框
		Title.setText("选择");
			
		Title.setTextColor(Color.BLACK);
		Title.setPadding(20,0,0,0);
		Title.setSingleLine(true);
		//设定按钮图标
		Minimize.setImageResource(R.drawable.ic_minus);
		Full.setImageResource(R.drawable.ic_fullscreen);
		Close.setImageResource(R.drawable.ic_window_close);
		Drag.setImageResource(R.drawable.ic_drag);
		Tick.setImageResource(R.drawable.ic_tick);
		Tick.setColorFilter(Color.WHITE);
		//去掉菜单按钮
		Menu.setVisibility(View.GONE);
		Tick.setBackgroundResource(R.drawable.tick);
		
		//窗口的触摸和点击监听器
		floatingView.setOnTouchListener(touch);
		Tick.setOnTouchListener(touch);
		//背景
		floatingView.setBackgroundResource(R.drawable.bg1);
		ll1= floatingView.findViewById(R.id.floatingwindowlayoutLinearLayout1);
		viewPager = floatingView.findViewById(R.id.viewPager);
		//适配器
		adapter = new FilePagerAdapter(window,context, viewPager,DATA,Tick, callback,new Pager(){
				@Override
				public void ca(int type,FilePager filePager,KeyPager keyPager,ListPager listPager){
					// Tick's click handlers are only attached once the adapter reports its pages
					// through this callback, not when Tick is created.
					Tick.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View p ){
								// Page 0 opens a dialog for adding a jotter entry; empty text is
								// ignored and the dialog stays open.
								if(viewPager.getCurrentItem() ==0){
									final EditText ED = new EditText(context);
									ED.setHint("添加数据");
									ED.setTextSize(14);
									final DialogWindow dialog =   new DialogWindow(window,context,"创建记事本");
									dialog.ll1.addView(ED);
									dialog.bt3.setText("确认");
									dialog.bt3.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View p ){
												String string = ED.getText().toString();
												if(!string.equals("")){
													 adapter.jotter.add(context,string);
													dialog.close();
												}
											}
										});

								}else if(viewPager.getCurrentItem() ==2 &&  filePager!=null && filePager.getCaData()!=null){
									String string = filePager.getCa();
									if(string!=null){
										callback.CA(string);
										Close.performClick();
									}
								}
							}
						});
					// On page 2 a long press adds the value to the jotter and shows a toast
					// instead of returning it; returning true consumes the event so no click
					// follows.
					Tick.setOnLongClickListener(new View.OnLongClickListener() {
							@Override public boolean	onLongClick(View p){
								if(	viewPager.getCurrentItem() ==2){
									if( filePager!=null && filePager.getCaData()!=null){
										String string = filePager.getCa();
										if(string!=null){
											if(adapter.jotter!=null){
												adapter.jotter.add(context,string);
												new ToastWindow(context,"添加到记事本  "+"<i><b><font color='#66CC99'>"+string+"</front></b></i>",3000).start();
											}
										}
									}else{
										new ToastWindow(context,"未发现布局信息",1000).start();
									}
								}
								return true;
							}
						});
				}
				@Override
				public void list(String path, ArrayList<Integer> ids, String type, String addrule, String front, String after, boolean multiSelect){
					// Hands every EditText from the adapter's pages to the new ListWindow along
					// with the path, ids and rule strings.
					ArrayList<EditText> edits = adapter.getAllEdit();
					new ListWindow(window,context,DATA.FilePath ,path,ids,edits,type,front,after,addrule,multiSelect);
				}
			});
		// The adapter must be set before setCurrentItem, otherwise the pager has no pages to
		// select.
		viewPager.setAdapter(adapter);
		//默认显示中间页
		viewPager.setCurrentItem(1);

		Minimize.setVisibility(View.GONE);
		//前一个index.
		final int[] lastPosition = {0};
		// 用于记录上一次的偏移量
		final float[] lastOffset = {0};

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// 临时透明度
					float tempAlpha;
					// Tick is fully visible on pages 0 and 2 and transparent on page 1: at
					// position 1 with offset 0.3 the alpha is 0.3, and at position 0 with offset
					// 0.75 it is 0.25.
					if (position ==1){
						tempAlpha = positionOffset;
					}else if(position ==0 || position==2){
						tempAlpha = 1-positionOffset;
					}else{
						tempAlpha  =1;
					}
					Tick.setAlpha(tempAlpha);

					if(viewPager.getCurrentItem()!= 1){
						if(viewPager.getCurrentItem() ==0 || viewPager.getCurrentItem() ==2){
							Tick.setEnabled(true);
							Tick.setClickable(true);
						}
					}
					//如果按钮透明了就改变按钮图标
					if((position + positionOffset)  >  (lastPosition[0] + lastOffset[0])){
						if(tempAlpha <= 0.2){
							Tick.setImageResource(R.drawable.ic_tick);
						}
					} else if ((position + positionOffset)  < (lastPosition[0] + lastOffset[0])){
						if(tempAlpha <= 0.2){
							Tick.setImageResource(R.drawable.ic_add);
						}
					}
					//更新最后的位置和偏移量
					lastPosition[0] = position;
					lastOffset[0] = positionOffset;
				}
				@Override
				public void onPageSelected(int position){
					// Reaching page 0 or 2 re-enables Tick; nothing here disables it on page 1.
					if(position !=1){
						if(position ==0 || position ==2){
							Tick.setEnabled(true);
							Tick.setClickable(true);
						}
					}
				}
				@Override public void onPageScrollStateChanged(int p1){
				}
			});
		//全屏按钮
		Full.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fullscreen stores the current size and position, switches to MATCH_PARENT,
					// and hides Drag so the window cannot be resized while it fills the screen.
					if (isFullScreen) {
						// 退出全屏
						params.width = savedWidth;
						params.height = savedHeight;
						params.x = savedX;
						params.y = savedY;
						params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
						windowManager.updateViewLayout(floatingView, params);
						isFullScreen = false;
						Full.setImageResource(R.drawable.ic_fullscreen);
						Drag.setVisibility(View.VISIBLE);
					} else {
						// 进入全屏
						savedWidth = params.width;
						savedHeight = params.height;
						savedX = params.x;
						savedY = params.y;
						params.width = WindowManager.LayoutParams.MATCH_PARENT;
						params.height = WindowManager.LayoutParams.MATCH_PARENT;
						params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						windowManager.updateViewLayout(floatingView, params);
						isFullScreen = true;
						Full.setImageResource(R.drawable.ic_fullscreen_exit);
						Drag.setVisibility(View.GONE);
					}
				}
			});
		//调整窗口大小的触摸监听器
		Drag.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {    
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Records the starting touch point so each move can measure how far the
						// finger went.
						initialX = params.x;
						initialY = params.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						isResizing = true;
						initialWidth = params.width;
						initialHeight = params.height;
						return true;
					case MotionEvent.ACTION_MOVE:
						if (isResizing) {
							// Both touch points are reset after every move, so dx and dy are the
							// change since the previous event: a 600 px wide window dragged 40 px
							// right becomes 640, then is clamped between minWidth and maxWidth.
							float dx = event.getRawX() - initialTouchX;
							float dy = event.getRawY() - initialTouchY;
							int newWidth = params.width + (int)dx;
							int newHeight = params.height + (int)dy;
							// 确保不超过屏幕边界
							newWidth = Math.min(maxWidth, Math.max(minWidth, newWidth));
							newHeight = Math.min(maxHeight,Math.max(minHeight, newHeight));
							params.width = newWidth;
							params.height = newHeight;
							windowManager.updateViewLayout(floatingView, params);
							initialTouchX = event.getRawX();
							initialTouchY = event.getRawY();
							return true;
						}
						break;
					case MotionEvent.ACTION_UP:
						isResizing = false;
						return true;
				}
				// Actions other than down, up and a move during a resize are left unhandled.
				return false;
			}
	    });
		//关闭
		Close.setOnClickListener(new View.OnClickListener(){
				@Override public void onClick(View p){
					// Plays the shrink animation first and removes the window 300 ms later, also
					// clearing mHandler so the one-second updater stops.
					new windowSet().ZoomAnimator(floatingView,1f,0f);
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
							@Override public void run(){
								if(mHandler!=null){
									mHandler.removeCallbacksAndMessages(null);
								}
								if(window!=null){
									window.remove(uuid);
								}
							}
						}, 300);
				}
			});

		//获取屏幕尺寸和最小宽高
		DisplayMetrics dm = new DisplayMetrics();
		// The screen size in pixels becomes the upper limit for resizing.
		windowManager.getDefaultDisplay().getMetrics(dm);
		minWidth = windowSet.minw;
		minHeight = windowSet.minh;
		maxWidth = dm.widthPixels;
		maxHeight = dm.heightPixels;
		//宽度和高度
		params.width =	Math.max(Math.min(maxWidth ,windowSet.width),window.w);
		params.height = Math.max(Math.min(maxHeight,windowSet.height),window.h);

		// Entering fullscreen here saves the width and height just computed, so leaving fullscreen
		// later restores them.
		if(window.isfull){
			Full.performClick();
		}
		//重置
		params.x = 0;
		// Position is reset after the possible fullscreen switch, so the window starts at x 0, y
		// 0.
		params.y = 0;
		//重新更新布局
		windowManager.updateViewLayout(floatingView, params);
		startTimer(params);// 开始定时器
	}
	private void startTimer(final WindowManager.LayoutParams params) {
		// Only the first run is scheduled here; WindowSizeUpdater posts itself again each time it
		// runs.
		mHandler.postDelayed(new WindowSizeUpdater(params),1000);//每秒更新一次
	}
	class WindowSizeUpdater implements Runnable {
		private final WindowManager.LayoutParams params;

		WindowSizeUpdater(WindowManager.LayoutParams params) {
			this.params = params;
		}
		@Override
		public void run() {
			windowSet windowSize = new windowSet();
			// The updater receives the current limits and saved sizes, and the callback stores the
			// values it reports back so that resizing and fullscreen exit use them.
			windowSize.updateWindow(context,floatingView, params, isFullScreen,maxWidth,maxHeight,savedWidth,savedHeight,new onData(){
					@Override
					public void Data(Map<String,Object> data){
						// Every key is cast and unboxed, so each of "ui", "mw", "mh", "sw" and
						// "sh" must be present in the map.
						boolean f= (boolean) data.get("ui");
						maxWidth = (int) data.get("mw");
						maxHeight = (int) data.get("mh");
						savedWidth = (int) data.get("sw");
						savedHeight = (int) data.get("sh");
					}
				});
			// 每秒重复执行
			mHandler.postDelayed(this, 1000);
		}
	}
}
