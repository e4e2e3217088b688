/*
 * Runs a foreground service that shows two overlay windows: a draggable, resizable main window
 * with a three-page ViewPager, and a small bubble window that replaces it while it is minimized.
 * onCreate waits until onStartCommand has stored the start intent, then init reads two path
 * extras, builds both overlays through Window and windowSet, wires the title-bar buttons and
 * pager, and restores the saved size and bubble position from the "set" preferences. The listeners
 * and the one-second timer share fields such as isFullScreen, isGone, the saved geometry and the
 * size bounds, so a change made by one is seen by the others. A repeating alarm sends a start
 * intent to the service every minute, and onDestroy stops the timer, cancels the alarm and removes
 * both overlays.
 */
package com.syvomex.window;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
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

import androidx.core.app.NotificationCompat;
import androidx.viewpager.widget.ViewPager;

import com.syvomex.Data;
import com.syvomex.Interface.Pager;
import com.syvomex.Interface.onData;
import com.syvomex.R;
import com.syvomex.createview.CreateView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Bound clients reach this instance through LocalBinder, but the windows are only built once a
 * start intent has arrived through onStartCommand.
 */
public class FloatingWindowService extends Service {

	/**
	 * Both managers come from the same getSystemService call; the first places the main window and
	 * the second places the bubble.
	 */
	private WindowManager windowManager,windowManager2;

	/**
	 * floatingView is the main window with its title bar and pager; floatingView2 is the bubble
	 * inflated from the img layout.
	 */
	private View floatingView,floatingView2;
	
	ImageButton Menu,Minimize,Full,Close,Drag,Tick,Img;
	LinearLayout contentLayout;
	TextView Title;
	FilePagerAdapter adapter;
	Context appContext;
	private Handler mHandler;
	/**
	 * The empty defaults are replaced in init by the "1" and "2" extras, which can be null when
	 * the intent lacks them.
	 */
	String FilePath="";
	String CaPath="";
	Intent windowintent;
	Data DATA;
	private final IBinder binder = new LocalBinder();

	/**
	 * savedX/savedY/savedWidth/savedHeight hold the geometry restored when leaving full screen,
	 * and savedX/savedY also follow every drag of the main window. minWidth..maxHeight clamp
	 * manual resizing, and maxWidth/maxHeight are refreshed by the timer.
	 */
	private int windX,windY,initialX,initialY,minWidth,maxWidth,minHeight,maxHeight,savedX,savedY,savedWidth,savedHeight,initialWidth,initialHeight;
	private float initialTouchX,initialTouchY;
	/**
	 * isGone is true while only the bubble is visible; the timer stops persisting the size while
	 * it is set or while in full screen.
	 */
	private boolean isResizing = false,isFullScreen = false,isGone = false;
	
	String uuid = "";
	SharedPreferences sp;
	Window window;
	AlarmManager alarmManager;
	PendingIntent pendingIntent;
	boolean isSlide = true;
	
	// Re-syncs the window size every second and stores it while the window is shown normally
	private void startTimer(final WindowManager.LayoutParams params){
		// The first run comes after 1 s, and each run reposts itself on mHandler, so it repeats
		// until onDestroy clears that handler.
		mHandler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					// The callback copies the returned max and saved sizes back into the fields
					// that the Drag listener uses for clamping and the Full listener uses for
					// restoring.
					new windowSet().updateWindow(FloatingWindowService.this,floatingView,params, isFullScreen, maxWidth, maxHeight, savedWidth, savedHeight, new onData() {

							@Override
							public void Data(Map<String, Object> map) {
								boolean ui = (boolean) map.get("ui");
								maxWidth = (int) map.get("mw");
								maxHeight = (int) map.get("mh");
								savedWidth = (int) map.get("sw");
								savedHeight = (int) map.get("sh");
								window.isfull = isFullScreen;
								window.w = params.width;
								window.h = params.height;
								// Only the normal windowed size is stored, so a full-screen or
								// minimized state never becomes the size restored on the next
								// start.
								if (sp != null && !isFullScreen && !isGone) {
									sp.edit().putInt("窗口高度",window.h).putInt("窗口宽度",window.w).commit();
								}
							}
						});
					
					mHandler.postDelayed(this, 1000);
				}
			}, 1000);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Polls until onStartCommand has delivered the start intent, then builds the windows
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					// onStartCommand runs after onCreate returns, so the first check normally
					// finds no intent and retries every 100 ms.
					if (windowintent == null)
					{
						handler.postDelayed(this,100);
					}
					else
					{
						init();
						handler.removeCallbacksAndMessages(null);
					}
					
				}
			},100);
	}

	/**
	 * sp and mHandler are assigned first because later steps here, the listeners and startTimer
	 * read them.
	 */
	public void init() {
		sp = getSharedPreferences("set", Context.MODE_PRIVATE);
		appContext = this;
		mHandler = new Handler(Looper.getMainLooper());
		if (windowintent!= null)
		{
			FilePath = windowintent.getStringExtra("1");
			CaPath = windowintent.getStringExtra("2");
			// With both extras missing, a 3 s toast is shown and then a long press on Close is
			// simulated, which animates the window away and stops the service. Close is assigned
			// further down in this same call, long before the delay fires.
			if (FilePath == null && CaPath == null)
			{
				new ToastWindow(this, "服务出现错误3秒后关闭", 3000).start();
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
						@Override
						public void run()
						{
							handler.removeCallbacksAndMessages(null);
							Close.performLongClick();
						}
					}, 3000);
			}
		}
		DATA = new Data(FilePath,CaPath);

        floatingView = LayoutInflater.from(this).inflate(R.layout.floating_window_layout, null);
		// FLAG_NOT_TOUCH_MODAL lets touches outside the main window reach windows behind it while
		// the window can still take focus for text input; the bubble's FLAG_NOT_FOCUSABLE keeps it
		// from ever taking key focus.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
			PixelFormat.TRANSLUCENT);
		final WindowManager.LayoutParams params2 = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager2 = (WindowManager) getSystemService(WINDOW_SERVICE);
		floatingView2 = LayoutInflater.from(this).inflate(R.layout.img, null);
		// The same 0-then-1 call is used by the Minimize and Img handlers on whichever view is
		// being shown.
		new windowSet().ZoomAnimator(floatingView2,0,1);
        // The main window starts hidden, so the bubble is what appears first.
        floatingView.setVisibility(View.GONE);
		if (window == null) {
			window = new Window(this, windowManager, windowManager2);
		}
		
		// A fresh UUID is generated on every init and passed to window.create together with the
		// literal "true".
		uuid = new windowSet().generateUUID();
        window.create(floatingView, params, new String[]{"true", uuid});
		window.smallWindow().create(floatingView2, params2);
		Tick = floatingView.findViewById(R.id.floatingwindowlayoutImageButton5);
		// One listener is shared by the whole main window and the Tick button, so either one drags
		// it. Each reported position goes into savedX/savedY, so leaving full screen returns to
		// the last dragged spot.
		View.OnTouchListener touch = new windowSet().MoveWindow(isFullScreen, params, windowManager, floatingView, R.id.floatingwindowlayoutImageButton5, Tick, new onData() {

				@Override
				public void Data(Map<String, Object> data)
				{
					savedX = (int) data.get("x");
					savedY = (int) data.get("y");
				}
			});
		Img = floatingView2.findViewById(R.id.imgImageButton1);
		// Bubble positions are written to preferences on each report and read back near the end of
		// init.
		View.OnTouchListener touch2 = new windowSet().MoveWindow(false, params2, windowManager2, floatingView2, R.id.imgImageButton1, Img, new onData() {

				@Override
				public void Data(Map<String, Object> data)
				{
					windX = (int) data.get("x");
					windY = (int) data.get("y");
					if (sp != null) {
						sp.edit().putInt("小窗口x",windX).putInt("小窗口y",windY).commit();
					}
				}
			});
		Menu = floatingView.findViewById(R.id.floatingwindowlayoutImageButton0);
        Minimize = floatingView.findViewById(R.id.floatingwindowlayoutImageButton1);
        Full = floatingView.findViewById(R.id.floatingwindowlayoutImageButton2);
        Close = floatingView.findViewById(R.id.floatingwindowlayoutImageButton3);
        Drag = floatingView.findViewById(R.id.floatingwindowlayoutImageButton4);
        Title = floatingView.findViewById(R.id.floatingwindowlayoutTextView1);

        Title.setText("主窗口");
		Title.setTextColor(Color.BLACK);
		Title.setSingleLine(true);

        Img.setBackgroundResource(R.drawable.ic_window);
		Menu.setImageResource(R.drawable.ic_home);
        Minimize.setImageResource(R.drawable.ic_minus);
        Full.setImageResource(R.drawable.ic_fullscreen);
        Close.setImageResource(R.drawable.ic_window_close);
        Drag.setImageResource(R.drawable.ic_drag);
		Tick.setImageResource(R.drawable.ic_tick);
		Tick.setColorFilter(Color.WHITE);
        Tick.setBackgroundResource(R.drawable.tick);

        floatingView.setOnTouchListener(touch);
		Tick.setOnTouchListener(touch);
		Img.setOnTouchListener(touch2);
		floatingView.setBackgroundResource(R.drawable.bg1);
		floatingView2.setBackgroundResource(R.drawable.circle);
		contentLayout = floatingView.findViewById(R.id.floatingwindowlayoutLinearLayout1);
		// Removes whatever the layout placed in the content area before the pager is added as its
		// only child.
		contentLayout.removeAllViews();
		final ViewPager vpg = new ViewPager(this);
		CreateView cViews = new CreateView();
		cViews.setLayoutParams(this, vpg, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0, null);
		contentLayout.addView(vpg);
		
		adapter = new FilePagerAdapter(window ,getApplicationContext(), vpg,DATA,Tick,null, new Pager(){

				@Override
				public void ca(int type, final FilePager filePager, KeyPager keyPager, ListPager listPager) {

					// The click action depends on the visible page. Page 0 opens a note dialog,
					// page 2 copies the current ca text to the clipboard, and page 1 does nothing.
					Tick.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View p1)
							{
								if (vpg.getCurrentItem() ==  0)
								{
									if (adapter.jotter != null)
									{
										final EditText edit = new EditText(appContext);
										edit.setHint("添加数据");
										edit.setTextSize(14);

										final DialogWindow dialog = new DialogWindow(window, appContext, "创建记事本");
										dialog.ll1.addView(edit);
										dialog.bt3.setText("确认");
										dialog.bt3.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View p1)
												{
													String editText = edit.getText().toString();
													// Empty input is ignored and the dialog stays open.
													if (!editText.equals("")){
														adapter.jotter.add(appContext, editText);
														dialog.close();
													}
												}
											});

									}
								}else if (vpg.getCurrentItem() == 2){
									// If no ca data is loaded, a toast is shown instead of
									// copying.
									if (filePager != null && filePager.getCaData()!= null){
										String txt = filePager.getCa();
										if ( txt!=null) {
											ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
											clipboard.setPrimaryClip(ClipData.newPlainText("Label", txt));
											new ToastWindow(FloatingWindowService.this,  "已复制  "+"<i><b><font color='#26A69A'>"+txt+"</front></b></i>", 1000).start();
										}
									}else{
										new ToastWindow(FloatingWindowService.this, "未发现布局信息" , 1000).start();
									}
								}
							}
						});
					// On page 2, a long press appends the ca text to the jotter and refreshes it.
					// It always returns true, so no click fires after the long press.
					Tick.setOnLongClickListener(new View.OnLongClickListener(){

							@Override
							public boolean onLongClick(View p1) {
								if (vpg.getCurrentItem() == 2){
									if (filePager != null && filePager.getCaData()!= null){
										String txt = filePager.getCa();
										if ( txt!=null) {
											if (adapter.jotter!= null)
											{
												adapter.jotter.add(appContext, txt);
												adapter.jotter.Refresh(appContext);
												new ToastWindow(FloatingWindowService.this, "添加到记事本  "+"<i><b><font color='#66CC99'>"+txt+"</front></b></i>", 3000).start();
											}
										}
									}else{
										new ToastWindow(FloatingWindowService.this, "未发现布局信息" , 1000).start();
									}
								}
								return true;
							}
						});
					
					// Only page 2 reacts. It opens a FloatingWindow built from the ca title,
					// layout and delimiter when the ca JSON is non-empty.
					Menu.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View p1)
							{
								if (filePager != null && filePager.getCaData() != null){
									if (vpg.getCurrentItem() == 2) {
										if (!filePager.getCaData().getCa_json().equals("")) {
											new FloatingWindow(window , FloatingWindowService.this, filePager.getCaData().getTitle(),filePager.getCaData().getLayout(),filePager.getCaData().getDelimiter(),DATA);
										} else {
											new ToastWindow(FloatingWindowService.this, "暂无数据", 2000).start();
										}
									}
								}else{
									if (vpg.getCurrentItem() == 2){
										new ToastWindow(FloatingWindowService.this,"未发现布局信息",1000).start();
									}
								}
							}
						});
						
				}

				@Override
				public void list(final String path, final ArrayList<Integer> ids, final String type, final String addrule, final String front, final String after, final boolean multiSelect) {
					
					// Collects the adapter's current EditText fields and hands them, with the list
					// parameters from the pager, to a new ListWindow.
					ArrayList<EditText> edits = adapter.getAllEdit();
					new ListWindow(window,appContext,DATA.FilePath,path,ids,edits,type,front,after,addrule,multiSelect);
				}
				
			});
			
		vpg.setAdapter(adapter);
		// Starts on the middle page, where the Tick button is fully transparent.
		vpg.setCurrentItem(1);
		vpg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				private float lastOffset = 0;
				private int lastPosition = 0;
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
					// alpha measures how far the pager is from page 1, and position is the left
					// page of the pair in view. For example, position 1 with offset 0.3 gives
					// alpha 0.3 toward page 2, and position 0 with offset 0.3 gives 0.7 because it
					// is still near page 0.
					float alpha = 0;
					if (position == 1){
						alpha = positionOffset;
					}else if (position == 0 || position == 2 ) {
						alpha = (1 - positionOffset);
					}
					Tick.setAlpha(alpha);
					// Menu fades out as alpha rises to 0.45 and fades back in above 0.47. For
					// example, alpha 0.2 gives 1 - 0.2/0.45 ≈ 0.56, and alpha 0.8 gives 0.33/0.53
					// ≈ 0.62.
					if (alpha > 0 && alpha <= 0.45) {
						Menu.setAlpha(1-(alpha / 0.45f));
						
					}else if (alpha > 0.45 && alpha <= 0.47){
						// The icon is swapped inside the 0.45–0.47 band, where Menu is
						// transparent. Below 0.46 it shows home, and above that the swipe
						// direction picks restore for a forward swipe toward page 2 or edit for a
						// backward swipe toward page 0.
						if (alpha > 0.45 && alpha <= 0.46) {
							Menu.setImageResource(R.drawable.ic_home);
						}else if(position + positionOffset > lastPosition + lastOffset){
							Menu.setImageResource(R.drawable.ic_window_restore);
							
						}else if(position + positionOffset < lastPosition + lastOffset){
							Menu.setImageResource(R.drawable.ic_edit);
							
						}
						
					}else if (alpha > 0.47 && alpha <= 1) {
						Menu.setAlpha( (alpha - 0.47f ) / 0.53f );
					}
					
					// When the scroll settles on a page, the icon is set from the current item
					// directly, so a fast swipe that skips the narrow band still ends with the
					// right icon.
					if (positionOffset == 0 || positionOffset == 1){
						if (vpg.getCurrentItem() == 1){
							Menu.setImageResource(R.drawable.ic_home);
						}else if (vpg.getCurrentItem() == 0 || vpg.getCurrentItem() == 2){
							if (vpg.getCurrentItem() == 0){
								Menu.setImageResource(R.drawable.ic_edit);
							}else{
								Menu.setImageResource(R.drawable.ic_window_restore);
							}
							Tick.setEnabled(true);
							Tick.setClickable(true);
						}
					}
					
					// The Tick icon is swapped only while alpha is at most 0.2, where it is nearly
					// invisible. It shows a tick when moving forward toward page 2 and an add icon
					// when moving backward toward page 0.
					if (position + positionOffset > lastPosition + lastOffset){
						if (alpha <= 0.2) {
							Tick.setImageResource(R.drawable.ic_tick);
						}
					}else if(position + positionOffset < lastPosition + lastOffset){
						if (alpha <= 0.2) {
							Tick.setImageResource(R.drawable.ic_add);
						}
					}
					// Stored so the next callback can compare positions and tell the swipe
					// direction.
					lastPosition = position;
					lastOffset = positionOffset;
				}
				
				@Override
				public void onPageSelected(int position)
				{
					// Repeats the settled-state icon choice for selections that arrive without a
					// final zero-offset scroll callback.
					if (position == 1){
						Menu.setImageResource(R.drawable.ic_home);
					}else if (position == 0 || position == 2 ) {
						Tick.setEnabled(true);
						Tick.setClickable(true);
						if (vpg.getCurrentItem() == 0 ){
							Menu.setImageResource(R.drawable.ic_edit);
						}else{
							Menu.setImageResource(R.drawable.ic_window_restore);
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int p1) {
					
				}

				
			
		});
		
        // Entering full screen saves the current geometry, matches the parent and adds
        // FLAG_FULLSCREEN. Leaving restores the saved geometry and clears the flag. The resize
        // handle is hidden while in full screen.
        Full.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1)
				{
					if (isFullScreen)
					{
						params.width = savedWidth;
						params.height = savedHeight;
						params.x = savedX;
						params.y = savedY;
						params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
						windowManager.updateViewLayout(floatingView, params);
						isFullScreen = false;
						Full.setImageResource(R.drawable.ic_fullscreen);
						Drag.setVisibility(View.VISIBLE);
					}
					else
					{
						savedWidth = params.width;
						savedHeight = params.height;
						savedX = params.x;
						savedY = params.y;
						params.width = WindowManager.LayoutParams.MATCH_PARENT;
						params.height = WindowManager.LayoutParams.MATCH_PARENT;
						params.flags = params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
						windowManager.updateViewLayout(floatingView, params);
						isFullScreen = true;
						Full.setImageResource(R.drawable.ic_fullscreen_exit);
						Drag.setVisibility(View.GONE);
					}
					window.isfull = isFullScreen;
				}
			});

        // Both views animate at once, and the visibility swap happens after 300 ms. isGone
        // therefore turns true only after the delay, so the timer can still save the size until
        // then.
        Minimize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View p1)
				{
					new windowSet().ZoomAnimator(floatingView, 1, 0);
					new windowSet().ZoomAnimator(floatingView2, 0, 1);
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							
							@Override
							public void run()
							{
								floatingView.setVisibility(View.GONE);
								floatingView2.setVisibility(View.VISIBLE);
								isGone = true;
							}
						}, 300);
				}
			});
        Img.setOnClickListener(new View.OnClickListener() {
				@Override					
				public void onClick(View p1)
				{
					new windowSet().ZoomAnimator(floatingView2, 1, 0);
					new windowSet().ZoomAnimator(floatingView, 0, 1);
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

							@Override
							public void run()
							{
								floatingView.setVisibility(View.VISIBLE);
								floatingView2.setVisibility(View.GONE);
								isGone = false;
							}
						}, 300);
					
				}
				
			});
        // DOWN starts a resize and records the touch point. Each MOVE adds the finger's movement
        // since the previous event to the current size, because the touch point is reset after
        // every step. UP ends the resize, and any other event returns false.
        Drag.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							isResizing = false;
							return true;

						case MotionEvent.ACTION_DOWN:
					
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
								float dx = event.getRawX() - initialTouchX;
								float dy = event.getRawY() - initialTouchY;

								int newWidth = params.width + (int)dx;
								int newHeight = params.height + (int)dy;

								// Clamps to the bounds. For example, width 600 plus a 40 px move
								// gives 640; with maxWidth 1080, a width of 1100 would be cut back
								// to 1080.
								newWidth = Math.min(maxWidth, Math.max(minWidth, newWidth));
								newHeight = Math.min(maxHeight, Math.max(minHeight, newHeight));

								window.w = newWidth;
								window.h = newHeight;

								// The size is persisted on every move step, so the last dragged
								// size survives a restart.
								sp.edit().putInt("窗口高度",window.h).putInt("窗口宽度",window.w).commit();

								params.width = newWidth;
								params.height = newHeight;
								windowManager.updateViewLayout(floatingView, params);

								initialTouchX = event.getRawX();
								initialTouchY = event.getRawY();
								return true;
							}
					}
					return false;
				}

			});

        // A short tap only shows a hint; closing needs the long press below.
        Close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {

							@Override
							public void run()
							{
								new ToastWindow(FloatingWindowService.this, "长按注销 Service", 1000).start();
							}
						});

				}
			});

        Close.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View p1)
				{
					// The window shrinks first, and stopSelf runs 300 ms later, so the animation
					// can finish before onDestroy removes the views.
					new windowSet().ZoomAnimator(floatingView, 1, 0);
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								stopSelf();

							}
						}, 300);
					return true;
				}
			});
			
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        minWidth = windowSet.minw;
        minHeight = windowSet.minh;
        maxWidth = displayMetrics.widthPixels;
        maxHeight = displayMetrics.heightPixels;
		// The default size from windowSet is capped to the screen, and a larger saved size wins.
		// For example, a default of 800 with a saved 950 gives 950, and a missing key reads 0 and
		// leaves the default.
		int width = Math.min(maxWidth, windowSet.width);
		int height = Math.min(maxHeight, windowSet.height);
		params.height = Math.max(height, sp.getInt("窗口高度",0));
		params.width = Math.max(width, sp.getInt("窗口宽度",0));
		
		// The main window always reopens at 0,0, while the bubble returns to its saved position.
		params.x = 0;
		params.y = 0;
		windowManager.updateViewLayout(floatingView, params);

		params2.x = sp.getInt("小窗口x",0);
		params2.y = sp.getInt("小窗口y",0);
		windowManager2.updateViewLayout(floatingView2, params2);
		
		// A notification channel must exist before a notification can be posted to it on Android 8
		// and later; startForeground then keeps the service in the foreground with notification id
		// 1.
		NotificationChannel notificationChannel = new NotificationChannel("窗口","窗口通道", NotificationManager.IMPORTANCE_DEFAULT);
		getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);

		startForeground(1, new NotificationCompat.Builder(this, "窗口").setContentTitle("命令助手").setContentText("服务运行中…").setSmallIcon(R.drawable.ic_window).build());

		// The alarm fires now and then every 60 s, delivering an intent to this service through
		// onStartCommand. Later deliveries only overwrite windowintent, which init has already
		// read.
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(this, FloatingWindowService.class);
		pendingIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		long triggerAtMillis = System.currentTimeMillis();
		alarmManager.setRepeating(
			AlarmManager.RTC_WAKEUP,
			triggerAtMillis,
			60 * 1000,
			pendingIntent);
			// The timer starts last, after the sizes and bounds it syncs have been set.
			startTimer(params);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){

		windowintent=intent;
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// another start intent arrives, such as the alarm's.
		return START_NOT_STICKY;
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
		// The timer is stopped first so it cannot update a view after it has been removed, and the
		// alarm is cancelled so it no longer sends start intents to the service.
		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}

		if (alarmManager != null && pendingIntent != null)
			alarmManager.cancel(pendingIntent);

        if (window != null && floatingView != null)
			window.removeAll();
		
		if (windowManager2 != null && floatingView2 != null)
			windowManager2.removeView(floatingView2);
		
    }
	
	/**
	 * getService is package-private, so only callers in this package can get the service instance
	 * from the binder.
	 */
	public class LocalBinder extends Binder {
		FloatingWindowService getService() {
			return FloatingWindowService.this;
		}
	}
}
