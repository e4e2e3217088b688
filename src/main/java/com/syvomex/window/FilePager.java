/*
 * Shows the input form for one selected CaData and turns the user's entries into a command string.
 * create reads the same layout entry from the archive and asks Parsing.getAllLayout to build views
 * for the item's layout; LayoutCallback adds them to layouts, which ViewAdapter renders in a new
 * RecyclerView. getCa asks the adapter for each view's value in order, joins the non-empty values
 * with the item's delimiter, and wraps the result in its front and after text. getAllEdit and
 * removeAllView work on that same layouts list.
 */
package com.syvomex.window;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvomex.Data;
import com.syvomex.Interface.Layout;
import com.syvomex.Interface.Pager;
import com.syvomex.Interface.onDown;
import com.syvomex.Parsing;
import com.syvomex.R;
import com.syvomex.Zip;
import com.syvomex.createview.CreateView;

import java.io.IOException;
import java.util.ArrayList;

public class FilePager extends AppCompatActivity {

	LinearLayout linearLayout;
	RecyclerView recyclerView;
	TextView emptyText;

	boolean layoutlist=false;
	ViewAdapter adapter;
	View view;
	Context c;
	Pager pager;
	Data DATA;
	Window w;
	ArrayList<View> layouts=new ArrayList<>();

	CaData cadata;
	onDown ondown;

	public FilePager(Window win,View v,Context context,Pager p,Data DATA,onDown ondown){
		this.view=v;
		this.c=context;
		this.pager=p;
		this.DATA=DATA;
		this.w=win;
		this.ondown=ondown;

		init();
		emptyText.setText("暂无数据");
	}
	/**
	 * A top-level EditText is added directly, and a LinearLayout is passed with es to
	 * windowSet.getAllEditText; views of any other type are skipped.
	 */
	public ArrayList<EditText> getAllEdit(){
		ArrayList<EditText> es=new ArrayList<>();
		for(View v:layouts){
			if(v instanceof EditText){
				es.add((EditText)v);
			}else if(v instanceof LinearLayout){
				windowSet.getAllEditText((LinearLayout)v,es);

			}
		}
		return es;
	}
	public void removeAllView(){
		// recyclerView and adapter are first set in create, so before then this call does nothing.
		if(recyclerView==null||adapter==null){
			
		}else{
			// cadata is kept, so a later getCa with no views returns just front plus after.
			layouts.clear();
			adapter.notifyDataSetChanged();
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText("数据已刷新");
		}
		
	}
	public void create(CaData d){
		this.cadata=d;
			linearLayout.removeAllViews();
			layouts.clear();
			// Each call builds a new RecyclerView and adapter in place of the old ones, after
			// emptying the container and layouts.
			recyclerView=new RecyclerView(c);
			new CreateView().setLayoutParams(c,recyclerView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,0,null);

			adapter=new ViewAdapter(c,layouts);
			recyclerView.setAdapter(adapter);
			recyclerView.setLayoutManager(new LinearLayoutManager(c));
			linearLayout.addView(recyclerView);
			byte[] data;
			try{
				data=new Zip().readZipEntry(DATA.FilePath,DATA.LayoutPath);
				if(data!=null){
					String listContent=new String(data, "UTF-8");

					new Parsing(listContent).getAllLayout(w,c,cadata.getLayout(),pager,DATA,true,new LayoutCallback());
				}else{
					layouts.add(new CreateView().errorText(c,"文件不存在",1));
				}

			}catch (IOException e) {
				e.printStackTrace();
				layouts.add(new CreateView().errorText(c,e.getMessage(),5));
			}
			// An empty layout string gets an error row, which is added after any rows the parser
			// produced.
			if(cadata.getLayout().equals("")){
				layouts.add(new CreateView().errorText(c,"命令语句：null",1));
			}
			adapter.notifyDataSetChanged();
		
			// This is a literal substring test, so it matches only that exact spacing. With the
			// PageSwitchCallback that FilePagerAdapter passes, it moves the pager back to page 1.
			if(cadata.getLayout().contains("\"类型\":\"返回\"")){
									ondown.Cn(null);
								}
			
			emptyText.setVisibility(View.GONE);
	}
	public String getCa(){
		String command=null;
		if(cadata!=null){
			String content="";
			
			
				int index=0;
				for(View v:layouts){
					String ca=adapter.getCa(v);
					// findViewByPosition returns null for rows that are not laid out, so the
					// background update and the shake apply only to on-screen rows.
					View view = recyclerView.getLayoutManager().findViewByPosition(index);
					if(view!=null){
									LinearLayout li=view.findViewById(R.id.viewitemLinearLayout1);
									adapter.setBackGround(layouts.get(index),li);
								}
					// The first null value stops the walk: the list scrolls to that row, a toast
					// names its 1-based number, and no command is built.
					if(ca==null){
						recyclerView.smoothScrollToPosition(index);
						if(view!=null){
										LinearLayout li=view.findViewById(R.id.viewitemLinearLayout1);
										new windowSet().HorizontalShakeAnimator(li,3);
									}
						new ToastWindow(c,"第"+(index+1)+"项 CA命令null",1500).start();
						
						return null;
					}else{
						// An empty value adds neither text nor a delimiter. For example, values
						// "a", "", "b" with delimiter "," give "a,b,", which is trimmed to "a,b"
						// below.
						if(!ca.equals("")){
							ca+=cadata.getDelimiter();
						}
						content+=ca;
					}
					index++;
				}
				if(content.endsWith(cadata.getDelimiter())){
					content=content.substring(0, content.length() - cadata.getDelimiter().length());//去除最后一个分割字符
				}
				command=cadata.getFront()+content+cadata.getAfter();
			
		}
		return command;
	}
	public CaData getCaData(){
		return cadata;
	}
	class LayoutCallback implements com.syvomex.Interface.Layout{

		@Override
		public void data(ArrayList<View> vs){
			layouts.addAll(vs);
			// The view cache is sized to this batch, so that many rows can be kept off-screen
			// without being rebound.
			recyclerView.setItemViewCacheSize(vs.size());
		}

		@Override
		public void LayoutException(int code,String msg,int id){
			// Layout errors become rows in the same list as the built views.
			layouts.add(new CreateView().errorText(c,msg,0));
		}

	}
	private void init(){
		linearLayout=view.findViewById(R.id.activityrLinearLayout1);
		
		emptyText=view.findViewById(R.id.activityrTextView1);
	}
}
