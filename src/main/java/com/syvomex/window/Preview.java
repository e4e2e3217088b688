/*
 * Builds a floating overlay that hosts a caller-supplied view under a title bar, plus a small
 * label window that stands in for it while minimized; both are created through the given Window.
 * Inner listener classes handle the title-bar buttons: minimize and restore swap which view is
 * visible, full screen toggles between MATCH_PARENT and a saved geometry, the drag button resizes
 * within screen bounds, and close removes both windows. All of them read and write the position,
 * size and flag fields of this object. A task on mHandler passes this state to
 * windowSet.updateWindow every second and takes back new limits and saved sizes, until close
 * clears the handler.
 */
package com.syvomex.window;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvomex.Interface.onData;
import com.syvomex.R;

import java.util.Map;

public class Preview {

    /**
     * Manager returned by window.create for the main view; every later layout update of
     * floatingView goes through it.
     */
    private WindowManager windowManager;
    private View floatingView;
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;
    private int minWidth;
    private int minHeight;
    private int maxWidth;
    private int maxHeight;
    /**
     * Geometry restored when leaving full screen. savedX and savedY are also overwritten by
     * SavedPositionCallback, and savedWidth and savedHeight by the periodic updater.
     */
    private int savedX;
    private int savedY;
    private int savedWidth;
    private int savedHeight;
    /**
     * Set when a touch goes down on the Drag button and cleared when it lifts; MOVE events are
     * ignored while it is false.
     */
    private boolean isResizing = false;
    private boolean isFullScreen = false;
    /**
     * Main-thread handler that carries the repeating WindowUpdater; CloseRunnable empties it.
     */
    private Handler mHandler;
    ImageButton Menu,Minimize,Full,Close,Drag,Tick;
    TextView Title,Text;
    LinearLayout ll1;
    private Context c;
    private View floatingView2;
    private WindowManager windowManager2;
    private String uuid;
    private int initialWidth;
    private int initialHeight;
    KeyPager keypager;
    SharedPreferences sp;
    Window window;

    /**
     * The order matters: the windows are created before any listener uses their managers, and the
     * size is computed before the optional full-screen click so that this size is the one saved
     * for restoring.
     */
    public Preview( Window window,Context context,String title,View view){
        this.c=context;
        mHandler = new Handler(Looper.getMainLooper());
        // 动态初始化悬浮窗
        floatingView = LayoutInflater.from(context).inflate(R.layout.floating_window_layout, null);
        // The full-screen toggle later ORs FLAG_FULLSCREEN into the main window's flags and clears
        // it again.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        WindowManager.LayoutParams params2 = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // The same uuid is handed to window.create and later to window.remove in CloseRunnable, so
        // the close button removes exactly this window.
        uuid=new windowSet().generateUUID();
        windowManager = window.create(floatingView,params,new String[]{"true",uuid});
        floatingView2 = LayoutInflater.from(context).inflate(R.layout.text, null);
        new windowSet().ZoomAnimator(floatingView2, 0,1);
        // The label window is added to the screen but stays GONE until the minimize runnable makes
        // it visible.
        floatingView2.setVisibility(View.GONE);

        windowManager2 = window.smallWindow().create(floatingView2,params2);
        Tick=floatingView.findViewById(R.id.floatingwindowlayoutImageButton5);
        // Java passes isFullScreen by value, so MoveWindow gets false, its value at this point.
        // Position reports from this listener land in savedX and savedY through
        // SavedPositionCallback.
        final View.OnTouchListener listener  =new windowSet().MoveWindow(isFullScreen,params,windowManager,floatingView,R.id.floatingwindowlayoutImageButton5,Tick,new SavedPositionCallback());

        Text=floatingView2.findViewById(R.id.textTextView1);

        // The label window gets its own move listener, whose reported position goes to windX and
        // windY.
        final View.OnTouchListener listener2  =new windowSet().MoveWindow(false,params2,windowManager2,floatingView2,R.id.textTextView1,Text,new WindPositionCallback());

        Menu= floatingView.findViewById(R.id.floatingwindowlayoutImageButton0);

        Minimize= floatingView.findViewById(R.id.floatingwindowlayoutImageButton1);

        Full= floatingView.findViewById(R.id.floatingwindowlayoutImageButton2);

        Close= floatingView.findViewById(R.id.floatingwindowlayoutImageButton3);

        Drag= floatingView.findViewById(R.id.floatingwindowlayoutImageButton4);

        Title= floatingView.findViewById(R.id.floatingwindowlayoutTextView1);

        // String concatenation turns a null title into the text "null" here, while the label keeps
        // its layout text because of the null check below.
        Title.setText(""+title);
        Title.setTextColor(Color.BLACK);
        Title.setSingleLine(true);
        if (title!=null) {
            Text.setText(title);
        }


        Menu.setImageResource(R.drawable.ic_android);
        Minimize.setImageResource(R.drawable.ic_minus);
        Full.setImageResource(R.drawable.ic_fullscreen);
        Close.setImageResource(R.drawable.ic_window_close);
        Drag.setImageResource(R.drawable.ic_drag);
        Tick.setImageResource(R.drawable.ic_tick);
        Tick.setColorFilter(Color.WHITE);
        // An ARGB colour with alpha 00, so the button background is fully transparent.
        Tick.setBackgroundColor(Color.parseColor("#00000000"));

        floatingView.setOnTouchListener(listener);
        Tick.setOnTouchListener(listener);


        Text.setOnTouchListener(listener2);

        // 设置背景
        floatingView.setBackgroundResource(R.drawable.bg1);
        floatingView2.setBackgroundResource(R.drawable.circle);

        ll1=floatingView.findViewById(R.id.floatingwindowlayoutLinearLayout1);
        // Any existing children are cleared first, so view is the only content. If adding it throws,
        // the window still opens and the message is shown in a 3-second toast.
        ll1.removeAllViews();
        try {
            // view must not already have a parent; otherwise addView throws and the catch below
            // reports it.
            ll1.addView(view);
        }catch (Exception e){
            new ToastWindow(c,"[!]"+e.getMessage(),3000).start();
        }

        // 设置全屏按钮监听
        Full.setOnClickListener(new FullScreenClickListener(params));

        // 设置最小化按钮监听
        Minimize.setOnClickListener(new MinimizeClickListener());

        // Tapping the minimized label brings the main window back.
        Text.setOnClickListener(new RestoreClickListener());

        // 设置调整大小监听
        Drag.setOnTouchListener(new ResizeTouchListener(params));

        // 设置关闭按钮监听
        Close.setOnClickListener(
                new CloseClickListener(window));

        // 获取屏幕宽高
        DisplayMetrics m = new DisplayMetrics();
        // The display size read here becomes the upper bound for resizing and the starting cap for
        // the initial size.
        windowManager.getDefaultDisplay().getMetrics(m);
        minWidth = windowSet.minw;
        minHeight = windowSet.minh;
        maxWidth = m.widthPixels;
        maxHeight = m.heightPixels;
        // For example, a 1080 px wide display with windowSet.width 1200 gives w = 1080, but
        // params.width still becomes window.w when that is larger, so the window can start wider
        // than the display.
        int w=Math.min(maxWidth,windowSet.width);
        int h=Math.min(maxHeight,windowSet.height);
        params.height=Math.max(h,window.h);
        params.width=Math.max(w,window.w);
        if (window.isfull) {
            // performClick runs FullScreenClickListener synchronously, saving the size just
            // computed together with the current x and y before switching to MATCH_PARENT.
            Full.performClick();
        }
        // The position is reset after the optional full-screen toggle, and this single
        // updateViewLayout applies both size and position.
        params.x=0;
        params.y=0;
        windowManager.updateViewLayout(floatingView, params);
        // The first update runs one second after construction.
        startTimer(params);
    }

    @SuppressLint("ClickableViewAccessibility")
    class ResizeTouchListener implements View.OnTouchListener{
        private final WindowManager.LayoutParams params;

        /**
         * 传递参数
         *
         * @param params windowManage参数
         */
        ResizeTouchListener(final WindowManager.LayoutParams params){
            this.params=params;
        }
        /**
         * 设置调整大小监听
         *
         * @see WindowManager.LayoutParams
         */
        public boolean onTouch(final View view,final MotionEvent event){
            // Resizing is incremental: each MOVE adds only the finger's movement since the
            // previous event to the current size.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initialX = params.x;
                    initialY = params.y;
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    isResizing = true;

                    // 记录初始宽高
                    initialWidth = params.width;
                    initialHeight = params.height;
                    return true;

                case MotionEvent.ACTION_MOVE:
                    if (isResizing) {
                        float dx = event.getRawX() - initialTouchX;
                        float dy = event.getRawY() - initialTouchY;

                        // For example, width 600 and a 50 px drag to the right gives 650; a drag
                        // of 500 px to the left gives 100, which the clamp below raises to
                        // minWidth.
                        int newWidth = params.width + (int) dx;
                        int newHeight = params.height + (int) dy;

                        // 应用边界限制
                        newWidth = Math.max(minWidth, newWidth);
                        newWidth = Math.min(maxWidth, newWidth);

                        newHeight = Math.max(minHeight, newHeight);
                        newHeight = Math.min(maxHeight, newHeight);

                        params.width = newWidth;
                        params.height = newHeight;

                        windowManager.updateViewLayout(floatingView, params);
                        // Resetting the origin keeps the next delta relative to this event;
                        // without it, each MOVE would re-add the whole distance since DOWN and the
                        // size would run away.
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    }
                    // A MOVE that arrives without a preceding DOWN on this button is not consumed.
                    return false;

                case MotionEvent.ACTION_UP:
                    isResizing = false;
                    return true;
            }
            return false;
        }

    }
    class FullScreenClickListener implements View.OnClickListener{
        private final WindowManager.LayoutParams params;

        /**
         * 传递参数
         *
         * @param params windowManage参数
         */
        FullScreenClickListener(final WindowManager.LayoutParams params){
            this.params=params;
        }

        /**
         * 设置全屏按钮监听
         *
         * @see WindowManager.LayoutParams
         */

        public void onClick(final View view){
            // Restores whatever the saved fields hold now, and those may have been changed by the
            // position callback or the updater since full screen was entered.
            if(isFullScreen){
                // 取消全屏
                params.width=savedWidth;
                params.height=savedHeight;
                params.x=savedX;
                params.y=savedY;
                params.flags&=~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                windowManager.updateViewLayout(floatingView,params);
                isFullScreen=false;
                Full.setImageResource(R.drawable.ic_fullscreen);
                // The resize handle is hidden while full screen and shown again on exit.
                Drag.setVisibility(View.VISIBLE);

            }else{
                // 全屏
                savedWidth=params.width;
                savedHeight=params.height;
                savedX=params.x;
                savedY=params.y;
                params.width=WindowManager.LayoutParams.MATCH_PARENT;
                params.height=WindowManager.LayoutParams.MATCH_PARENT;
                params.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
                windowManager.updateViewLayout(floatingView,params);
                isFullScreen=true;
                Full.setImageResource(R.drawable.ic_fullscreen_exit);
                Drag.setVisibility(View.GONE);
            }
        }
    }
    class MinimizeClickListener implements View.OnClickListener{
        class MinimizeRunnable implements Runnable{
            public void run(){
                floatingView.setVisibility(View.GONE);
                floatingView2.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 设置最小化按钮监听
         *
         */
        public void onClick(final View view){
            // Both animations start at once; the visibility swap waits 300 ms so the main view is
            // not hidden before its animation has run.
            new windowSet().ZoomAnimator(floatingView, 1, 0);
            new windowSet().ZoomAnimator(floatingView2, 0, 1);
            new Handler(Looper.getMainLooper()).postDelayed(new MinimizeRunnable(), 300);
        }
    }
    class RestoreClickListener implements View.OnClickListener{
        class RestoreRunnable implements Runnable{
            public void run(){
                floatingView.setVisibility(View.VISIBLE);
                floatingView2.setVisibility(View.GONE);
            }
        }

        /**
         * 设置还原按钮监听
         *
         */
        public void onClick(final View view){
            // Mirror of minimizing: the label animates out, the main view animates in, and the
            // visibility swap follows 300 ms later.
            new windowSet().ZoomAnimator(floatingView2, 1, 0);
            new windowSet().ZoomAnimator(floatingView, 0, 1);
            new Handler(Looper.getMainLooper()).postDelayed(new RestoreRunnable(), 300);
        }
    }
    class CloseClickListener implements View.OnClickListener{
        private final Window window;

        /**
         * 传递参数
         *
         * @param window 窗口来源
         */
        CloseClickListener(final Window window){
            this.window=window;
        }
        class CloseRunnable implements Runnable{
            private final Window window;

            /**
             * 传递参数
             *
             * @param window 窗口来源
             */
            CloseRunnable(final Window window){
                this.window=window;
            }

            /**
             * 设置关闭按钮监听
             */
            public void run(){
                // Removing every pending message stops WindowUpdater, which would otherwise keep
                // reposting itself after the window is gone.
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null); // 清除所有Handler消息
                }
                // With a null window nothing is removed, although the updater has already been
                // stopped.
                if(this.window!=null){
                    this.window.remove(uuid);
                    this.window.smallwindow.remove(floatingView2);
                }
            }
        }

        public void onClick(final View view){
            new windowSet().ZoomAnimator(floatingView, 1, 0);
            // Removal waits 300 ms after the main view's animation starts.
            new Handler(Looper.getMainLooper()).postDelayed(new CloseRunnable(this.window), 300);
        }
    }

    class SavedPositionCallback implements onData{
        @Override
        public void Data(Map<String, Object> data){
            // Unboxing requires Integer values under "x" and "y": a missing key throws
            // NullPointerException and any other type throws ClassCastException.
            savedX=(int) data.get("x");
            savedY=(int) data.get("y");
        }
    }
    class WindPositionCallback implements onData{
        @Override
        public void Data(Map<String, Object> data){
            windX=(int) data.get("x");
            windY=(int) data.get("y");
        }
    }
    /**
     * Last position reported by the label window's move listener.
     */
    private int windX,windY;
    class WindowUpdater implements Runnable {
        private final WindowManager.LayoutParams params;

        @Override
        public void run() {
            // Each tick sends the current full-screen flag, limits and saved size, and the
            // callback overwrites them, so later resize clamps and exits from full screen use the
            // values reported here.
            new windowSet().updateWindow(c,floatingView, params,isFullScreen,maxWidth,maxHeight,savedWidth,savedHeight,new UpdateDataCallback());
            // Reposts itself, so this runs about once a second until CloseRunnable clears
            // mHandler.
            mHandler.postDelayed(this, 1000); // 1秒后再次执行
        }
        class UpdateDataCallback implements onData{
            @Override
            public void Data(Map<String, Object> data){
                boolean ui = (boolean) data.get("ui");
                maxWidth=(int) data.get("mw");
                maxHeight=(int) data.get("mh");
                savedWidth=(int) data.get("sw");
                savedHeight=(int) data.get("sh");

            }
        }

        WindowUpdater(final WindowManager.LayoutParams params){
            this.params=params;
        }
    }
    private void startTimer(WindowManager.LayoutParams params) {
        mHandler.postDelayed(new WindowUpdater(params), 1000);
    }

}
