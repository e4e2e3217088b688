/*
 * Adapter that shows each string of a list as a small styled TextView. onCreateViewHolder builds
 * the TextView with the colour and weight given to the constructor, the holder keeps that view as
 * its text view, and onBindViewHolder only sets the text for a position.
 */
package com.syvomex.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvomex.R;

import java.util.ArrayList;

/**
 * TagLayoutManager的TagAdapter
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.MyViewHolder>{
    boolean bold;
    String color;

    /**
     * 构造方法
     *
     * @param v Context
     * @param data 数据源(标签内容)
     * @param color 字体颜色
     * @param bold 字体是否加粗
     */
    public TagAdapter(Context v, ArrayList<String> data,String color,boolean bold){
        this.c=v;
        // The list is stored, not copied, so later changes to it show up only after the adapter is
        // notified.
        this.data=data;
        this.color=color;
        this.bold=bold;
    }

    /**
     * 创建ViewHolder
     *
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        //平替textview
        TextView l=new TextView(c);
        l.setTextSize(10);
        l.setBackgroundResource(R.drawable.bg4);
        l.setPadding(10,0,10,0);
        l.setElevation(5);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // colour fails here, when the first item view is created.
        l.setTextColor(Color.parseColor(color));
        if(bold){
            l.setTypeface(Typeface.DEFAULT_BOLD);
        }else{
            // A null typeface resets the view to the default one.
            l.setTypeface(null);
        }
        return new MyViewHolder(l);
    }

    /**
     * 更新要显示的内容
     *
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,int position){
        String c=data.get(position);
        //说明:注入TextView
        holder.textView.setText(c);
    }

    /**
     * 设置列表项的数量
     *
     */
    @Override
    public int getItemCount(){
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView textView;

        /**
         * 构造ViewHolder
         *
         */
        public MyViewHolder(@NonNull View itemView){
            super(itemView);
            // The cast holds for holders built by onCreateViewHolder, whose item view is a
            // TextView.
            textView=(TextView) itemView;
        }
    }
    Context c;
    private ArrayList<String> data;
}
