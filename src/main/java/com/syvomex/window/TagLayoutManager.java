package com.syvomex.window;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * TagLayoutManager, 用于自动换行
 */
public class TagLayoutManager extends RecyclerView.LayoutManager{
    /**
     * 生成默认布局参数
     *
     * @return 代表母控件中的位置属性的对象
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams(){
        //使宽高自适应
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 定位 子View
     *
     * @param recycler RecyclerView回收器
     * @param state RecyclerView状态
     */
    @Override
    public void onLayoutChildren(@NonNull RecyclerView.Recycler recycler,@NonNull RecyclerView.State state){
        //将子View从RecyclerView移除 扔到废弃堆
        detachAndScrapAttachedViews(recycler);
        //定位基础方案
        int containerWidth=getWidth();//获取父容器的宽度
        // Items flow left to right and wrap to a new row when they would pass the container width.
        // Every item is laid out on each pass.
        int currentX=0;
        int currentY=0;
        int rowHeight=0;

        for(int i=0;i<getItemCount();i++){
            //从缓存(或复用池)中 拿一个子View
            View v=recycler.getViewForPosition(i);
            //增加到RecyclerView
            addView(v);
            //测量子View
            measureChildWithMargins(v,0,0);
            int w=getDecoratedMeasuredWidth(v);
            int ih=getDecoratedMeasuredHeight(v);
            //往右移，布开
            currentX+=w;
            // For example, with width 300 and items 120, 120 and 100, the third reaches 340 > 300
            // and moves to x = 0 on the next row. Only an item that follows another on its row
            // moves on, so an item wider than the container, the first one too, sits alone at x =
            // 0 and extends past the edge.
            if(currentX>containerWidth&&currentX>w){//布不开,换行
                //切换到新行
                currentX=w;
                // When the items before it on the row have no height, no row height is known yet,
                // so its own height is used as the offset.
                if(rowHeight==0){
                    rowHeight=ih;
                }
                currentY+=rowHeight;

                layoutDecorated(v,0,currentY,w,currentY+ih);

                // The new row's height starts from the item that opened it.
                rowHeight=ih;
            }else{
                //当前行可以容纳，放入当前行
                layoutDecorated(v,currentX-w,currentY,currentX,currentY+ih);

                rowHeight=Math.max(rowHeight,ih);
            }
        }
    }
}
