/*
 * Supplies the three pages of a ViewPager: a Jotter notepad, a FileList, and a FilePager, each
 * built on its inflated layout. The two onDown callbacks connect the pages. The FileList's adapter
 * receives DownCallback, which opens a chosen item on page 2 through FilePager.create. The
 * FilePager receives PageSwitchCallback, which returns to page 1. getAllEdit and removeAllView
 * forward to the FilePager once it exists.
 */
package com.syvomex.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvomex.Data;
import com.syvomex.Interface.Pager;
import com.syvomex.Interface.onCa;
import com.syvomex.Interface.onDown;
import com.syvomex.R;

import java.util.ArrayList;

public class FilePagerAdapter extends PagerAdapter {
    Window window;
    private LayoutInflater layoutInflater;
    private Context context;
    ViewPager viewPager;
    /**
     * Array position equals page index: 0 is the notepad, 1 the list and 2 the form, matching the
     * branches in instantiateItem.
     */
    private int[] layouts = {R.layout.jotter, R.layout.window_ca, R.layout.activity_r};
    Pager pager;
    Data DATA;
    Jotter jotter;
    FileList fileList;
    FilePager filePager;
    ImageView img;
    onCa onca;

    public FilePagerAdapter(Window window, Context context, ViewPager viewPager, Data DATA, ImageView img, onCa onca, Pager pager) {
        this.viewPager = viewPager;//初始化
        this.context = context;//上下文
        this.pager = pager;//切换指令回调
        this.DATA = DATA;//数据包初始化
        this.window = window;//窗口对象
        this.img = img;//图标
        this.onca = onca;
        layoutInflater = LayoutInflater.from(context);
        // A limit of 3 covers every other page from any position, so no page is destroyed and
        // rebuilt when swiping, and the jotter, fileList and filePager fields keep their objects.
        this.viewPager.setOffscreenPageLimit(layouts.length);//缓存视图，否则会出现切换后重刷
        this.viewPager.setPageTransformer(true, new ZoomOutPageTransformer());//圆滑切换动画

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {//动态加载布局
        View view = layoutInflater.inflate(layouts[position], container, false);
        // Each branch also stores its page object in a field, which the callbacks and the
        // forwarding methods below rely on.
        if (position == 0) {
            jotter = new Jotter(context, view, DATA.FilePath);
        } else if (position == 1) {
            fileList = new FileList(view, window, context, DATA, onca, new DownCallback());
        } else if (position == 2) {
            filePager = new FilePager(window, view, context, pager, DATA, new PageSwitchCallback());
            pager.ca(0,filePager,null,null);
        }
        container.addView(view);//添加视图到容器
        return view;
    }
    public ArrayList<EditText> getAllEdit(){//获取所有文本框
        // This returns null, not an empty list, until page 2 has been instantiated.
        ArrayList<EditText> list=null;
        if(filePager!=null){
            list=filePager.getAllEdit();
        }

        return list;
    }
    public void removeAllView(){
        if(filePager!=null){
            filePager.removeAllView();
        }
    }
    @Override
    public int getCount() {
        return layouts.length;//布局数量
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;//判断是否来自同1个视图，是否存在
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);//移除视图
    }

    class DownCallback implements onDown {
        @Override
        public void Cn(CaData data) {
            // Both an empty layout and an empty JSON array count as no data: a toast is shown and
            // the pager stays on the current page.
            if (data.getLayout().equals("[]") || data.getLayout().equals("")) {
                new ToastWindow(context, "指令数据null", 2000).start();
            } else {
                // The page is switched before create runs, so the form is built while page 2 is
                // being shown.
                img.setImageResource(R.drawable.ic_tick);
                viewPager.setCurrentItem(2);
                filePager.create(data);
            }
        }
    }

    class PageSwitchCallback implements onDown {
        @Override
        public void Cn(CaData data) {
            // Ignores data, which is what lets FilePager pass null.
            viewPager.setCurrentItem(1);
        }
    }
    //自定义画册切换样式
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.95f;

        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();
            // Pages wholly left of the visible range are hidden.
            if (position < -1) {
                page.setAlpha(0);
            } else if (position <= 1) {
                //[-1,1]
                // Modify the default slide transition to
                //shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // For a 500×1000 page at scale 0.95, the vertical margin is 25 and the horizontal
                // margin is 12.5, so the translation is 12.5 minus 12.5, which is 0.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    page.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    page.setTranslationX(-horzMargin + vertMargin / 2);
                }
                // Scale the page down (between MIN_SCALE and 1)
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                // Fade the page relative to its size.
                page.setAlpha(MIN_SCALE + (scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_SCALE));

                //居中及右侧的页面禁止点击,左侧的页面可点击
                if (position >= 0) {
                    page.setClickable(false);
                } else {
                    page.setClickable(true);
                }

            } else {
                // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }}}}
