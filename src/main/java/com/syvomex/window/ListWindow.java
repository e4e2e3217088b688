/*
 * Shows a floating overlay window with a list-selection pager. The constructor does all the setup:
 * it inflates the layout and registers the view with the given Window under a generated uuid. It
 * then wires the move, resize, fullscreen and close controls, sizes the window from windowSet
 * defaults and the screen, and starts a one-second refresh loop on a main-looper Handler. The
 * fields savedWidth, savedHeight, savedX and savedY are shared by the fullscreen toggle, the move
 * callback and the refresh callback. Picking an item either opens a nested ListWindow or,
 * depending on multiSelect, closes the window or shows a toast.
 */
package com.syvomex.window;

import android.content.Context;
import android.content.SharedPreferences;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvomex.Data;
import com.syvomex.Interface.Pager;
import com.syvomex.Interface.onData;
import com.syvomex.R;

import java.util.ArrayList;
import java.util.Map;

public class ListWindow{
	private Context context;
    private WindowManager windowManager;
    private View floatingView;
	private boolean isResizing = false;
    private boolean isFullScreen = false;
    private int savedWidth;
    private int savedHeight;
    private int savedX;
    private int savedY;
    private float initialTouchX;
    private float initialTouchY;
    private int initialWidth;
    private int initialHeight;
    private int initialX;
    private int initialY;
	ImageButton Tick,Menu,Minimize,Full,Close,Drag;
    LinearLayout listLayout;
    private int minWidth;
    private int minHeight;
    private int maxWidth;   
    private int maxHeight;
	TextView Title;
	Data DATA;
	private String uuid;
	public ListWindow(Window win,Context ct,String FP,String LP,ArrayList<Integer> ids,ArrayList<EditText> edits,String type,String front,String after,String addrule,boolean multiSelect){
		context=ct;
		// Created before anything else because the close runnable and startTimer both post to or
		// clear this Handler.
		mHandler = new Handler(Looper.getMainLooper());
		DATA=new Data(FP,LP);
		final LayoutInflater inflater = LayoutInflater.from(context);
		// 加载悬浮窗布局
		floatingView = inflater.inflate(R.layout.floating_window_layout, null);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
			0,
			PixelFormat.TRANSLUCENT);
		windowSet wins =new windowSet(); 
		wins.ZoomAnimator(floatingView,0F,1F);
		uuid=wins.generateUUID();
		// The returned WindowManager is used for every later layout update, and uuid is what
		// win.remove receives when the window closes.
		windowManager = win.create(floatingView,params,new String[]{"false",uuid});
		Tick=floatingView.findViewById(R.id.floatingwindowlayoutImageButton5);
		// isFullScreen is a boolean, so MoveWindow receives its value at this moment (false);
		// later toggles do not reach it through this argument.
		View.OnTouchListener mTouchListener =
			new windowSet().MoveWindow(isFullScreen,params, windowManager, floatingView, R.id.floatingwindowlayoutImageButton5, Tick, 
			new onData(){
				@Override
				public void Data(Map<String, Object> DATA){
					// Keeps the last reported position so that leaving fullscreen puts the window
					// back where it was.
					savedX = (int) DATA.get("x");
					savedY = (int) DATA.get("y");
				}
			});
		Menu= floatingView.findViewById(R.id.floatingwindowlayoutImageButton0);
		Minimize = floatingView.findViewById(R.id.floatingwindowlayoutImageButton1);
		Full = floatingView.findViewById(R.id.floatingwindowlayoutImageButton2);
		Close = floatingView.findViewById(R.id.floatingwindowlayoutImageButton3);
		Drag = floatingView.findViewById(R.id.floatingwindowlayoutImageButton4);
		Title= floatingView.findViewById(R.id.floatingwindowlayoutTextView1);
		Title.setText("列表选择");
		Title.setTextColor(Color.BLACK);
		Title.setPadding(20,0,0,0);
		Title.setSingleLine(true);
		Minimize.setImageResource(R.drawable.ic_minus);
		Full.setImageResource(R.drawable.ic_fullscreen);
		Close.setImageResource(R.drawable.ic_window_close);
		Drag.setImageResource(R.drawable.ic_drag);
		Tick.setImageResource(R.drawable.ic_tick);
		Tick.setColorFilter(Color.WHITE);
		// Tick is hidden but still gets mTouchListener.
		Tick.setVisibility(View.GONE);
		Menu.setVisibility(View.GONE);
		Tick.setBackgroundResource(R.drawable.tick);
		floatingView.setOnTouchListener(mTouchListener);
		Tick.setOnTouchListener(mTouchListener);
		floatingView.setBackgroundResource(R.drawable.bg1);
		listLayout=floatingView.findViewById(R.id.floatingwindowlayoutLinearLayout1);
		ListPager listPage=new ListPager(context,listLayout,ids,edits,type,front,after,addrule,DATA,
		new Pager(){
			@Override
			public void list(String path,ArrayList<Integer> ids,String type,String addrule,String front,String after,boolean multiSelect){
				// Collects the EditTexts currently inside this list so the nested window receives
				// them.
				ArrayList<EditText> edits=new ArrayList<>();
				windowSet.getAllEditText(listLayout,edits);
				// The nested window keeps the same Window and file path, and uses the chosen path
				// as its layout path.
				new ListWindow(win,ct,DATA.FilePath,path,ids,edits,type,front,after,addrule,multiSelect);
			}
			@Override
			public void ca(int type,FilePager filePager,KeyPager keyPager,ListPager listPager){
				// Without multiSelect, one pick closes the window; otherwise it stays open and
				// confirms each addition.
				if(!multiSelect){
					Close.performClick();
				}else{
					new ToastWindow(context,"已添加",1000).start();
				}
			}
		});
		Minimize.setVisibility(View.GONE);
		Full.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View view) {
                // Restores the size and position captured when fullscreen was entered and shows
                // the resize handle again.
                if (isFullScreen) {
                    // 恢复到之前的大小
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
                    // 全屏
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
		Drag.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							{
								// initialX, initialY, initialWidth and initialHeight are recorded
								// here, but the MOVE branch only reads the touch origin.
								initialX = params.x;
								initialY = params.y;
								initialTouchX = event.getRawX();
								initialTouchY = event.getRawY();
								isResizing = true;
								initialWidth = params.width;
								initialHeight = params.height;
								return true;
							}
						case MotionEvent.ACTION_UP:
							{
								isResizing = false;
								return true;
							}
						case MotionEvent.ACTION_MOVE:
							{
								if (isResizing) {
									// The touch origin is reset after each step, so dx and dy
									// measure movement since the previous event and the size grows
									// step by step. For example, with width 1070, a 30 px move and
									// maxWidth 1080, newWidth is 1100 and is clamped to 1080.
									final float dx = event.getRawX() - initialTouchX;
									final float dy = event.getRawY() - initialTouchY;
									int newWidth=params.width+(int)dx;
									int newHeight=params.height+(int)dy;
									newWidth=Math.max(minWidth,newWidth);
									newWidth=Math.min(maxWidth,newWidth);
									newHeight=Math.max(minHeight,newHeight);
									newHeight=Math.min(maxHeight,newHeight);
									params.width = newWidth;
									params.height = newHeight;
									windowManager.updateViewLayout(floatingView, params);
									initialTouchX = event.getRawX();
									initialTouchY = event.getRawY();
									return true;
								}
							}
					}
					// Other actions, and MOVE while isResizing is false, fall through and are not
					// consumed.
					return false;
				}
			});
		Close.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1){
					if(listPage!=null){
						// The scroll position and search text are saved under keys built from
						// FilePath plus LayoutPath, so each list location keeps its own state.
						SharedPreferences sp=context.getSharedPreferences("position",Context.MODE_PRIVATE);
						RecyclerView rv=listPage.getRecyclerView();
						if(rv!=null){
							// The cast requires a LinearLayoutManager; an empty list gives
							// RecyclerView.NO_POSITION (-1).
							int x=((LinearLayoutManager)rv.getLayoutManager()).findFirstVisibleItemPosition();
							EditText ev=listPage.getSearchEditText();
							if(ev!=null){
								String y=ev.getText().toString();
								sp.edit().putInt(DATA.FilePath+DATA.LayoutPath+"位置",x).commit();
								// commit writes synchronously, so the values are stored before the
								// window is removed.
								sp.edit().putString(DATA.FilePath+DATA.LayoutPath+"内容",y).commit();
							}else{
								// Without a search field, an empty string is stored so that stale
								// text from an earlier visit is replaced.
								sp.edit().putInt(DATA.FilePath+DATA.LayoutPath+"位置",x).commit();
								sp.edit().putString(DATA.FilePath+DATA.LayoutPath+"内容","").commit();
							}
						}
					}
					// Removal is delayed 300 ms so the shrink animation can play. Clearing
					// mHandler first stops the PeriodicUpdater loop before the view goes away.
					wins.ZoomAnimator(floatingView,1F,0F);
					new Handler(Looper.getMainLooper()).postDelayed(
						new Runnable(){
							@Override
							public void run(){
								if (mHandler != null) {
									mHandler.removeCallbacksAndMessages(null);
								}
								if (win != null) {
									win.remove(uuid);
								}
							}
						},300);
				}
			});
		DisplayMetrics dm=new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		minWidth=windowSet.minw;
		minHeight=windowSet.minh;
		maxWidth=dm.widthPixels;
		maxHeight=dm.heightPixels;
		// The default size is capped to the screen, then raised to win.w and win.h, so those
		// minimums win over the screen cap. For example, a 1080 px screen, a default width of 800
		// and win.w of 900 give w = max(800, 900) = 900.
		int w=Math.min(maxWidth,windowSet.width);
		int h=Math.min(maxHeight,windowSet.height);
		h=Math.max(h,win.h);
		w=Math.max(w,win.w);
		params.height=h;
		params.width=w;
		// Entering fullscreen here stores the computed w and h as the restore size. The x and y
		// reset below then applies to both cases.
		if(win.isfull){
			Full.performClick();
		}
		params.x=0;
		params.y=0;
		windowManager.updateViewLayout(floatingView,params);
		// The first refresh runs one second after construction.
		startTimer(params);
	}
	/**
	 * Each run passes the current window state to windowSet.updateWindow and reposts itself one
	 * second later. It repeats until Close clears mHandler.
	 */
	class PeriodicUpdater implements Runnable {
        private final WindowManager.LayoutParams params;
        PeriodicUpdater(WindowManager.LayoutParams p) {
            this.params = p;
        }
        @Override
        public void run() {
            new windowSet().updateWindow(context, floatingView,params,isFullScreen,maxWidth,maxHeight,savedWidth,savedHeight,new UpdateCallback());
            mHandler.postDelayed(this, 1000);
        }
        /**
         * Writes back the resize bounds and the fullscreen restore size that updateWindow reports,
         * so later drags and restores use the refreshed values.
         */
        class UpdateCallback implements onData {
            @Override
            public void Data(Map<String, Object> DATA) {
                boolean ui = (boolean) DATA.get("ui");
                maxWidth = (int) DATA.get("mw");
                maxHeight = (int) DATA.get("mh");
                savedWidth = (int) DATA.get("sw");
                savedHeight = (int) DATA.get("sh");
            }
        }
    }
	  
	private Handler mHandler;
    private void startTimer(WindowManager.LayoutParams p) {
        mHandler.postDelayed(new PeriodicUpdater(p),1000);
    }
}
