/*
 * Makes a SeekBar run vertically and act as a fast-scroll bar for a RecyclerView that uses a
 * LinearLayoutManager. ScrollRecycler attaches a ScrollListener: each scroll resets the maximum to
 * the item count, moves the progress to match the visible rows and shows the bar, and each idle
 * state schedules a hide. Dragging the bar works the other way: the finger's Y position sets the
 * progress, and the list scrolls to the matching item. isTouch stops the listener from moving the
 * progress during a drag. thumbSet lets the thumb be resized only once per show cycle, and one
 * shared Handler runs at most one pending hide task.
 */
package com.syvomex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalSeekBar extends SeekBar {
    /**
     * Holds the last hide task posted, so that a scroll stop, a lift or a touch-down can cancel it
     * before anything new is posted.
     */
    private Runnable hideTextViewRunnable;

 public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
  super(context, attrs, defStyleAttr);
 }
 RecyclerView recyclerView;
 class ScrollListener extends RecyclerView.OnScrollListener{
  private final LinearLayoutManager linearLayoutManager;
  @Override
  public void onScrolled(RecyclerView r, int dx, int dy){
   super.onScrolled(r, dx, dy);

   // 获取可见项的位置
   int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
   int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
   int totalItemCount = linearLayoutManager.getItemCount();
   int spacing = lastVisibleItemPosition - firstVisibleItemPosition;
   // Maps the visible window to an inverted progress, so rows near the top of the list give a high
   // progress. For example, 100 items with rows 10 to 19 visible give spacing 9 and pos
   // 100-19+4=85.
   int pos = totalItemCount - lastVisibleItemPosition+(spacing/2);
   setMax(totalItemCount);
   // Skipped while a finger is on the bar, so the listener does not overwrite the progress being
   // dragged.
   if (isTouch==false)
   setProgress(pos);
   // Any horizontal movement shows the bar, but vertical scrolling shows it only for lists of more
   // than 20 items.
   if (dx != 0 || (dy != 0 && totalItemCount > 20)) {
    setheight(getContext(),getHeight(),spacing);
    setVisibility(View.VISIBLE);
   }
  }
  @Override
  public void onScrollStateChanged(RecyclerView r, int newState){
   super.onScrollStateChanged(r, newState);

   if (newState == RecyclerView.SCROLL_STATE_IDLE) {
    // 当滚动结束时启动延迟任务
	 if (hideTextViewRunnable != null) {
		 handler.removeCallbacks(hideTextViewRunnable);
	 }
    // Unlike HideRunnable, this task sets thumbSet again, so the next scroll recomputes the thumb
    // size.
    hideTextViewRunnable = new ScrollStopRunnable();
	 handler.postDelayed(hideTextViewRunnable,500);
   }

  }
  class ScrollStopRunnable implements Runnable {
   @Override
   public void run() {
    // 在延迟后隐藏 seekBar
    setVisibility(View.GONE);
	   thumbSet=true;
   }
  }

  ScrollListener( LinearLayoutManager lm){
   linearLayoutManager = lm;
  }
 }
 class HideRunnable implements Runnable {
  @Override
	 public void run() {
   setVisibility(View.GONE);
  }
 }
 /**
  * Call this after the RecyclerView has its layout manager; any other manager type gets no
  * listener. Each call adds one more listener.
  */
 public void ScrollRecycler(Context context,RecyclerView mainRecyclerView) {
  this.recyclerView = mainRecyclerView;
  if (recyclerView != null ){
   RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
   if  (layoutManager instanceof LinearLayoutManager)
   {
    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
    recyclerView.addOnScrollListener(new ScrollListener(linearLayoutManager));
   }
  }
 }
 boolean isTouch=false;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view.
	 */
	private Handler handler =new Handler();

 boolean thumbSet = true;
 /**
  * Sizes the thumb to the visible fraction of the list. For example, a height of 1000 with 40
  * items and spa 10 gives 1000/40=25 (integer division happens first) times 10 = 250; anything
  * below 50 becomes 50. Length is set as the intrinsic width because drawing is rotated.
  */
 private void setheight(Context context,int ht,int spa){
  if(recyclerView!=null && ht!=0&&thumbSet){
   RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
   if (adapter!=null)
   {
	   double height = (double) (ht / (adapter.getItemCount())) * spa;
    int thumbLength = (int) Math.round(height < 50 ? 50 : height);
    // 创建滑块的 ShapeDrawable
    int new_w = (int) context.getResources().getDimension(R.dimen.l);
    RectShape rectShape = new RectShape();
    ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
    shapeDrawable.setIntrinsicWidth(thumbLength);
    shapeDrawable.setIntrinsicHeight(new_w);
    // 设置颜色
    int customColor = Color.parseColor("#aaaaaa");
    shapeDrawable.setColorFilter(new PorterDuffColorFilter(customColor, PorterDuff.Mode.SRC_ATOP));
    // 将自定义滑块应用到SeekBar
    setThumb(shapeDrawable);
    thumbSet=false;
   }

  }
 }
 
 public VerticalSeekBar(Context context , AttributeSet attrs) {
  super(context, attrs);
 }

 public VerticalSeekBar(Context context) {
  super(context);
 }


 @Override
 public void setProgress(int progress) {
  super.setProgress(progress);
  // Calls onSizeChanged again so the superclass places the thumb in the swapped frame.
  onSizeChanged(getWidth(), getHeight(), 0, 0);
 }

 @Override
 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
  super.onSizeChanged(h,w, oldh, oldw);
 }

 @Override
 protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  // Measures with the width and height specs swapped, then swaps the results back, so the
  // SeekBar's track runs along the view's height.
  super.onMeasure(heightMeasureSpec, widthMeasureSpec);
  setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
 }

 @Override
 protected synchronized void onDraw(Canvas c) {
  // Rotating by -90 and shifting by the height puts the origin at the bottom-left, so progress
  // grows upward.
  c.rotate(-90);
  c.translate(-getHeight(), 0);
  super.onDraw(c);
 }

 @Override
 public boolean onTouchEvent(MotionEvent event) {
  if (!isEnabled()) {
   return false;
  }

  switch (event.getAction()) {
   case MotionEvent.ACTION_DOWN:
    setVisibility(android.view.View.VISIBLE);
     isTouch = true;
    // A hide still pending from the last scroll or lift must not hide the bar under the finger.
    if (hideTextViewRunnable != null) {
     handler.removeCallbacks(hideTextViewRunnable);
    }
    break;
   case MotionEvent.ACTION_MOVE:
    isTouch = true;
    setVisibility(android.view.View.VISIBLE);
    // Turns finger Y into inverted progress. For example, max 100, height 500 and y 100 give
    // 100-20=80.
    setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
    onSizeChanged(getWidth(), getHeight(), 0, 0);
    if (recyclerView != null)
     recyclerView.scrollToPosition (getMax()-getProgress());
    break;
   case MotionEvent.ACTION_UP:
    isTouch = false;
   if (recyclerView != null) {
    // 当用户停止操作后，启动一个延迟任务，用于隐藏滚动条
    if (hideTextViewRunnable != null) {
     handler.removeCallbacks(hideTextViewRunnable);
    }
    hideTextViewRunnable = new HideRunnable();
    // After a drag the bar stays for 2000 ms, longer than the 500 ms after a scroll stops, and
    // thumbSet is left unchanged.
    handler.postDelayed(hideTextViewRunnable,2000);
   }
   break;
   case MotionEvent.ACTION_CANCEL:
    isTouch = false;
    break;
  }
  // Every event is consumed, even an unhandled action, so touches never pass to views behind the
  // bar.
  return true;
 }
}
