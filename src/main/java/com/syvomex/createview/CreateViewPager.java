/*
 * Builds a row of tab-like buttons from a JSON configuration, with a vertical content area beneath
 * it, and appends the assembled layout to a caller-supplied view list. The constructor reads the
 * button entries, either inline or from a zip entry named by an "#open" reference. It styles each
 * button through setbg and wires click and long-click listeners. A click goes through click, which
 * marks the pressed button via selectbt, reads the button's layout file from the zip and fills a
 * RecyclerView through Parsing and RecyclerLayoutCallback. A long click resets every button via
 * set and empties the content area, and failures become red labels built by errorText.
 */
package com.syvomex.createview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvomex.Data;
import com.syvomex.Interface.Layout;
import com.syvomex.Interface.Pager;
import com.syvomex.Parsing;
import com.syvomex.R;
import com.syvomex.Zip;
import com.syvomex.window.ToastWindow;
import com.syvomex.window.ViewAdapter;
import com.syvomex.window.Window;
import com.syvomex.window.windowSet;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//设置滑动列表
public class CreateViewPager {

	/**
	 * The button whose position matches the default-selection option; the constructor clicks it
	 * once every button exists, and it stays null when no position matched.
	 */
	TextView onclickbutton;
	/**
	 * oldlist is the raw list option; newlist is what the buttons are built from, either oldlist
	 * itself or the array loaded through an "#open" reference.
	 */
	JSONArray oldlist,newlist;
	/**
	 * Caller's output list: setList may append error views during construction, and the finished
	 * layout is appended last, so any error views come before it.
	 */
	ArrayList<View> views;
	Context context;
	/**
	 * Handed on to Parsing.getAllLayout each time a button's content is built.
	 */
	Window window;
	
	/**
	 * 将所有的数据传递到初始化，针对这几个数据起名都是见名知意
	 * @param window 主界面window
	 * @param context 上下文
	 * @param property 界面参数的配置
	 * @param views 显示的view
	 * @param pager  展开功能界面 页面跳转 等事件回调
	 * @param data    当前的界面压缩包所有数据
	 * @param set	  为false且列表内容为"#open"引用时，不默认选中任何按钮
	 * @throws JSONException
	 */
	public CreateViewPager(Window window,Context context,String property,ArrayList<View> views,final Pager pager,Data data,boolean set) throws JSONException {
		
		this.window = window;
		
		this.context=context;
		this.views=views;
		
		//创建一个全局的linearlayout包裹元素  orientation垂直，宽度填充屏幕
		LinearLayout layouts=new LinearLayout(context);
		// Outer container holding the button row on top and the content area below; it is the view
		// the constructor finally adds to views.
		new CreateView().setLayoutParams(context, layouts, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 0, null);
		layouts.setOrientation(LinearLayout.VERTICAL);
		layouts.setTag("树状列表");
		
		
		//创建一个linearlayout元素 横向填充屏幕
		LinearLayout layout=new LinearLayout(context);
		//设置linearlayout相对于父空间的宽高，边距
		new CreateView().setLayoutParams(context, layout, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 0, null);
		layout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		
		//创建一个linearlayout元素 垂直填充屏幕  下面展示页面
		final LinearLayout layoutLinear=new LinearLayout(context);
		// Content area that click refills and a long click empties; the listeners capture it,
		// hence final.
		new CreateView().setLayoutParams(this.context, layoutLinear, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 0, null);
		layoutLinear.setOrientation(LinearLayout.VERTICAL);
		
		
		// property must be a JSON object string; a parse failure propagates as JSONException
		// before anything is added to views.
		JSONObject jsonObject=new JSONObject(property);
		
		
		boolean show=new CreateView().optBoolean(context,jsonObject, "显示分割线", true);		//按钮之间是否显示按钮分割线
		boolean isself=new CreateView().optBoolean(context,jsonObject, "自适应", false);		//是否每个按钮都是自适应布局
		boolean PagingEnabled=new CreateView().optBoolean(context,jsonObject, "滚动布局", false);		//按钮栏是否可以横向滚动
		
		// The default selection is 1-based against positions in newlist; the default of -1, or 0,
		// matches no entry.
		int defaultselect=new CreateView().optInt(context,jsonObject, "默认选中", -1);
		final ArrayList<Btdata>Btdatalist = new ArrayList<>();
		oldlist=jsonObject.optJSONArray("列表内容");
		// Unless set is true, an "#open" reference list forces no default selection, whatever the
		// option says.
		if(!set){
			defaultselect=setDefaultPosition(oldlist, defaultselect);
		}
		// When oldlist is not an "#open" reference, newlist is oldlist itself, so a missing list
		// option leaves it null and no buttons are built.
		newlist = setList(oldlist, data);
		if (newlist!=null) {
			// The weight sum equals the entry count, so with the self-adaptive option each button
			// (weight 1) gets an equal share; dividers and the hidden field have weight 0.
			layout.setWeightSum(newlist.length());
			//设置焦点
			final EditText et=new EditText(context);
			new CreateView().setLayoutParams(context, et, 0,0, 0, null);
			layout.addView(et);
			
			for (int i = 0; i < newlist.length(); i++) {
				Object object=newlist.opt(i);
				// Entries that are not JSON objects get no button, but still count toward i, the
				// weight sum and the divider test.
				if (object instanceof JSONObject) {
					JSONObject jsonObjects=new JSONObject(object.toString());
					if (jsonObjects!=null) {
						String  name=new CreateView().optString(context,jsonObjects, "标题", "");
						String  front=new CreateView().optString(context,jsonObjects, "前缀", "");
						String  after=new CreateView().optString(context,jsonObjects, "后缀", "");
						String  separator=new CreateView().optString(context,jsonObjects, "分隔符", "");
						String  Defaulttextcolor=new CreateView().optString(context,jsonObjects, "字体颜色", "#30000000");
						String  Selectedtextcolor=new CreateView().optString(context,jsonObjects, "选中字体颜色", "#FF9800");
						int  textsize=new CreateView().optInt(context,jsonObjects, "字体大小", 14);
						String  DefaultBackground=new CreateView().optString(context,jsonObjects, "背景", "#00000000");
						String  SelectedBackground=new CreateView().optString(context,jsonObjects, "选中背景", "#00000000");
						String  lefticon=new CreateView().optString(context,jsonObjects, "左图标", "");
						String  righticon=new CreateView().optString(context,jsonObjects, "右图标", "");
						String  layoutstr=new CreateView().optString(context,jsonObjects, "布局", "");
						
						Btdata btdata=new Btdata();
						btdata.name=name;
						btdata.front=front;
						btdata.after=after;
						btdata.separator=separator;
						btdata.Defaulttextcolor=Defaulttextcolor;
						btdata.Selectedtextcolor=Selectedtextcolor;
						btdata.textsize=textsize;
						btdata.DefaultBackground=DefaultBackground;
						btdata.SelectedBackground=SelectedBackground;
						btdata.lefticon=lefticon;
						btdata.righticon=righticon;
						btdata.layoutstr=layoutstr;
						// Derived from oldlist, not from the entry, so every button shares the
						// same Data: a new Data pointing at the referenced entry for an "#open"
						// list, otherwise the passed-in data.
						btdata.data = setData(oldlist, data);
						//创建按钮
						final TextView bt=new TextView(context);
						btdata.button=bt;
						Btdatalist.add(btdata);
						
						// Width is WRAP_CONTENT in both branches; only the weight (1 when
						// self-adaptive) differs, and the height comes from windowSet.listHeight.
						new CreateView().setLayoutParams(context, bt,! isself? LayoutParams.WRAP_CONTENT: LayoutParams.WRAP_CONTENT,windowSet.listHeight,isself?1:0, new int[]{5,5, 5, 5});
						bt.setPadding(50, 10, 50, 10);
						bt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						bt.setGravity(Gravity.CENTER);
						// The title is shown as hint text, which is why setbg colours the hint
						// rather than the text.
						bt.setHint(name);
						bt.setTextSize(textsize);
						// The index is the position in Btdatalist, which differs from i when
						// earlier non-object entries were skipped.
						bt.setOnClickListener(new ButtonClickListener(btdata, Btdatalist.size()-1,Btdatalist, layoutLinear, pager,et));
						// Example: a default selection of 2 matches i == 1, the second entry of
						// newlist.
						if (i==defaultselect-1) {
							onclickbutton=bt;
						}
						//长按时恢复未选择状态并清空展示页面
						bt.setOnLongClickListener(new ButtonLongClickListener(btdata, Btdatalist, layoutLinear,et));
						
						
						//如果有图标  添加图标
						try {
							// An IOException while loading either icon skips the set call, so the
							// button gets neither icon.
							Drawable lefticonDrawable=null;
							if (!lefticon.equals("")) {
								lefticonDrawable=new Zip().getDrawable(data.FilePath, lefticon);
							}
							Drawable righticonDrawable=null;
							if (!righticon.equals("")) {
								righticonDrawable=new Zip().getDrawable(data.FilePath, righticon);
							}
							bt.setCompoundDrawablesRelativeWithIntrinsicBounds(lefticonDrawable, null, righticonDrawable, null);
						} catch (IOException e) {
						}
						
						//设置按钮的默认状态背景
						setbg(DefaultBackground, "#00000000",new CreateView().ColorCode(Defaulttextcolor, "#FF9800"), context, data, bt);
						
						layout.addView(bt);
						//添加分割线
						if (newlist.length()>1&&show) {
							// A 1px black divider with 20px vertical margins follows every entry
							// except the last one in newlist, only when there are at least two
							// entries and dividers are enabled.
							if (newlist.length()>i+1) {
								View view=new View(context);
								view.setBackgroundColor(Color.parseColor("#000000"));
								new CreateView().setLayoutParams(context,view,1, LayoutParams.MATCH_PARENT, 0,new int[]{0, 20, 0, 20});
								layout.addView(view);
							}
						}
					}
				}
			}
		}
		
		if (onclickbutton!=null) {
			// Clicking after the loop means every button already exists, so selectbt can style all
			// of them; the content is loaded into layoutLinear before the layout is attached to
			// views.
			onclickbutton.performClick();
		}
		
		//是否需要滚动布局显示
		if (PagingEnabled) {
			// The button row scrolls horizontally only inside this wrapper; otherwise the row is
			// added directly.
			HorizontalScrollView scrollView=new HorizontalScrollView(context);
			scrollView.addView(layout);
			layouts.addView(scrollView);
			layouts.addView(layoutLinear);
			views.add(layouts);
		}else {
			layouts.addView(layout);
			layouts.addView(layoutLinear);
			views.add(layouts);
		}
		
	}

	
	/**
	 * Returns -1 when the list's JSON text starts with ["#open and ends with "], otherwise returns
	 * defaultselect unchanged.
	 */
	public int setDefaultPosition(JSONArray oldList,int defaultselect){
		if (oldList!=null&&oldList.toString().startsWith("[\"#open")&&oldList.toString().endsWith("\"]")) {
			return -1;
		}
		return defaultselect;
	}


	/**
	 * For an "#open" reference, characters 7 to length-2 of the JSON text drop the leading ["#open
	 * and the trailing "]; e.g. ["#openpage.json"] gives page.json. The replaceAll turns the \/
	 * escape that org.json writes for slashes back into /. An empty path, or any other list,
	 * returns data unchanged.
	 */
	public Data setData(JSONArray oldList,Data data) {
		if (oldList!=null&&oldList.toString().startsWith("[\"#open")&&oldList.toString().endsWith("\"]")) {
			String str=oldList.toString().substring(7,oldList.toString().length()-2);
			if (str!=null&&!str.equals("")) {
				str=str.replaceAll("\\\\/", "/");
				return new Data(data.FilePath, str);
			}
			return data;
		}
		return data;
	}
	
	/**
	 * Uses the same path extraction as setData, reads that entry from the zip at data.FilePath and
	 * returns the array under its "指令" key; a parsed object without that key yields null, so no
	 * buttons are built. Unreadable JSON, a null entry or an IOException appends a three-line
	 * error view to views and falls back to returning oldList.
	 */
	public JSONArray setList(JSONArray oldList,Data data) {
		if (oldList!=null&&oldList.toString().startsWith("[\"#open")&&oldList.toString().endsWith("\"]")) {
			String str=oldList.toString().substring(7,oldList.toString().length()-2);
			if (str!=null&&!str.equals("")) {
				str=str.replaceAll("\\\\/", "/");
				try {
					byte[] bys=new Zip().readZipEntry(data.FilePath, str);
					if (bys!=null) {
						String strs = new String(bys, "UTF-8");
						try {
							return new JSONObject(strs).optJSONArray("指令");
						} catch (JSONException e) {
							if (views!=null) {
								views.add(errorText(context, e.getMessage(), 3));
							}
						}
					}else {
						if (views!=null) {
							views.add(errorText(context, "文件或内容null", 3));
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (views!=null) {
						views.add(errorText(context, e.getMessage(), 3));
					}
				}
			}
		}
		return oldList;
	}
	
	
	/**
	 * 当点击按钮时
	 * @param i 当前控件的位置
	 * @param Btdatalist 当前列表所有数据
	 * @param layoutLinear 当前视图的主布局
	 * @param btdata 列表的一个数据
	 * @param pager 回调接口
	 */
	public void click(final int i,final ArrayList<Btdata> Btdatalist,final LinearLayout layoutLinear,final Btdata btdata,final Pager pager) {
		
		// Selection styling comes before the read, so the pressed button is highlighted even when
		// the read fails or returns null.
		selectbt(i, Btdatalist, context ,btdata.data);
		try {
			// Reads the layout file named by the shared Data; a null result leaves the content
			// area as it was.
			byte[] bys = new Zip().readZipEntry(btdata.data.FilePath, btdata.data.LayoutPath);
			if (bys != null) {
				String layoutData=new String(bys,"UTF-8");

				Parsing parsing=new Parsing(layoutData);
				
				// Old content is removed only after a successful read, so an IOException appends
				// its error view below the previous content.
				layoutLinear.removeAllViews();
				
				// This list is shared with the adapter and the callback; the adapter shows
				// whatever the callback appends to it.
				final ArrayList<View> Views=new ArrayList<>();
				RecyclerView recyclerView=new RecyclerView(context);
				ViewAdapter adapter=new ViewAdapter(context, Views, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6, R.drawable.bg7);
				recyclerView.setAdapter(adapter);
				recyclerView.setLayoutManager(new LinearLayoutManager(context));
				//分隔符、前缀、后缀
				 SparseArray<String> arr=new SparseArray<String>();
			        arr.put(0,btdata.separator);
			        arr.put(1,btdata.front);
			        arr.put(2,btdata.after);
				// The tag carries the separator under key 0, the prefix under 1 and the suffix
				// under 2.
				recyclerView.setTag(arr);
				layoutLinear.addView(recyclerView);

				parsing.getAllLayout(window, context, btdata.layoutstr, pager,  btdata.data, false ,new RecyclerLayoutCallback(Views, recyclerView, adapter));
				
				
			}
		} catch (final IOException e) {
			e.printStackTrace();
			layoutLinear.addView(errorText(context, e.getMessage(),5));
		}
	}
	
	/**
	 * Receives parsed views from Parsing and appends them to the list the adapter displays; parse
	 * errors are shown as a ToastWindow with the message instead of in the content area.
	 */
	class RecyclerLayoutCallback implements Layout{

		ArrayList layouts;
		RecyclerView recyclerView;
		ViewAdapter adapter;
		public RecyclerLayoutCallback(ArrayList<View> Views, RecyclerView recyclerView, ViewAdapter adapter) {
			this.layouts = Views;
			this.recyclerView = recyclerView;
			this.adapter = adapter;
		}

		@Override
		public void data(ArrayList<View> Views) {
			layouts.addAll(Views);
			// The cache size is set from this batch alone, not from the accumulated total.
			recyclerView.setItemViewCacheSize(Views.size());
			adapter.notifyDataSetChanged();
		}

		@Override
		public void LayoutException(int code, String msg, int id) {
			new ToastWindow(context, msg, 1000).start();
		}
	}
	
	/**
	 * Click handler bound to one button; it does nothing when the shared Data is null.
	 */
	class ButtonClickListener implements View.OnClickListener{

		private final Btdata btdata;
		private final int i;
		private final ArrayList Btdatalist;
		private final LinearLayout layoutLinear;
		private final Pager pager;
		private final EditText et;
		ButtonClickListener(Btdata btdata, int i, ArrayList Btdatalist, LinearLayout layoutLinear,final Pager pager,final EditText et) {
			this.btdata = btdata;
			this.i = i;
			this.Btdatalist = Btdatalist;
			this.layoutLinear = layoutLinear;
			this.pager = pager;
			this.et = et;
		}

		@Override
		public void onClick(View p1) {
			if (btdata.data!=null) {
				click(i, Btdatalist, layoutLinear, btdata, pager);
				et.requestFocus();
			}
		}
	}
	
	
	
	class ButtonLongClickListener implements View.OnLongClickListener{
		private final Btdata btdata;
		private final ArrayList Btdatalist;
		private final LinearLayout layoutLinear;
		private final EditText et;
		ButtonLongClickListener(Btdata btdata, ArrayList Btdatalist, LinearLayout layoutLinear,final EditText et) {
			this.btdata = btdata;
			this.Btdatalist = Btdatalist;
			this.layoutLinear = layoutLinear;
			this.et = et;
		}

		@Override
		public boolean onLongClick(View p1) {
			if (btdata.data!=null) {
				set(Btdatalist, context, btdata.data);
				layoutLinear.removeAllViews();
				et.requestFocus();
			}
			// Returning true consumes the long press, so the ordinary click does not also fire and
			// reselect the button.
			return true;
		}
	}

	
	//Btdatalist 当前列表的所有数据
	//context 上下文
	//data 当前面压缩包所有数据
	//设置列表是未选择状态
	public void set(ArrayList<Btdata> Btdatalist,Context context,Data data){
		// Resets every button to its default background and hint colour, with #FF9800 as the
		// colour fallback.
		for (int i = 0; i < Btdatalist.size(); i++) {
			Btdata btdata=Btdatalist.get(i);
			setbg(btdata.DefaultBackground, "#00000000",new CreateView().ColorCode(btdata.Defaulttextcolor, "#FF9800"), context, data, btdata.button);
		}
	}
	
	
	//选择列表某一位置，设置选择状态
	//i 当前控件位置
	//Btdatalist 当前列表的所有数据
	//context 上下文
	//data 当前面压缩包所有数据
	public void selectbt(int i,ArrayList<Btdata> Btdatalist,Context context,Data data){
		// An index at or beyond the list size changes nothing; otherwise the button at i gets the
		// selected style, with #000000 as its hint-colour fallback, and every other button gets
		// the default style.
		if (Btdatalist.size()>i) {
			for (int j = 0; j < Btdatalist.size(); j++) {
				Btdata btdata=Btdatalist.get(j);
				if(btdata.button!=null){
					if (i==j) {
						setbg(btdata.SelectedBackground, "#00000000", new CreateView().ColorCode(btdata.Selectedtextcolor, "#000000"), context, data, btdata.button);
					}else {
						setbg(btdata.DefaultBackground, "#00000000", new CreateView().ColorCode(btdata.Defaulttextcolor, "#FF9800"), context, data, btdata.button);
					}
				}
			}
		}
	}
	
	
	//按钮的背景设置
	//str 背景key
	//colors 备用颜色
	//context 上下文
	//data 解压后的文件
	//textview 做用域
	public void setbg(String str,String colorsstr,String  textcolor,Context context,Data data,TextView textview){
		// textcolor is parsed directly with Color.parseColor, which throws
		// IllegalArgumentException on an unparseable value.
		textview.setHintTextColor(Color.parseColor(textcolor));
		GradientDrawable drawable=new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		// Corners are 10dp, converted by convertDpToPixel; e.g. 20px at density 2.0.
		drawable.setCornerRadius(convertDpToPixel(10, context));
		// Only a leading # (colour or colour code) or a .png, .jpg or .gif name inside the zip is
		// handled; any other string leaves the current background and shadow untouched.
		if (str.startsWith("#")) {
			//str可能是颜色转code,或者是16进制颜色
			//设置颜色
			String hex=new CreateView().ColorCode(str,colorsstr);
			drawable.setColor(Color.parseColor(hex));
			textview.setBackground(drawable);
			textview.setElevation(20);
			textview.setTranslationZ(1);
			// Only the shadow uses black for the exact lowercase #ffffff; the fill keeps the
			// parsed colour.
			if (hex.equals("#ffffff")) {
				hex="#000000";
			}
			textview.setOutlineSpotShadowColor(Color.parseColor(hex));
		}else if (str.endsWith(".png")||str.endsWith(".jpg")||str.endsWith(".gif")){
			Bitmap img;
			try {
				img = new Zip().getBitmap(data.FilePath, str);
				if (img!=null) {
					try {
						Resources resources=context.getResources();
						// The bitmap is tried as a nine-patch first; if building it throws, the
						// plain drawable from the same zip entry is used instead.
						byte[] chunk=img.getNinePatchChunk();
						textview.setBackground(new NinePatchDrawable(resources,img,chunk,null,null));
					} catch (Exception e) {
						e.printStackTrace();
						textview.setBackgroundDrawable(new Zip().getDrawable(data.FilePath, str));
					}
				}else {
					// A missing image falls back to the colorsstr colour with a black shadow. A read
					// error does the same.
					drawable.setColor(Color.parseColor(colorsstr));
					textview.setBackground(drawable);
					textview.setElevation(20);
					textview.setTranslationZ(1);
					textview.setOutlineSpotShadowColor(Color.parseColor("#000000"));
				}
			} catch (IOException e) {
				drawable.setColor(Color.parseColor(colorsstr));
				textview.setBackground(drawable);
				textview.setElevation(20);
				textview.setTranslationZ(1);
				textview.setOutlineSpotShadowColor(Color.parseColor("#000000"));
			}
		}
	}
	
	
	
	/**
	 * Builds a red label with white text, indented by two spaces, limited to maxline lines but
	 * scrollable, tagged "报错" and given margins from dimension resources.
	 */
	public TextView errorText(Context context,String str,int maxline){
		TextView tx=new TextView(context);
		tx.setTextSize(14);
		tx.setText("  "+str);
		tx.setMaxLines(maxline);
		tx.setTextColor(Color.WHITE);
		tx.setBackgroundColor(Color.RED);
		tx.setTag("报错");
		tx.setMovementMethod(ScrollingMovementMethod.getInstance());
		int[] margins=new int[]{
				(int)context.getResources().getDimension(R.dimen.l),//左
				(int)context.getResources().getDimension(R.dimen.t),//上
				(int)context.getResources().getDimension(R.dimen.r),//右
				(int)context.getResources().getDimension(R.dimen.b) //下
		
			
		};
		new CreateView().setLayoutParams(context, tx, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,0,margins);
		return tx;
	}
	
	/**
	 * Per-button configuration copied from one list entry, plus the button it styles; set and
	 * selectbt read its colours and backgrounds, and click reads its Data, layout string,
	 * separator, prefix and suffix.
	 */
	class Btdata{
		public Data data;
		public TextView button;
		public String name="";
		public String front="";
		public String after="";
		public String separator="";
		public String Defaulttextcolor="";
		public String Selectedtextcolor="";
		public int textsize=14;
		public String DefaultBackground="";
		public String SelectedBackground="";
		public String lefticon="";
		public String righticon="";
		public String layoutstr="";
	}
	
	private int convertDpToPixel(float dp, Context context){
		// Rounds dp times the display density; e.g. 10dp at density 1.5 gives 15 pixels.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
	
}
