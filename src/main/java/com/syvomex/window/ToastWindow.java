/*
 * Shows a message, parsed as HTML, as an overlay text view at the top centre of the screen, then
 * fades it out and removes it. The constructor only builds and styles the view and its layout
 * params; start adds it to the WindowManager and schedules ToastRunnable after time milliseconds.
 * That runnable fades the view out, and its callback removes the view and clears the handler.
 */
package com.syvomex.window;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvomex.Interface.onAnimator;
import com.syvomex.R;
import com.syvomex.createview.CreateView;

/**
 * 说明:
 * 以悬浮窗形式弹出的提示, 到时后淡出并移除
 */
public class ToastWindow {

    private WindowManager windowManager;
    private View floatingView;
    private Handler mHandler;
    int color=Color.BLACK;
    WindowManager.LayoutParams params;
    TextView Title;
    private Context c;

    public ToastWindow(Context context,String title,int tme){
        c=context;
        // Field initializers run before the constructor body, so this value always replaces the
        // 5000 default declared below.
        time=tme;
        // 初始化Handler
        mHandler = new Handler(Looper.getMainLooper());
        Title= new TextView(context);
        // The slide-in animation starts here, at construction, so it runs for 700 ms from this
        // moment and not from start.
        ObjectAnimator t = ObjectAnimator.ofFloat(Title,"translationY", -400, 0);
        t.setDuration(700);
        t.start();
        // 动态初始化悬浮窗
        floatingView = LayoutInflater.from(context).inflate(R.layout.text, null);
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        // 获取WindowManager服务
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // 获取屏幕尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // For example, a 1080 px wide screen gives a 880 px wide toast.
        params.width = screenWidth-200;
        // 初始设置窗口位置(屏幕顶部居中)
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // With TOP gravity, y is an offset from the top edge, so the toast sits 30 px below it.
        params.y=params.y+30;

        Spanned fromhtml=Html.fromHtml(title);

        Title.setText(fromhtml);
        Title.setBackgroundResource(R.drawable.bg1);
        Title.setElevation(10.0f);
        Title.setTextColor(color);
        Title.setGravity(Gravity.LEFT|Gravity.CENTER);
        new CreateView().setLayoutParams(c,Title,MarginLayoutParams.WRAP_CONTENT,MarginLayoutParams.MATCH_PARENT,Gravity.NO_GRAVITY,new int[]{20,20,20,20});
        Title.setPadding(30,20,30,20);
    }

    /**
     * Returns this so the call can be chained before start; it also works after start, because it
     * changes the view that is already shown.
     */
    public ToastWindow setColor(int color){
        Title.setTextColor(color);
        return this;
    }

    private int time=5000;
    public void start(){
        // Adds the view to the window manager; the toast appears only once this is called.
        windowManager.addView(Title,params);
        startTimer(params);
    }

    class ToastRunnable implements Runnable{
        public void run(){
            new windowSet().alphaAnimator(Title,1,0,new FadeOutCallback());
        }
        class FadeOutCallback implements onAnimator{
            public void ok() {
                // The view is removed only when the fade reports completion, and pending messages
                // are then cleared.
                windowManager.removeView(Title);
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null); // 清除所有Handler消息
                }
            }
        }
    }
    private void startTimer(WindowManager.LayoutParams params) {
        mHandler.postDelayed(new ToastRunnable(), time);
    }

}
