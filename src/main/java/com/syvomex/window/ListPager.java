/*
 * Builds a searchable list page inside a given container by parsing a JSON array, read from an
 * entry in a zip file, into rows. Every parsed row is kept in dataList, and a filtered copy,
 * DATALIST, is shown through a RecyclerView adapter. The constructor inflates the page and creates
 * the adapter and calls createData only when both the id and edit lists are non-empty. Search text
 * drives Filtration through a TextWatcher, and the star and clear buttons just set that text.
 * Pull-to-refresh clears dataList, reloads it and reapplies the current filter, while saved search
 * text and scroll position live in SharedPreferences under keys built from the zip path and entry
 * path.
 */
package com.syvomex.window;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvomex.Data;
import com.syvomex.Interface.Pager;
import com.syvomex.R;
import com.syvomex.VerticalSeekBar;
import com.syvomex.Zip;
import com.syvomex.createview.CreateView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPager {
	String type = "", front = "",after = "";
	LinearLayout container,linear,linear2;
	Context context;
	EditText searchEdit;
	ImageView search,star,delete;
	Data DATA;
	/**
	 * Rows currently shown; the adapter holds this same list, so Filtration must change it in
	 * place and never replace it.
	 */
	ArrayList<ListData> DATALIST = new ArrayList();
	/**
	 * Every row parsed by createData; it only grows there, so it must be cleared before a reload
	 * or rows appear twice.
	 */
	ArrayList<ListData> dataList = new ArrayList();
	RecyclerView recyclerView;
	ListAdapter adapter; //列表真实数据的适配器
	TextView emptyView;
	SwipeRefreshLayout swipeRefreshLayout;
	Pager pager;
	ArrayList<String> calist = new ArrayList();
	VerticalSeekBar verticalseekbar;
	
	public ListPager(final Context context, LinearLayout container,ArrayList<Integer> ids,ArrayList<EditText> edits,String type,String front,String after,String addrule,Data DATA,Pager pager){
		this.container = container;
		this.context = context;
		this.pager = pager;
		this.DATA = DATA;
		this.type = type;
		this.front = front;
		this.after = after;
		// Any earlier page in the container is dropped before this one is added.
		container.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(context); 
	    View view = inflater.inflate( R.layout.activity_l, container,false );
	    searchEdit = view.findViewById(R.id.activitylEditText1);
		search = view.findViewById(R.id.activitylImageView1);
		star = view.findViewById(R.id.activitylImageView2);
		delete = view.findViewById(R.id.activitylImageView3);
		linear= view.findViewById(R.id.activitylLinearLayout1);
		verticalseekbar = view.findViewById(R.id.verticalSeekBar);

		search.setImageResource(R.drawable.ic_search);
		star.setImageResource(R.drawable.ic_star);
		delete.setImageResource(R.drawable.ic_close);
		star.setColorFilter(Color.parseColor("#000000"));
	    delete.setColorFilter(Color.parseColor("#BBBBBB"));

		searchEdit.setBackgroundColor(Color.parseColor("#00000000"));
		searchEdit.setPadding(10,0,10,0);
		search.setColorFilter(Color.parseColor("#BBBBBB"));
		searchEdit.setSingleLine();
		searchEdit.setTextSize(12);

		// The clear icon shows only while there is search text; SearchTextWatcher keeps this in
		// sync afterwards.
		if(searchEdit.getText().length()>0) delete.setVisibility(View.VISIBLE);
		else delete.setVisibility(View.GONE);

		swipeRefreshLayout = view.findViewById(R.id.activitylSwipeRefreshLayout1);
	    swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4286F3"),Color.parseColor("#EB4537"),Color.parseColor("#FAC230"),Color.parseColor("#55AF7B"));
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener(edits,ids));
		star.setOnClickListener(new StarClickListener());
		delete.setOnClickListener(new ClearClickListener());
		searchEdit.addTextChangedListener(new SearchTextWatcher());

		// The FrameLayout stacks the inflated page, the error area linear2 and the centred
		// empty-state text on top of one another.
		FrameLayout back = new FrameLayout(context);
		linear2 = new LinearLayout(context);
		new CreateView().setLayoutParams(context,linear2,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,0,new int[]{0,100,0,0});
		new CreateView().setLayoutParams(context,back,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,0,null);
		LinearLayout linear3 = new LinearLayout(context);
		emptyView=new TextView(context);
		linear3.addView(emptyView);
		new CreateView().setLayoutParams(context,linear3,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,0,null);
		linear3.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		
		back.addView(view);
		back.addView(linear2);
		back.addView(linear3);
		container.addView(back);
		// Refresh stays off unless the list is built below, matching the guard in RefreshListener.
		swipeRefreshLayout.setEnabled(false);
		// The null check comes first so the size calls in the next branch never see null.
		if(edits ==null || ids ==null){
			linear2.addView(new CreateView().errorText(context, "数据null", 5));
		}else if(edits.size() == 0 || ids.size()==0){
			if(edits.size() == 0)  linear2.addView(new CreateView().errorText(context, "未发现填充数据", 5));
			else linear2.addView(new CreateView().errorText(context, "未发现id数据", 5));
		}else{
			swipeRefreshLayout.setEnabled(true);
			recyclerView = new RecyclerView(context);
			// The adapter gets the filtered DATALIST, not the full dataList.
			adapter = new ListAdapter(context,DATALIST,ids,edits,type,front,after,addrule,this,searchEdit,this.pager);
			recyclerView.setAdapter(adapter); //适配器设置上去
			recyclerView.setLayoutManager(new LinearLayoutManager(context));
			new CreateView().setLayoutParams(context,recyclerView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,0,null);
			linear.addView(recyclerView);

			verticalseekbar.ScrollRecycler(context,recyclerView);
			verticalseekbar.setVisibility(View.GONE);
			createData();
		}
	}

	//主要用于列表数据的读取
	public void createData(){	    	
	    try {
				// Reads the entry named by DATA.LayoutPath from the zip at DATA.FilePath; a null
				// result is reported as a missing file below.
				byte[] bs = new Zip().readZipEntry(DATA.FilePath,DATA.LayoutPath);
				if (bs!= null) {
					String jsons = new String(bs, "UTF-8");
					try{
						JSONArray jArray = new JSONArray(jsons);
						if (jArray!=null) {
							for (int x = 0; x < jArray.length(); x++) {
								// Each element is read as a string and parsed again, so elements
								// that are objects and elements holding JSON text both become
								// objects.
								JSONObject jo = new JSONObject(jArray.optString(x));
								String title = jo.optString("标题","");
								String comment = jo.optString("注释","");
								// A missing icon path leaves item.icon null; colour defaults to
								// white and icon size to windowSet.iconwidth.
								String jfile = jo.optString("图标",null);
							    String color = jo.optString("背景颜色","#ffffff");
								int iconSize = jo.optInt("图标大小",windowSet.iconwidth);

								ListData item =new ListData();
								item.title = title;
								item.ps = comment;
								item.color = color;
								item.DATA = DATA;

								if(jfile!=null){
									JSONArray carray = jo.optJSONArray("坐标裁切"); //坐标裁切
									JSONArray grray = jo.optJSONArray("位置裁切"); //网格位置裁切

									// Coordinate crop wins over grid crop, and each needs exactly
									// four numbers; otherwise the whole image is loaded at
									// iconSize, with the error icon as fallback.
									if(carray!=null && carray.length()==4){ //如果采用坐标裁切
										int cropX = carray.optInt(0);
										int cropY = carray.optInt(1);
										int cropWidth = carray.optInt(2);
										int cropHeight = carray.optInt(3);
										Bitmap bit = new Zip().getBitmap(DATA.FilePath,jfile);
										item.icon = crop(bit,cropX, cropY, cropWidth, cropHeight,iconSize);
									}else if(grray!=null && grray.length()==4){//如果采用位置裁切
										// Grid crop order is column, row, rows, columns: a 200x100
										// image with [1,0,2,4] gives 50x50 cells and crops from
										// x=50, y=0.
										int column = grray.optInt(0);
										int row = grray.optInt(1);
										int rows = grray.optInt(2);
										int columns = grray.optInt(3);
										Bitmap bit = new Zip().getBitmap(DATA.FilePath,jfile);
										if(bit!=null){
											int wi = bit.getWidth() / columns;
											int hi = bit.getHeight() / rows;
											item.icon = crop(bit,column * wi, row * hi, wi, hi,iconSize);
										}
									}else{
										item.icon = new Zip().getDrawable(DATA.FilePath,jfile,iconSize);
										if(item.icon==null) item.icon=context.getResources().getDrawable(R.drawable.ic_error);
									}
								}
			
								// Content and tags are JSON array strings; a missing or malformed
								// one leaves its list empty.
								getArraylist(jo.optString("内容"),item.value);
								getArraylist(jo.optString("标签"),item.tag);

								SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
								// The star key joins the title and bracketed values, so title A
								// with values x,y gives 列表收藏A[x] [y] with a trailing space; a
								// saved star only matches if built the same way.
								String CollectionKey = "列表收藏"+item.title+getString(item.value);
								if(preferences.getBoolean(CollectionKey,false)) item.isStar = "收藏";
								
								// Rows without any content value are dropped, so they neither
								// count toward the hint total nor appear.
								if(item.value.size() > 0) dataList.add(item);
							}
							searchEdit.setHint("数据量："+dataList.size());
							SharedPreferences pp = context.getSharedPreferences("position",Context.MODE_PRIVATE);
							String search = pp.getString(DATA.FilePath+DATA.LayoutPath+"内容","");
							// An empty saved search filters directly; otherwise setText fires
							// SearchTextWatcher, which runs Filtration with the restored text.
							if(search.equals("")) Filtration("");
							else searchEdit.setText(search);
							//恢复上次保存的搜索内容
						}
					}catch(JSONException a){
						// On a JSON error, rows parsed before it stay in dataList but DATALIST is
						// not refreshed.
						linear2.removeAllViews();
						linear2.addView(new CreateView().errorText(context, a.getMessage(), 3));
					}
				}else{
					linear2.removeAllViews();
					linear2.addView(new CreateView().errorText(context, DATA.LayoutPath + "文件不存在",2));
				}
		} catch (IOException e) {
			e.printStackTrace();
			linear2.removeAllViews();
			linear2.addView(new CreateView().errorText(context, e.getMessage(), 5));
		}

		// The else branch hides the empty text only when Filtration has already filled DATALIST.
		if(dataList.size() <=0){
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText("暂无数据");
		}else if(DATALIST.size() > 0) emptyView.setVisibility(View.GONE);
	}
	
	public RecyclerView getRecyclerView(){
		return recyclerView;
	}

	public EditText getSearchEditText(){
		return searchEdit;
	}
	
	/**
	 * x and y are the start, and targetWidth is the final width. Out-of-range values are clamped:
	 * for a 100-wide bitmap with x=90 and width=20, width becomes 10.
	 */
	public Drawable crop(Bitmap bit,int x,int y,int width,int height,int targetWidth){
        // 使用裁剪来获取有效内容
		if(bit !=null){
	        // A bitmap with zero width or height skips cropping and is scaled whole below.
	        if (bit.getWidth() > 0 && bit.getHeight() > 0) {
				if(x<0) x =0;
				if(y <0) y =0;
				
				// Width and height are trimmed to the bitmap edge but never below 1.
				if(x+width > bit.getWidth()){
					width = bit.getWidth() -x;
					if(width <=0) width =1;
				}
				if(y+height > bit.getHeight()){
					height = bit.getHeight() -y;
					if(height <=0) height =1;
				}
				try {
					Bitmap b = Bitmap.createBitmap(bit,x, y, width,height);
					// The crop is first scaled to the fixed windowSet icon size, then rescaled to
					// targetWidth.
					b = Bitmap.createScaledBitmap(b, windowSet.iconwidth, windowSet.iconheight, false);
					b = new Zip().scaleBitmapToWidth(b,targetWidth);
					return new BitmapDrawable(context.getResources(),b);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				}
			}
			bit = Bitmap.createScaledBitmap(bit, windowSet.iconwidth, windowSet.iconheight, false);
			return new BitmapDrawable(context.getResources(),bit);
		}else{
			//默认图标
			return context.getResources().getDrawable(R.drawable.ic_error);
		}
		
    }
	
	//filter是过滤条件
	public void Filtration(String filter){
		// Rebuilt in place because the adapter reads this same list.
		DATALIST.clear();
		//如果过滤条件为空字符串，则使用所有的数据
		if(!filter.equals("")){
			for (ListData a : dataList) {
				// A case-sensitive substring test on title, note, any content value, any tag and
				// the star marker, so typing 收藏 also lists starred rows, which StarClickListener
				// relies on.
				if(a.title.contains(filter)|| a.ps.contains(filter)
				   || contains(a.value,filter)||contains(a.tag,filter)|| a.isStar.contains(filter)) DATALIST.add(a);
			}
			if(adapter !=null) adapter.notifyDataSetChanged();
		}else{
			DATALIST.addAll(dataList);
			if(adapter !=null) adapter.notifyDataSetChanged();
		}
		
		SharedPreferences preferences = context.getSharedPreferences("position", Context.MODE_PRIVATE);
		// After every filter change, scrolls to the position saved for this zip entry, or the top
		// if none.
		if(recyclerView !=null) recyclerView.scrollToPosition(preferences.getInt(DATA.FilePath+DATA.LayoutPath+"位置",0));
		
		if(emptyView!=null){
			// The empty message names the filter when one is set.
			if(DATALIST.size() <=0){
				if(filter.equals("")) emptyView.setText("暂无数据");
				else emptyView.setText("暂无 " +filter+" 数据");
				emptyView.setVisibility(View.VISIBLE);
			}else emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * For values a and b this gives "[a] [b] " with a trailing space; an empty list gives an empty
	 * string.
	 */
	public String getString(ArrayList<String> arr){
		String text = "";
		for (String a : arr ) {
			text +="["+a+"] ";
		}
		return text;
	}
	
	/**
	 * Malformed JSON throws before anything is added, leaving list unchanged.
	 */
	public void getArraylist(String json,ArrayList<String> list){
		try{
			if (json!=null) {
				JSONArray jArray = new JSONArray(json);
				if (jArray!=null && jArray.length() >0) for (int x = 0; x < jArray.length(); x++) list.add(jArray.optString(x,""));
			}
		}catch(JSONException a){

		}
	}

	/**
	 * An empty list never matches, even for an empty filter.
	 */
	public boolean contains(ArrayList<String> dataList, String filterStr)
	{
		for (String s : dataList)
		{
			if (s.contains(filterStr))
			{
				return true;
			}
		}
		return false;
	}

	
	
	class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	    ArrayList edits,ids;

	    RefreshListener(ArrayList edits,ArrayList ids){
	        this.edits = edits;
	        this.ids = ids;
	    }

	    @Override
	    public void onRefresh() {
		    // Only reloads when the constructor built the list.
		    if (!(edits==null || ids==null || edits.size()==0 || ids.size()==0)) {
		        // Cleared first because createData appends to dataList.
		        dataList.clear();
		        createData();
		        swipeRefreshLayout.setRefreshing(false);
				String ss = searchEdit.getText().toString();
				// Reapplies the text in the search box so refreshed rows are filtered the same
				// way.
				if(ss !=null || !ss.equals("")) Filtration(ss);
		    }
	    }
	}

	class StarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Sets the search text to the star marker; the watcher then filters to rows containing
			// it.
			searchEdit.setText("收藏");
		}
	}

	class ClearClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Empty text makes the watcher show all rows and hide this button.
			searchEdit.setText("");
		}
	}

	class SearchTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every change, including setText from code, refilters and toggles the clear icon.
			Filtration(searchEdit.getText().toString());
			if(s.length() > 0) delete.setVisibility(View.VISIBLE);
			else delete.setVisibility(View.GONE);
		}
	}
	
}
