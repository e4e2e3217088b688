/*
 * Builds a scrolling list of input rows for one command and reads their combined CA text back out.
 * The constructor hands itself to the pager. It then nests a RecyclerView in a vertical layout
 * inside a NestedScrollView and fills the shared `layouts` list. Rows come from parsing a layout
 * text read from a zip entry, and any failure is shown as an error row. `getCa` walks the rows in
 * order and joins their values with `appendtext`, stopping at the first row whose value is null.
 * `getGlobalEdit` collects every EditText found inside the rows.
 */
package com.syvomex.window;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvomex.Data;
import com.syvomex.Interface.Layout;
import com.syvomex.Interface.Pager;
import com.syvomex.Parsing;
import com.syvomex.R;
import com.syvomex.Zip;
import com.syvomex.createview.CreateView;

import java.io.IOException;
import java.util.ArrayList;

//键值页面容器
public class KeyPager{
	
	LinearLayout linear,innerLayout;
	RecyclerView recyclerView;
	NestedScrollView scrollView;
	ArrayList<View> layouts = new ArrayList<View>();
	ViewAdapter adapter;
	Context context;
	Pager pager;
	/**
	 * `appendtext` is the separator added after each non-empty row value in `getCa`.
	 */
	String command = "",appendtext = "";
	Window window;
	Data DATA;
	
	public KeyPager(Window w,Context c,LinearLayout linearLayout,String command,String appendtext ,Data data,Pager pager){
		linear = linearLayout;
		context = c;
		this.pager = pager;
		this.command = command;
		DATA = data;
		window = w;
		this.appendtext = appendtext;

		// This instance is handed to the pager before any views are built.
		pager.ca(1,null,this,null);
		
		//嵌套视图容器
		scrollView = new NestedScrollView(context);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		linear.addView(scrollView);
		
		//键值列表容器
		innerLayout = new LinearLayout(context);
		innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(innerLayout);
		
		// The RecyclerView lives inside the nested scroll container and shows the views held in
		// `layouts`.
		recyclerView = new RecyclerView(this.context);
		adapter = new ViewAdapter(this.context,layouts);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
		innerLayout.addView(recyclerView);
		
	    create(command);
	}
	
	//初始化键值
	private void create(String command){
		// Clearing first keeps a repeated call from stacking old rows under the new ones.
		layouts.clear();
		try{
			// A null result means the entry was not found and produces a single error row.
			byte[] layoutData = new Zip().readZipEntry(DATA.FilePath,DATA.LayoutPath);
			if(layoutData!=null){
				String layout = new String(layoutData,"UTF-8");
				new Parsing(layout).getAllLayout(window,context,command,pager,DATA,true,new LayoutListener());
			}else{
				layouts.add(new CreateView().errorText(context,"文件不存在",1));
			}
		}catch(IOException e){
			e.printStackTrace();
			layouts.add(new CreateView().errorText(context,e.getMessage(),5));
		}
		// An empty command still shows any parsed rows, with an extra error row added after them.
		if(command.equals("")){
			layouts.add(new CreateView().errorText(context,"命令语句：null",1));
		}
		adapter.notifyDataSetChanged();
	}
	
	//键值数据监听
	class LayoutListener implements Layout{
		
		@Override
		public void data(ArrayList<View> v){
			layouts.addAll(v);
			// Keeps as many detached row views cached as this batch contains, so rows scrolled
			// away are kept rather than recycled.
			recyclerView.setItemViewCacheSize(v.size());
		}
		
		@Override
		public void LayoutException(int code,String msg,int id){
			new ToastWindow(context,msg,1000).start();
		}

	}
	
	//获取CA命令
	//键值列表遍历
	public String getCa(){
		// The result is built in row order; null is returned as soon as any row reports a null
		// value.
		String caText = "";
		int offset = 0;
		for(View view : layouts){
		    // Only rows currently laid out have a view here; for rows off screen this is null and
		    // their background is not updated.
		    View item = recyclerView.getLayoutManager().findViewByPosition(offset);
		    if(item!=null){
		    	LinearLayout linear =  item.findViewById(R.id.viewitemLinearLayout1);
			    adapter.setBackGround(layouts.get(offset),linear);
		    }
		    // An empty value adds neither text nor a separator, so empty rows leave no gap in the
		    // result.
		    String value = adapter.getCa(view);
			if(value!=null){
				if(!value.equals("")){
					value += appendtext;
				}
			}else{
				// The failing row is scrolled into view, and it shakes only if it is already laid
				// out.
				recyclerView.smoothScrollToPosition(offset);
				if(item!=null){
					LinearLayout linear =  item.findViewById(R.id.viewitemLinearLayout1);
				    new windowSet().HorizontalShakeAnimator(linear,3);
				}
				// The value is null here, so the message ends with the text "null".
				new ToastWindow(context,"第"+(offset+1)+"项 CA命令"+value,1500).start();
				return null;
			}
			caText += value;
			offset ++;
		}
		// Removes the final separator: with values "a" and "b" and separator ";", "a;b;" becomes
		// "a;b".
		if(caText.endsWith(appendtext)){
			caText = caText.substring(0,caText.length()-appendtext.length());
		}
		return caText;
	}

	
	//获取全局EDIT列表
	public ArrayList<EditText> getGlobalEdit(){
		ArrayList<EditText> editTexts = new ArrayList<EditText>();
		// Rows are read from layouts, so rows that are not laid out count too.
		for(int i=0;i<layouts.size();i++){
			View item = layouts.get(i);
			if(item instanceof EditText){
				editTexts.add((EditText)item);
			}else if(item instanceof LinearLayout){
				getLinearinEdit((LinearLayout)item,editTexts);
			}
		}
		return editTexts;
	}
	
	//递归获取线性容器内所有编辑框
	public void getLinearinEdit(LinearLayout linear,ArrayList<EditText> editTexts){
		
		// Only EditText, LinearLayout and RecyclerView children are examined; other kinds of
		// container are not searched.
		int length = linear.getChildCount();
		for(int i=0;i<length;i++){
			View view = linear.getChildAt(i);
			if(view instanceof EditText){
				editTexts.add((EditText)view);
			}else if(view instanceof LinearLayout){
				getLinearinEdit((LinearLayout)view,editTexts);
			}else if(view instanceof RecyclerView){
				// Edit boxes inside a nested RecyclerView are gathered by `windowSet` into the
				// same list.
				windowSet.getRecyclerViewEdit((RecyclerView)view,editTexts);
			}
		}
	}
	
}
