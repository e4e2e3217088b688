/*
 * RecyclerView whose touch handling can be switched off. With touch disabled, both touch methods
 * return true, so the view takes every event from its children and consumes it. With touch
 * enabled, both return false without calling super, so RecyclerView's own touch handling does not
 * run in either state.
 */
package com.syvomex.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义RecyclerView
 *
 */
public class TagRecyclerView extends RecyclerView{
    /**
     * 构造函数
     */
    public TagRecyclerView(Context context){
        super(context);
    }

    /**
     * 构造函数
     */
    public TagRecyclerView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * 构造函数
     */
    public TagRecyclerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * 设置触摸控制
     *
     */
    public void setTouchEnabled(boolean enabled){
        // Checked on each event, so a change takes effect with the next touch.
        touchEnabled = enabled;
    }

    /**
     * 覆盖拦截方法
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        // 当禁用触摸时拦截所有事件
        return !touchEnabled;
    }

    /**
     * 覆盖事件消费方法
     */
    @Override
    public boolean onTouchEvent(MotionEvent e){
        // 当禁用触摸时消费所有事件
        return !touchEnabled;
    }

    private boolean touchEnabled = true; // 默认允许触摸
}
