/*
 * Shows a web page in a floating overlay window with a toolbar, and a small bubble overlay that
 * stands in for it while it is minimized. The constructor inflates both views, adds them through
 * the given Window, and wires the toolbar buttons to the WebView and to the inner listener
 * classes. Those listeners and the callbacks from windowSet share the geometry fields: drags write
 * savedX and savedY, the full-screen toggle saves and restores size and position, and a one-second
 * timer refreshes the maximum and saved sizes. Closing stops that timer before it removes both
 * overlays and destroys the WebView.
 */
package com.syvomex.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvomex.Interface.onData;
import com.syvomex.Interface.onWeb;
import com.syvomex.R;
import com.syvomex.createview.CreateView;
import com.syvomex.createview.CreateWeb;

import java.util.Map;

public class WebWindow {

    /**
     * Used to start outside activities and to lay out views built after the constructor, such as
     * the open-app icon.
     */
    private Context c;
    private View floatingView;
    private WindowManager windowManager;
    /**
     * savedX, savedY, savedWidth and savedHeight hold the geometry that leaving full screen
     * restores. Drag callbacks rewrite the position and the timer callback rewrites the size, so
     * they can change while full screen is on.
     */
    private int savedX;
    private int savedY;
    private int savedWidth;
    private int savedHeight;
    /**
     * Upper clamp for resizing. It starts as the screen size in pixels and is replaced each second
     * by the "mw" and "mh" values from the timer callback.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Lower clamp for resizing, copied from windowSet.minw and windowSet.minh in the constructor.
     */
    private int minWidth;
    private int minHeight;
    private boolean isFullScreen = false;
    private Handler mHandler;
    ImageButton Minimize;
    ImageButton Full;
    ImageButton Close;
    ImageButton Drag;
    ImageButton Tick;
    TextView Text;
    ImageButton Menu;
    ImageButton Left;
    ImageButton Right;
    TextView Title;
    /**
     * True only between ACTION_DOWN and ACTION_UP on the Drag handle, so moves that do not start
     * on the handle are ignored.
     */
    private boolean isResizing = false;
    private int initialX;
    private int initialY;
    /**
     * Raw screen coordinates of the last handled touch. Each move measures its delta from here and
     * then overwrites these values.
     */
    private float initialTouchX;
    private float initialTouchY;
    private int initialWidth;
    private int initialHeight;
    private View floatingView2;
    private WindowManager windowManager2;
    /**
     * Last position of the bubble, reported by its drag callback.
     */
    private int windX;
    private int windY;
    LinearLayout ll1;
    LinearLayout linear2;
    /**
     * Key under which the main overlay is registered with Window, and the key that removes it on
     * close.
     */
    private String uuid;

    /**
     * context must be able to start activities with FLAG_ACTIVITY_NEW_TASK. url is loaded first
     * and is also what the web icon opens. showWindow picks whether the full window or the bubble
     * is visible first.
     */
    public WebWindow(Window window, Context context, String url, boolean showWindow) {

        this.c = context;

        // 初始化处理器
        mHandler = new Handler(Looper.getMainLooper());

        // 创建浮窗布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the view becomes the root of its own overlay window.
        floatingView = inflater.inflate(R.layout.floating_window_layout, null);

        // 设置窗口参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        WindowManager.LayoutParams params2 = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        String uuid = new windowSet().generateUUID();
        this.uuid = uuid;
        // The uuid goes in the String array next to "true", and the same uuid is later passed to
        // window.remove.
        windowManager = window.create(floatingView, params, new String[]{"true", uuid});


        floatingView2 = inflater.inflate(R.layout.text, null);
        new windowSet().ZoomAnimator(floatingView2, 0, 1);
        // showWindow picks the starting state. True opens the full window with the bubble hidden.
        // False starts minimized, with only the bubble showing.
        if (showWindow) {
            floatingView.setVisibility(View.VISIBLE);
            floatingView2.setVisibility(View.GONE);
        } else {
            floatingView.setVisibility(View.GONE);
            floatingView2.setVisibility(View.VISIBLE);
        }
        // Both views have their starting visibility before they are added, so only one of them
        // shows at first.
        windowManager2 = window.smallWindow().create(floatingView2, params2);

        // 设置窗口拖动
        Tick = floatingView.findViewById(R.id.floatingwindowlayoutImageButton5);
        // Dragging the web icon moves the main window and reports the new position to
        // SavedPositionListener. isFullScreen is passed by value here, so MoveWindow receives
        // false.
        View.OnTouchListener listener = new windowSet().MoveWindow(isFullScreen, params, windowManager, floatingView, R.id.floatingwindowlayoutImageButton5, Tick, new SavedPositionListener());

        Text = floatingView2.findViewById(R.id.textTextView1);
        // The bubble's drag reports go to windX and windY instead, so moving the bubble never
        // changes the position that full-screen restore uses.
        View.OnTouchListener listener2 = new windowSet().MoveWindow(false, params2, windowManager2, floatingView2, R.id.textTextView1, Text, new WindowPositionListener());

        Menu = floatingView.findViewById(R.id.floatingwindowlayoutImageButton0);
        Minimize = floatingView.findViewById(R.id.floatingwindowlayoutImageButton1);
        Full = floatingView.findViewById(R.id.floatingwindowlayoutImageButton2);
        Close = floatingView.findViewById(R.id.floatingwindowlayoutImageButton3);
        Drag = floatingView.findViewById(R.id.floatingwindowlayoutImageButton4);
        Left = floatingView.findViewById(R.id.floatingwindowlayoutImageButton7);
        Right = floatingView.findViewById(R.id.floatingwindowlayoutImageButton8);

        Title = floatingView.findViewById(R.id.floatingwindowlayoutTextView1);

        linear2 = floatingView.findViewById(R.id.floatingwindowlayoutLinearLayout2);


        Title.setTextColor(Color.BLACK);
        Title.setSingleLine(true);

        Menu.setImageResource(R.drawable.ic_refresh);
        Minimize.setImageResource(R.drawable.ic_minus);
        Full.setImageResource(R.drawable.ic_fullscreen);
        Close.setImageResource(R.drawable.ic_window_close);
        Drag.setImageResource(R.drawable.ic_drag);
        Left.setImageResource(R.drawable.ic_arrow_left);
        Right.setImageResource(R.drawable.ic_arrow_right);

        Tick.setImageResource(R.drawable.ic_web);
        Tick.setColorFilter(Color.parseColor("#000000"));

        CreateView v = new CreateView();
        // Gives the web icon a 10-pixel first margin in the array.
        v.setLayoutParams(c, Tick, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, new int[]{10, 0, 0, 0});

        Left.setVisibility(View.VISIBLE);
        Right.setVisibility(View.VISIBLE);

        Tick.setBackgroundColor(Color.parseColor("#00000000"));

        floatingView.setOnTouchListener(listener);
        Tick.setOnTouchListener(listener);
        Text.setOnTouchListener(listener2);

        floatingView.setBackgroundResource(R.drawable.bg1);
        floatingView2.setBackgroundResource(R.drawable.circle);


        ll1 = floatingView.findViewById(R.id.floatingwindowlayoutLinearLayout1);

        // Empties the content area so that it holds only the progress bar and the WebView added
        // below.
        ll1.removeAllViews();

        // Placeholder text in both the bubble and the title bar until the first page callback
        // supplies a title.
        Text.setText("加载中");

        Title.setText("加载中");

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);


        // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);

        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // get() may return null, so every later use of view is guarded. The callbacks below update
        // the progress bar, both title fields and the arrow tints.
        WebView view = new CreateWeb(context, url, new onWeb() {


                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    progressBar.setVisibility(View.VISIBLE);

                    // Whatever title the WebView has at page start is shown here, then replaced
                    // once the page finishes.
                    Text.setText(view.getTitle());

                    Title.setText(view.getTitle());

                    // Back and forward tints are refreshed at start, finish and error because each
                    // can change the history. An arrow is black when that direction can be taken
                    // and gets the other colour when it cannot.
                    if (view.canGoBack()) {
                        Left.setColorFilter(Color.parseColor("#000000"));
                    } else {
                        Left.setColorFilter(Color.parseColor("#C3C3C3"));
                    }

                    if (view.canGoForward()) {
                        Right.setColorFilter(Color.parseColor("#000000"));
                    } else {
                        Right.setColorFilter(Color.parseColor("#C3C3C3"));
                    }

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);

                    Text.setText(view.getTitle());

                    Title.setText(view.getTitle());

                    if (view.canGoBack()) {
                        Left.setColorFilter(Color.parseColor("#000000"));
                    } else {
                        Left.setColorFilter(Color.parseColor("#C3C3C3"));
                    }

                    if (view.canGoForward()) {
                        Right.setColorFilter(Color.parseColor("#000000"));
                    } else {
                        Right.setColorFilter(Color.parseColor("#C3C3C3"));
                    }

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    if (view.canGoBack()) {
                        Left.setColorFilter(Color.parseColor("#000000"));
                    } else {
                        Left.setColorFilter(Color.parseColor("#C3C3C3"));
                    }

                    if (view.canGoForward()) {
                        Right.setColorFilter(Color.parseColor("#000000"));
                    } else {
                        Right.setColorFilter(Color.parseColor("#C3C3C3"));
                    }

                    // On a failed load the error description takes the place of the page title in
                    // both places.
                    Text.setText(description);
                    Title.setText(description);

                }

                @Override
                public void openApp(WebView view, String url) {
                    ImageView image = new ImageView(context);

                    image.setImageResource(R.drawable.ic_cellphone);

                    CreateView v = new CreateView();

                    v.setLayoutParams(c, image, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, new int[]{10, 0, 10, 0});

                    image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View p1) {
                                try {
                                    // FLAG_ACTIVITY_NEW_TASK is needed because c need not be an
                                    // Activity. A missing handler throws here, and the catch
                                    // prints it and leaves the window as it is.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    c.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    linear2.removeAllViews();

                    linear2.addView(image);

                }
 
            }).get();


        // The progress bar is added before the WebView, so it comes first in ll1. The close code
        // depends on that order when it looks for WebView children.
        ll1.addView(progressBar);

        if (view != null) {
            ll1.addView(view);
        }


        Tick.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View p1) {

                    // Opens the url given to the constructor, not the page being shown, in an
                    // outside viewer.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(intent);
                }
            });
            
        Left.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View p1) {
                    if (view != null) {
                        if (view.canGoBack()) {
                            view.goBack();
                        }
                    }
                }
            });
        Right.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View p1) {
                    if (view != null) {
                        if (view.canGoForward()) {
                            view.goForward();
                        }
                    }
                }
            });

        // The Menu button shows a refresh icon and reloads the current page.
        Menu.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View p1) {
                    if (view != null) {
                        view.reload();
                    }
                }
            });

        Full.setOnClickListener(new FullScreenClickListener(params));

        Minimize.setOnClickListener(new MinimizeClickListener());

        Text.setOnClickListener(new RestoreClickListener());

        // Only the Drag handle resizes. Full-screen mode hides it so that MATCH_PARENT sizes are
        // never changed by a drag.
        Drag.setOnTouchListener(new ResizeTouchListener(params));

        Close.setOnClickListener(new CloseClickListener(window));

        // 获取屏幕尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size in pixels of the default display, used as the first resize maximum and to
        // cap the starting size.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        minWidth = windowSet.minw;
        minHeight = windowSet.minh;
        maxWidth = metrics.widthPixels;
        maxHeight = metrics.heightPixels;
        // The starting size is capped by the screen and then raised to at least window.w and
        // window.h. Example: with a screen width of 1080, windowSet.width of 800 and window.w of
        // 600, min gives 800 and max keeps 800. With window.w of 1200 the width becomes 1200.
        int width = Math.min(maxWidth, windowSet.width);
        int height = Math.min(maxHeight, windowSet.height);
        params.width = Math.max(width, window.w);
        params.height = Math.max(height, window.h);


        // This runs after params.width and params.height are set, so the full-screen toggle saves
        // the computed size as the size to restore.
        if (window.isfull) {
            Full.performClick();
        }

        // Places the window at the origin. This is applied after any full-screen click, so the x
        // and y saved by that click are the values from before this line.
        params.x = 0;
        params.y = 0;

        windowManager.updateViewLayout(floatingView, params);

        // The first size update runs one second after the window has been laid out.
        startTimer(params);
    }

    /**
     * 全屏切换监听器
     */
    private class FullScreenClickListener implements View.OnClickListener {
        /**
         * The same LayoutParams instance that the constructor, the resize listener and the timer
         * use, so changes made here are seen by all of them.
         */
        private final WindowManager.LayoutParams params;


        FullScreenClickListener(WindowManager.LayoutParams params) {
            this.params = params;
        }

        @Override
        public void onClick(View v) {
            // Restoring applies whatever the saved fields hold now, which may include later drag
            // positions or timer sizes.
            if (isFullScreen) {
                // 恢复窗口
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
                // 保存当前状态
                savedWidth = params.width;
                savedHeight = params.height;
                savedX = params.x;
                savedY = params.y;

                // 设置全屏
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                windowManager.updateViewLayout(floatingView, params);
                isFullScreen = true;
                Full.setImageResource(R.drawable.ic_fullscreen_exit);
                Drag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 窗口最小化监听器
     */
    private class MinimizeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {


            // The main window zooms out while the bubble zooms in. The visibility swap happens 300
            // ms after both animations start.
            new windowSet().ZoomAnimator(floatingView, 1, 0);
            new windowSet().ZoomAnimator(floatingView2, 0, 1);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        floatingView.setVisibility(View.GONE);
                        floatingView2.setVisibility(View.VISIBLE);
                    }
                }, 300);
        }
    }

    private class RestoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View p1) {
            // The reverse of minimize. A tap on the bubble text zooms the main window back in and
            // swaps the visibility after 300 ms.
            new windowSet().ZoomAnimator(floatingView2, 1, 0);
            new windowSet().ZoomAnimator(floatingView, 0, 1);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    floatingView.setVisibility(View.VISIBLE);
                    floatingView2.setVisibility(View.GONE);
                }
            }, 300);

        }
    }

    /**
     * 窗口大小调整监听器
     */
    private class ResizeTouchListener implements View.OnTouchListener {
        private final WindowManager.LayoutParams params;

        ResizeTouchListener(WindowManager.LayoutParams params) {
            this.params = params;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each move adds only the distance since the previous event to the current size.
            // Example: width 600, a 30-pixel move right gives 630, and the result is then clamped
            // to the range from minWidth to maxWidth.
            switch (event.getAction()) {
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
                        float deltaX = event.getRawX() - initialTouchX;
                        float deltaY = event.getRawY() - initialTouchY;

                        int newWidth = params.width + (int) deltaX;
                        int newHeight = params.height + (int) deltaY;

                        newWidth = Math.max(minWidth, newWidth);
                        newHeight = Math.max(minHeight, newHeight);
                        newWidth = Math.min(maxWidth, newWidth);
                        newHeight = Math.min(maxHeight, newHeight);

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
            // Other actions and moves made while not resizing return false, so the event is not
            // consumed.
            return false;
        }
    }

    /**
     * 窗口关闭监听器
     */
    private class CloseClickListener implements View.OnClickListener {
        private final Window window;


        CloseClickListener(Window window) {
            this.window = window;
        }

        @Override
        public void onClick(View v) {

            new windowSet().ZoomAnimator(floatingView, 1, 0);

            // Removal waits 300 ms after the zoom-out starts, so the main view is still attached
            // while it animates.
            new Handler(Looper.getMainLooper()).postDelayed(new CloseRunnable(window), 300);


        }

        private class CloseRunnable implements Runnable {
            private final Window window;

            CloseRunnable(Window window) {
                this.window = window;
            }

            @Override
            public void run() {

                // The timer is cancelled first so that WindowUpdateTask does not update a view
                // that has been removed. Only callbacks posted to mHandler are cleared.
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null); // 清除所有回调和消息。
                }

                // Removes the main overlay by its uuid and removes the bubble from the
                // small-window manager.
                if (window != null) {
                    window.remove(uuid);
                    window.smallwindow.remove(floatingView2);
                }

                // The page, its scripts and its media end with the window.
                for (int i = 0; i < ll1.getChildCount(); i++) {
                    // Scans every child of ll1 instead of keeping a reference, because the
                    // progress bar sits in slot 0 and the WebView, if any, comes after it.
                    if (ll1.getChildAt(i) instanceof WebView) {
                        ((WebView) ll1.getChildAt(i)).destroy();
                    }
                }

            }
        }
    }

    private class SavedPositionListener implements onData {


        @Override
        public void Data(Map<String, Object> map) {

            // The map must hold "x" and "y" as Integer values. A missing key fails on unboxing and
            // another type throws ClassCastException.
            savedX = (int) map.get("x");
            savedY = (int) map.get("y");

        }


    }

    private class WindowPositionListener implements onData {


        @Override
        public void Data(Map<String, Object> map) {

            // Keeps the bubble position only. Nothing in this class reads windX or windY back.
            windX = (int) map.get("x");
            windY = (int) map.get("y");

        }


    }

    // 定时器，每秒更新一次窗口大小
    private void startTimer(WindowManager.LayoutParams params) {
        // Schedules the first tick one second from now. WindowUpdateTask then reschedules itself
        // until close clears mHandler.
        mHandler.postDelayed(new WindowUpdateTask(params), 1000);

    }

    private class WindowUpdateTask implements Runnable {
        private final WindowManager.LayoutParams params;

        WindowUpdateTask(WindowManager.LayoutParams params) {
            this.params = params;
        }

        @Override
        public void run() {

            windowSet set = new windowSet();

            // Passes the current mode, maximum and saved sizes to windowSet.updateWindow, which
            // reports new values through SizeDataListener.
            set.updateWindow(c, floatingView, params, isFullScreen, maxWidth, maxHeight, savedWidth, savedHeight, new SizeDataListener());

            // Rescheduling after the update keeps the ticks one second apart, counted from the end
            // of each run.
            mHandler.postDelayed(this, 1000);

        }
        private class SizeDataListener implements onData {

            @Override
            public void Data(Map<String, Object> map) {

                // mw、mh为窗口最大大小，sw、sh为窗口保存的大小
                boolean ui = (boolean) map.get("ui");
                maxWidth = (int) map.get("mw");
                maxHeight = (int) map.get("mh");
                // Overwrites the size that leaving full screen restores, so a restore uses the
                // most recent reported size.
                savedWidth = (int) map.get("sw");
                savedHeight = (int) map.get("sh");

            }
        }
    }
}
