/*
 * Builds a searchable list of entries parsed from a layout file inside a zip archive. getlist
 * reads DATA.LayoutPath from the archive at DATA.FilePath and hands the text to Parsing with a
 * DataCallback. That callback collects every item into calist, tagging starred ones from
 * SharedPreferences, and copies the full set into list when the parser reports code 0. list is the
 * object the adapter renders, and Filtration rebuilds it from calist on each search edit. The star
 * and clear buttons only change the search text, so the text watcher does the filtering;
 * pull-to-refresh reloads and then reapplies the current text.
 */
package com.syvomex.window;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvomex.Data;
import com.syvomex.Interface.Instruction;
import com.syvomex.Interface.Pager;
import com.syvomex.Interface.onCa;
import com.syvomex.Interface.onDown;
import com.syvomex.Parsing;
import com.syvomex.R;
import com.syvomex.VerticalSeekBar;
import com.syvomex.Zip;
import com.syvomex.caAdapter;
import com.syvomex.createview.CreateView;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONException;

public class FileList extends AppCompatActivity {

	Context c;
	View view;
	Window window;
	RecyclerView rec;
	
	EditText searchEdittext;
	ImageView searchImageview;
	ImageView clearImageview;
	ImageView collection;
	LinearLayout li1;
	LinearLayout li2;
	
	onCa onca;
	
	
	Parsing parsing;
	
	caAdapter adapter;
	final onDown down;
	 /**
	  * The visible, filtered items; the adapter was given this same object, so it is only ever
	  * cleared and refilled, never reassigned.
	  */
	 final ArrayList<CaData> list=new ArrayList<>();
	 /**
	  * The complete parsed set, filled only by DataCallback.data and used as the source for every
	  * filter pass.
	  */
	 final ArrayList<CaData> calist=new ArrayList<>();
	
	 String listContent="";
	SwipeRefreshLayout swipeRefreshLayout;	

	 VerticalSeekBar verticalseekbar;
	 Data DATA;
	 TextView emptyText;
	 Pager pager;

	public FileList(View v,Window win,Context c,Data data,onCa onca,onDown down) {

		this.view=v;
		this.c=c;
		this.down=down;

		this.DATA=data;
		this.window=win;
		this.onca=onca;
		init();
		getlist();
	}
	//搜索过滤
	private void Filtration(String keyword){

		// Matching is a case-sensitive String.contains on each field, and contains("") is true, so
		// an empty keyword puts every item from calist back into list.
		list.clear();
		for(int i=0;i < calist.size();i++){
			CaData d=calist.get(i);


			// The collection field is either "收藏" or "", so a search for "收藏" selects the starred
			// items, along with any item whose other fields contain that text.
			if(d.getTitle().contains(keyword)||
				d.getText().contains(keyword)||
				d.getNotes().contains(keyword)||
				d.getTag().contains(keyword)||
				d.collection.contains(keyword)
			)
			{
				list.add(d);
			}

		}
		adapter.notifyDataSetChanged();



	}

	/**
	 * Reloads from scratch. Both lists and any earlier error views are cleared first, so a refresh
	 * never duplicates items. The count hint is blanked here and rewritten only when the parser
	 * reports code 0.
	 */
	public void getlist(){
		li2.removeAllViews();
		list.clear();
		calist.clear();
		searchEdittext.setHint("");
		adapter.notifyDataSetChanged();
		if (swipeRefreshLayout != null) {
			// The spinner is stopped before loading starts, so it never stays visible while the
			// archive is read.
			swipeRefreshLayout.setRefreshing(false);
		}

		try{
			// A null result means the archive has no entry at LayoutPath, which is reported at the
			// else branch rather than as an exception.
			byte[] data = new Zip().readZipEntry(DATA.FilePath,DATA.LayoutPath);
			if(data!=null){

				String content=new String(data, "UTF-8");

				parsing=new Parsing(content);
				try{
					parsing.getInstruction(new DataCallback());
				}catch(JSONException e){
					li2.addView(new CreateView().errorText(c,e.getMessage(),3));
				}

			}else{
				li2.addView(new CreateView().errorText(c,"在"+DATA.FilePath+"中未发现 ["+DATA.LayoutPath+"] 文件",3));
			}

		}catch (IOException e) {
			e.printStackTrace();
			li2.addView(new CreateView().errorText(c,e.getMessage(),5));
		}
		// calist is checked right after the parse call returns, so the empty message reflects only
		// the items delivered by then.
		if(calist.size()==0){
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText("暂无数据");
		}else{
			emptyText.setVisibility(View.GONE);
		}



	}




	private void init() {

		searchEdittext = view. findViewById(R.id.windowcaEditText1);
		searchImageview = view. findViewById(R.id.windowcaImageView1);
		clearImageview = view. findViewById(R.id.windowcaImageView2);
		collection=view.findViewById(R.id.windowcaImageView3);
		li1 = view. findViewById(R.id.windowcaLinearLayout1);
		li2 = view. findViewById(R.id.windowcaLinearLayout2);
		emptyText=view.findViewById(R.id.windowcaTextView1);


		li1.setPadding(0, 20, 0, 0);
		li2.setPadding(0, 20, 0, 0);
		searchImageview. setImageResource(R.drawable.ic_search);
		collection.setImageResource(R.drawable.ic_star);
		clearImageview. setImageResource(R.drawable.ic_close);
		
		collection.setColorFilter(Color.BLACK);
		clearImageview. setColorFilter(Color.parseColor("#BBBBBB"));
		searchEdittext. setBackgroundColor(Color.parseColor("#00000000"));
		searchEdittext. setPadding(10, 0, 10, 0);
		searchImageview.  setColorFilter(Color.parseColor("#BBBBBB"));
		searchEdittext. setSingleLine();
		searchEdittext. setTextSize(12);
		
		// The clear icon shows only while the search box holds text; afterTextChanged applies the
		// same rule on every edit.
		if (searchEdittext.getText().length() > 0) {
			clearImageview.  setVisibility(View.VISIBLE);
		} else {
			clearImageview.  setVisibility(View.GONE);
		}


		swipeRefreshLayout = view. findViewById(R.id.windowcaSwipeRefreshLayout1);
		//预配置SwipeRefreshLayout的刷新颜色和回调
		swipeRefreshLayout.setColorSchemeColors(new int[]{
				Color.parseColor("#4286F3"),
				Color.parseColor("#EB4537"),
				Color.parseColor("#FAC230"),
				Color.parseColor("#55AF7B")
		});
		// The refresh listener calls getlist, so the views and adapter set up below must exist
		// before any refresh can run.
		swipeRefreshLayout.setOnRefreshListener(new FileList.RefreshListener());


		collection.setOnClickListener(new FileList.CollectClickListener());
		clearImageview. setOnClickListener(new FileList.ClearClickListener());
		searchEdittext. addTextChangedListener(new FileList.SearchTextWatcher());
		
		verticalseekbar=view.findViewById(R.id.verticalSeekBar);
		rec=view.findViewById(R.id.windowcaRecyclerView1);
		LinearLayoutManager manager = new LinearLayoutManager(c);
		rec.setLayoutManager(manager);
		// The adapter receives list itself, which is why Filtration and DataCallback mutate it in
		// place and then notify.
		adapter=new caAdapter(c,list,DATA.FilePath,DATA.LayoutPath,down,window, onca);
		rec.setAdapter(adapter);
		
		verticalseekbar.ScrollRecycler(c,rec);

		verticalseekbar.setVisibility(View.GONE);
	}
	//请求下拉刷新的操作
	class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(){
			//刷新获取列表
			getlist();

			// getlist leaves list holding the full set, so the current search text is applied
			// again. For example, with "abc" typed, a refresh first shows every item and then
			// narrows list back to the matches for "abc".
			final String sear=searchEdittext. getText().toString();
			if(sear!=null||!sear.equals("")){
				Filtration(sear);

			}
		}
	}


	//点击事件实现
	class CollectClickListener implements View.OnClickListener {

		@Override
		public void onClick(View p1) {
			// Setting the text fires SearchTextWatcher.afterTextChanged, which shows the clear
			// icon and runs Filtration("收藏").
			searchEdittext.setText("收藏");

		}


	}

	class ClearClickListener implements View.OnClickListener {

		@Override
		public void onClick(View p1) {
			// An empty text hides the clear icon and, through the watcher, restores the full list.
			searchEdittext. setText("");
		}


	}

	class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
		}

		@Override
		public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				clearImageview.  setVisibility(View.VISIBLE);
			} else {
				clearImageview.  setVisibility(View.GONE);
			}

			Filtration(s.toString());
		}
	}

	class DataCallback implements Instruction {

	
		@Override
		public void data(CaData d){
			// The star flag is keyed by "收藏" plus the archive's file name plus the item title. For
			// example, FilePath "/sdcard/a.zip" with title "X" reads key "收藏a.zipX". Items with
			// the same title in the same archive therefore share one flag.
			SharedPreferences sp=c.getSharedPreferences("user",Context.MODE_PRIVATE);
			String filename= Paths.get(DATA.FilePath).getFileName().toString();
			boolean isstar=sp.getBoolean("收藏"+filename+d.getTitle(),false);
			
			if(isstar){
				d.setCollection("收藏");
			}else{
				d.setCollection("");
			}
			// Items only reach calist here. The visible list is filled once the parser reports
			// code 0.
			calist.add(d);
		}

		@Override
		public void CAException(int code,String msg,int id){
				// Code 0 marks the end of parsing: the whole set becomes visible and the hint
				// shows its size. Any other code is shown as an error view carrying the message.
				if(code==0){
				
					// getlist emptied list before parsing, so after this copy each parsed item
					// appears once in list.
					searchEdittext. setHint("数据量："+calist.size());
					list.addAll(calist);
					adapter.notifyDataSetChanged();
				}else{
					li2.addView(new CreateView().errorText(c,msg,3));
				}
		}
	}

}
