/*
 * Tracks floating views shown through one WindowManager, plus an inner SmallWindow that places
 * smaller views on a second WindowManager in a staggered grid. Each main view is stored with a
 * String array in a one-entry map, kept in creation order. create adds a view and restyles every
 * background, remove matches the array's second element against a UID, and removeAll detaches
 * every main and small view. setBackground paints all views with one pair of drawables, then
 * switches the older main views and the small views to a second pair when the newest view's first
 * string is not "true".
 */
package com.syvomex.window;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.syvomex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Window {
    public int w = 0;
    public int h = 0;
    public boolean isfull = false;
    WindowManager windowManager;
    /**
     * Each element is a map holding exactly one entry, the view given to create and its String
     * array, so the last element is always the newest window, which setBackground reads.
     */
    ArrayList<Map<View, String[]>> views = new ArrayList<>();
    SmallWindow smallwindow;

    ArrayList<Boolean> isClick = new ArrayList<>();

    /**
     * Places small views on its own WindowManager, stepping each new one down by 70 pixels and,
     * once a column passes the display height, moving 300 pixels further left.
     */
    public class SmallWindow {
        WindowManager smallwindowManager;
        /**
         * Both offsets persist across create calls and are reset only by the wrap-around in
         * create, not by remove or removeAll.
         */
        int columnOffset = 0;
        int rowOffset = 0;
        ArrayList<View> smallviews = new ArrayList<>();
        Context context;

        public SmallWindow(Context context, WindowManager smallwindowManager){
            this.smallwindowManager = smallwindowManager;
            this.context = context;
        }

        public WindowManager create(View floatingView, WindowManager.LayoutParams params){
            smallviews.add(floatingView);
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // On a 1080 by 2340 display this gives w = 540 and h = 1170 - 2340 = -1170, so views
            // after the first start well above the display centre; the first view instead uses
            // 200, 0.
            int w = metrics.widthPixels/2;
            int h = metrics.heightPixels/2 - metrics.heightPixels;
            if(smallviews.size() == 1){
                w = 200;
                h = 0;
            }
            // The offset grows before placement, so even the first view lands at y = 70, and the
            // second at -1170 + 140 = -1030 on the display above.
            rowOffset += 70;
            if (rowOffset >= metrics.heightPixels) {
                rowOffset = 0;
                columnOffset += 300;
                // Once the columns have moved past the full width, placement restarts at 200, 0
                // with both offsets cleared.
                if (columnOffset >= metrics.widthPixels) {
                    columnOffset = 0;
                    rowOffset = 0;
                    w = 200;
                    h = 0;
                }
            }
            params.x = w - columnOffset;
            params.y = h + rowOffset;
            smallwindowManager.addView(floatingView, params);
            return smallwindowManager;
        }

        /**
         * Matches by reference, and drops the list entry only when the manager is not null.
         */
        public void remove(View floatingView){
            for (int i = 0; i < smallviews.size(); i++) {
                View view = smallviews.get(i);
                if(view == floatingView){
                    if (smallwindowManager != null && view != null) {
                        smallwindowManager.removeView(view);
                        smallviews.remove(i);
                    }
                }
            }
        }

        public void removeAll(){
            for (View view : smallviews) {
                if (smallwindowManager != null && view != null) {
                    smallwindowManager.removeView(view);
                }
            }
            smallviews.clear();
        }

        private void setAllBackground(int resId){
            for (View view : smallviews) {
                view.setBackgroundResource(resId);
            }
        }
    }

    public Window(Context context,WindowManager windowManager,WindowManager smallwindowManager){
        this.windowManager = windowManager;
        this.smallwindow = new SmallWindow(context,smallwindowManager);
    }

    /**
     * strings needs at least two elements: remove reads index 1 as the UID and setBackground
     * compares index 0 with "true".
     */
    public WindowManager create(View floatingView, WindowManager.LayoutParams params,String[] strings){
        Map<View,String[]> viewString = new HashMap<>();
        viewString.put(floatingView,strings);
        views.add(viewString);
        windowManager.addView(floatingView, params);
        setBackground();
        return windowManager;
    }

    public void remove(String UID){
        for (int i = 0; i < views.size(); i++) {
            Map<View, String[]> map = views.get(i);
            Set<Map.Entry<View, String[]>> entrySet = map.entrySet();
            Iterator<Map.Entry<View, String[]>> iterator = entrySet.iterator();
            // create puts exactly one entry in each map, so a single next() reads it.
            Map.Entry<View, String[]> next = iterator.next();
            View view = next.getKey();
            String[] strings = next.getValue();
            // A null UID never matches, since equals(null) is false, so nothing is removed.
            if(strings[1].equals(UID)){
                if (windowManager != null && view != null) {
                    windowManager.removeView(view);
                    views.remove(i);
                    // Stepping back keeps the index on the entry that shifted into this slot, so a
                    // second match right after is not skipped.
                    i--;
                }
            }
        }
        // Restyling after removal lets the newest remaining window decide the colours.
        setBackground();
    }

    public void removeAll(){
        for (Map<View, String[]> map : views) {
            Set<Map.Entry<View, String[]>> entrySet = map.entrySet();
            Iterator<Map.Entry<View, String[]>> iterator = entrySet.iterator();
            Map.Entry<View, String[]> next = iterator.next();
            View view = next.getKey();
            String[] strings = next.getValue();
            if (windowManager != null && view != null) {
                windowManager.removeView(view);
                // Only empties the map; the list itself is cleared after the loop, so the
                // iteration over it is not disturbed.
                map.remove(view, strings);
            }
        }
        views.clear();
        if(smallwindow != null) smallwindow.removeAll();
        
    }

    /**
     * With an empty list nothing is painted. Every main view first gets bg1 and the small views
     * circle.
     */
    private void setBackground(){
        for (Map<View, String[]> map : views) {
            Set<Map.Entry<View, String[]>> entrySet = map.entrySet();
            Iterator<Map.Entry<View, String[]>> iterator = entrySet.iterator();
            View view = iterator.next().getKey();
            view.setBackgroundResource(R.drawable.bg1);
            smallwindow.setAllBackground(R.drawable.circle);
        }
        if(views.size() > 0){
            Map<View, String[]> map = views.get(views.size() - 1);
            Set<Map.Entry<View, String[]>> entrySet = map.entrySet();
            Iterator<Map.Entry<View, String[]>> iterator = entrySet.iterator();
            Map.Entry<View, String[]> next = iterator.next();
            String[] strings = next.getValue();
            boolean b = strings[0].equals("true");
            // When the newest entry is not "true", all earlier main views get bg2 and the newest
            // keeps bg1; the small views switch to circle1 only if there are at least two main
            // windows, since the loop body otherwise never runs.
            if(!b){
                for (int i = 0; i < views.size() - 1; i++) {
                    Map<View, String[]> m = views.get(i);
                    Set<Map.Entry<View, String[]>> e = m.entrySet();
                    View v = e.iterator().next().getKey();
                    v.setBackgroundResource(R.drawable.bg2);
                    smallwindow.setAllBackground(R.drawable.circle1);
                    }
                }
            }
    }

    public SmallWindow smallWindow(){
        return smallwindow;
    }

}
