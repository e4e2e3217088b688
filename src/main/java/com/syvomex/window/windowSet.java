/*
 * Helpers for floating windows: shared size defaults, UUID strings, recursive collection of
 * EditText views, status bar height and orientation checks. updateWindow shrinks a non-full-screen
 * window that overruns the display and reports its sizes through onData. MoveWindow returns a
 * touch listener that drags the window by editing its LayoutParams, reports each new position, and
 * on release over the view with id rid turns a short, still touch into a click or long click on
 * tick. The remaining methods run scale, fade and shake animations, with the fade calling back
 * after it ends.
 */
package com.syvomex.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvomex.Interface.onAnimator;
import com.syvomex.Interface.onData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class windowSet {
    /**
     * Public mutable statics, so a change made through any caller is seen by all.
     */
    public static int height = 1000;
    public static int width = 700;
    public static int minh = 300;
    public static int minw = 500;
    public static int iconwidth = 50;
    public static int iconheight = 50;
    public static int listHeight = 40;
    /**
     * Returns a new random UUID on each call, in its standard 36-character text form.
     */
    public String generateUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
    /**
     * Searches only the direct children of parent, descending into RecyclerView, LinearLayout and
     * ScrollView children; EditText views inside any other container type are not collected.
     * Results are appended to list in child order.
     */
    public static void getAllEditText(ViewGroup parent, List<EditText> list) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof EditText) {  
                list.add((EditText) child); 
            } else if (child instanceof RecyclerView) {  
                getRecyclerViewEdit((RecyclerView) child, list);  
            } else if (child instanceof LinearLayout) { 
                getAllEditText((LinearLayout) child, list);
            } else if (child instanceof ScrollView) { 
                getAllEditText((ScrollView) child, list);
            }
        }    
    }
    /**
     * The adapter must be set or getAdapter() returns null here. findViewHolderForAdapterPosition
     * returns null for items that are not currently laid out, so only items on screen are
     * searched.
     */
    public static void getRecyclerViewEdit(RecyclerView recyclerView, List<EditText> list) {
        int itemCount = recyclerView.getAdapter().getItemCount();
        for (int i = 0; i < itemCount; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                View itemView = viewHolder.itemView;
                if (itemView instanceof RecyclerView) {
                    // 递归调用以处理嵌套的 RecyclerView
                    getRecyclerViewEdit((RecyclerView) itemView, list);
                } else if (itemView instanceof EditText) {
                    list.add((EditText) itemView);
                } else if (itemView instanceof ViewGroup) {
                    getAllEditText((ViewGroup) itemView, list);
                }
            }
        }
    }
    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Looks the size up by name among the platform's dimension resources; getIdentifier
        // returns 0 when it is not found, leaving the height at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
    public static boolean isLandscapeOrientation(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
    /**
     * Does nothing in full screen, and then odata is not called. Otherwise it may shrink the
     * window and always reports orientation, display size and window size.
     */
    public void updateWindow(Context context,View floatingView,WindowManager.LayoutParams params,boolean isFullScreen,int tx,int ty,int sw,int sh,onData odata){
        if(!isFullScreen){
            // getX and getY give the view's position inside its parent, not params.x and params.y.
            int x = (int) floatingView.getX();
            int y = (int) floatingView.getY();
            int w = floatingView.getWidth();
            int h = floatingView.getHeight();
            
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int maxWidth = displayMetrics.widthPixels;  // 获取最大宽度
            int maxHeight = displayMetrics.heightPixels;  // 获取最大高度
            
            boolean ui = isLandscapeOrientation(context);
            // mw and mh keep the full display size, taken before the landscape status bar
            // adjustment below.
            int mw = maxWidth;
            int mh = maxHeight;
            
            // Only in landscape is the status bar height taken off the usable height.
            if(isLandscapeOrientation(context)) maxHeight -= getStatusBarHeight(context);
         
           
            boolean isWidthExceeding = x + w > maxWidth;// 检查悬浮窗是否超出最大宽度
            boolean isHeightExceeding = y + h > maxHeight;// 检查悬浮窗是否超出最大高度
            // With a 1080 pixel wide display, x = 800 and w = 400, 800 + 400 > 1080, so the width
            // becomes 1080 - 800 = 280 while the height stays unchanged.
            if (isWidthExceeding || isHeightExceeding) {
           
                int newWidth = isWidthExceeding ? (maxWidth - x) : w;  // 计算新的宽度和高度
                int newHeight = isHeightExceeding ? (maxHeight - y) : h;
               
                params.width = newWidth;  // 更新悬浮窗的宽度和高度
                params.height = newHeight;
                // When nothing overruns, the caller's sw and sh are reported back unchanged.
                sw = newWidth;
                sh = newHeight;
                windowManager.updateViewLayout(floatingView, params);
            }
            
            // Keys: ui for landscape, mw and mh for display size, sw and sh for window size.
            Map<String,Object> data = new HashMap<>();
            data.put("ui",ui);
            data.put("mw",mw);
            data.put("mh",mh);
            data.put("sw",sw);
            data.put("sh",sh);
            odata.Data(data);
        }
    }
    /**
     * The returned listener keeps its own drag state, so each window should get its own instance.
     */
    public View.OnTouchListener MoveWindow(boolean isFullScreen,WindowManager.LayoutParams params,WindowManager windowManager,View floatingView,int rid,View tick,onData odata) {
        // 监听窗口的拖动事件，更新窗口的位置
        return new MoveTouchListener(isFullScreen,params,odata,windowManager,floatingView,rid,tick);
    }

    class MoveTouchListener implements View.OnTouchListener{
        private final boolean isFullScreen;
        private final WindowManager.LayoutParams params;
        private final onData odata;
        private final WindowManager windowManager;
        private final View floatingView;
        private final int rid;
        private final View tick;
        private int initialX;
        private  int initialY;
        private  float initialTouchX;
        private float initialTouchY;
        private long touchStartTime;
        MoveTouchListener(boolean isFullScreen,WindowManager.LayoutParams params,onData odata,WindowManager windowManager,View floatingView,int rid,View tick){
            this.isFullScreen = isFullScreen;
            this.params = params;
            this.odata = odata;
            this.windowManager = windowManager;
            this.floatingView = floatingView;
            this.rid = rid;
            this.tick = tick;
                
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 记录触摸点的初始位置
                    // The touch point and time are recorded always, since the ACTION_UP branch
                    // relies on them. The drag start is recorded only when not in full screen.
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    touchStartTime = System.currentTimeMillis();
                    if(!isFullScreen){
                        initialX = params.x;
                        initialY = params.y;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(!isFullScreen){
                        // Movement is measured from the raw screen position at ACTION_DOWN: with
                        // params.x at 100 and a touch moving from 500 to 560, params.x becomes
                        // 160.
                        int deltaX = (int) (event.getRawX() - initialTouchX);
                        int deltaY = (int) (event.getRawY() - initialTouchY);
                        
                        params.x = initialX + deltaX;
                        params.y = initialY + deltaY;
                
                        Map<String,Object> data = new HashMap<>();
                        data.put("x",params.x);
                        data.put("y",params.y);
                        // The new position is reported before the layout update, so the listener
                        // sees values that may not be on screen yet.
                        odata.Data(data);
                        
                        windowManager.updateViewLayout(floatingView, params);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Taps are turned into clicks only when the touched view has the id rid; on
                    // other views a release does nothing.
                    if(v.getId() == rid){
                        float endX = event.getRawX();
                        float endY = event.getRawY();
                        float distanceX = Math.abs(endX - initialTouchX);
                        float distanceY = Math.abs(endY - initialTouchY);
                        // A touch counts as a tap only if it moved less than 10 pixels on both
                        // axes.
                        if (distanceX < 10 && distanceY < 10) {
                            long touchDuration = System.currentTimeMillis() - touchStartTime;
                            // Under 200 ms gives a click, and 201 to 799 ms a long click; exactly
                            // 200 ms or 800 ms and longer gives neither.
                            if (touchDuration < 200) {
                                tick.performClick();
                                
                            } else if (touchDuration > 200 && touchDuration < 800) {
                                tick.performLongClick();
                            }
                        }
                    }
                    break;
            }
            // Every event is consumed, so the view's own click handling never runs; clicks reach
            // tick only through performClick and performLongClick above.
            return true;
        }
    }
    
    /**
     * Scales both axes from set to to together over 300 ms; the view keeps the final scale.
     */
    public void ZoomAnimator(View v,float set,float to){
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(v, "scaleX",set,to);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(v, "scaleY",set,to);
        anim1.setDuration(300);
        anim2.setDuration(300);
        AnimatorSet animscale1 = new AnimatorSet();
        animscale1.playTogether(anim1,anim2);
        animscale1.start();
    }
    public void alphaAnimator(View floatingView,float set,float to,onAnimator callback){
        // The handler is bound to the main looper, so the callback always runs on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(floatingView, "alpha", set, to);
        alphaAnimator.setDuration(300); // 设置动画时长
        // 添加动画监听器
        alphaAnimator.addListener(new FadeAnimatorListener(floatingView, to, handler, callback));
        // 启动动画
        alphaAnimator.start();
    }
    class FadeAnimatorListener extends AnimatorListenerAdapter{
        private final View floatingView;
        private final float alpha;
        private final Handler handler;
        private final onAnimator callback;
        FadeAnimatorListener(View floatingView, float alpha, Handler handler, onAnimator callback){
            this.floatingView = floatingView;
            this.alpha = alpha;
            this.handler = handler;
            this.callback = callback;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            // The final alpha is set explicitly, so the view ends at the target value.
            floatingView.setAlpha(alpha); // 设置为目标透明度
            int delayMillis = 100; // 指定延时的毫秒数
            // The callback fires 100 ms after the fade ends rather than at once.
            handler.postDelayed(new DelayedCallback(callback), delayMillis);
        }
        class DelayedCallback implements Runnable{
            private final onAnimator callback;
            DelayedCallback(onAnimator callback){
                this.callback = callback;
            }
            @Override
            public void run() {
                callback.ok();
            }
        }
    }
    
    /**
     * Each pass moves the view between -10 and 10 pixels in 100 ms, reversing direction each time.
     */
    public void HorizontalShakeAnimator(View view,int number){
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", -10, 10);
        anim.setDuration(100); // 设置抖动动画时长
        // number passes in total: for 3, the view goes -10 to 10, back to -10, then to 10. A
        // number of 0 gives -1, which the animator treats as repeating forever.
        anim.setRepeatCount(number-1); // 设置重复次数为 number-1
        anim.setRepeatMode(ValueAnimator.REVERSE); // 设置逆向重复
        anim.addListener(new ShakeEndListener(view));
        anim.start();
    }
    class ShakeEndListener extends AnimatorListenerAdapter{
        private final View view;
        ShakeEndListener(View view){
            this.view = view;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            // The return to rest always starts from 10, whatever value the shake ended on.
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", 10, 0);
            anim.setDuration(50); // 设置回到原位的动画时长
            anim.start();
        }
    }
}
