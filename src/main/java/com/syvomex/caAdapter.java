/*
 * Binds a list of CaData records to card rows in a RecyclerView. Each row shows a title, a text,
 * optional notes, two icons read from the zip archive, a background, a star mark and a strip of
 * tags. onBindViewHolder styles each row from its record and attaches a click and a long-click
 * listener tied to that row's position. A click shows the record's toast, sends its copy text to
 * the onCa callback or to the system clipboard, and opens a file window when a Window was given.
 * It then passes records that have a layout to onDown. A long click toggles a favourite flag in
 * the "user" SharedPreferences and updates the star and the row tag to match.
 */
package com.syvomex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvomex.Interface.onCa;
import com.syvomex.Interface.onDown;
import com.syvomex.createview.CreateView;
import com.syvomex.window.CaData;
import com.syvomex.window.TagAdapter;
import com.syvomex.window.TagItemDecoration;
import com.syvomex.window.TagLayoutManager;
import com.syvomex.window.TagRecyclerView;
import com.syvomex.window.ToastWindow;
import com.syvomex.window.Window;
import com.syvomex.window.newCreateFileWindow;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

public class caAdapter extends RecyclerView.Adapter<caAdapter.MyViewHolder>
{
	String color;
	private ArrayList<CaData> data;
	Context c;
	/**
	 * Archive that icons and backgrounds are read from; its file name is also part of every
	 * favourite key.
	 */
	String zippath="";
	String filepath="";
	/**
	 * Receives a clicked record that has a layout; may be null, in which case nothing is
	 * forwarded.
	 */
	onDown down;
	/**
	 * Parent for file windows; when null, clicking a row with a file opens nothing.
	 */
	Window window;
	/**
	 * When set, takes the copy text in place of the system clipboard.
	 */
	onCa onca;
	public caAdapter(Context c,ArrayList<CaData> data,String zippath,String filepath,onDown down, Window window, onCa onca ) {
		this.c=c;
		this.data=data;
		this.zippath=zippath;
		this.filepath=filepath;
		this.down=down;
		this.window=window;
		this.onca=onca;
	}
	//返回对象也就是ViewHolder
	@NonNull
	@Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView adds the row view itself.
		View itemview= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list,parent,false);
		return new MyViewHolder(itemview);
	}
	//数据载入
	@Override
	public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
		final CaData data = this.data.get(position);
		// Appending "" turns a null title into the text "null" rather than passing null.
		holder.title.setText(data.getTitle()+"");
		String titlecolor=new CreateView().ColorCode(data.getTitlecolor(),"#000000");
		holder.title.setTextColor(Color.parseColor(titlecolor));
		// Both branches set the typeface because holders are recycled; without the else branch, a
		// row could keep bold from an earlier record.
		if (data.isTitleBold()) {
			holder.title.setTypeface(Typeface.DEFAULT_BOLD);
		}else {
			holder.title.setTypeface(null);
		}
		holder.text.setText(data.getText()+"");
		String textcolor=new CreateView().ColorCode(data.getTextcolor(),"#AAAAAA");
		holder.text.setTextColor(Color.parseColor(textcolor));
		if (data.isTextBold()) {
			holder.text.setTypeface(Typeface.DEFAULT_BOLD);
		}else {
			holder.text.setTypeface(null);
		}
		holder.notes.setText(data.getNotes());
		String notescolor=new CreateView().ColorCode(data.getNotescolor(),"#AAAAAA");
		holder.notes.setTextColor(Color.parseColor(notescolor));
		// Empty notes hide the view entirely, so they take no space in the row.
		if (data.getNotes().equals("")) {
			holder.notes.setVisibility(View.GONE);
		}else {
			holder.notes.setVisibility(View.VISIBLE);
		}
		if (data.isNotesBold()) {
			holder.notes.setTypeface(Typeface.DEFAULT_BOLD);
		}else {
			holder.notes.setTypeface(null);
		}
		// A non-empty text-view colour overrides the three per-field colours set above, so this
		// must run after them.
		if (!data.getTextviewcolor().equals("")) {
			String textviewcolor=new CreateView().ColorCode(data.getTextviewcolor(),"#AAAAAA");
			holder.title.setTextColor(Color.parseColor(textviewcolor));
			holder.text.setTextColor(Color.parseColor(textviewcolor));
			holder.notes.setTextColor(Color.parseColor(textviewcolor));
		}
		//第一个icon
		try {
			// If reading the icon fails with IOException, the image is cleared instead; otherwise
			// the tint is applied or cleared so a recycled view drops an old filter.
			Drawable d=new Zip().getDrawable(zippath,data.getLeftimage(),data.getLeftimagesize());
			holder.leftimg.setImageDrawable(d);
			String leftimagecolor=new CreateView().ColorCode(data.getLeftimagecolor(),null);
			if (leftimagecolor!=null) {
				holder.leftimg.setColorFilter(Color.parseColor(leftimagecolor));
			} else {
				holder.leftimg.clearColorFilter();
			}
		}
		catch (IOException e) {
			holder.leftimg.setImageDrawable(null);
		}
		//第二个icon
		try {
			Drawable d=new Zip().getDrawable(zippath,data.getRightimage(),data.getRightimagesize());
			holder.rightimg.setImageDrawable(d);
			String rightimagecolor=new CreateView().ColorCode(data.getRightimagecolor(),null);
			if (rightimagecolor!=null) {
				holder.rightimg.setColorFilter(Color.parseColor(rightimagecolor));
			} else {
				holder.rightimg.clearColorFilter();
			}
		}
		catch (IOException e) {
			holder.rightimg.setImageDrawable(null);
		}
		//收藏 star
		//设置默认icon颜色
		holder.startag.setColorFilter(Color.parseColor("#FF4F4C"));
		if (!data.getIconcolor().equals("")) {
			String iconcolorString=new CreateView().ColorCode(data.getIconcolor(),"#AAAAAA");
			holder.leftimg.setColorFilter(Color.parseColor(iconcolorString));
			holder.rightimg.setColorFilter(Color.parseColor(iconcolorString));
			// When the resolved colour is the default #AAAAAA, the two icons get #AAAAAA but the
			// star keeps its red #FF4F4C.
			if (iconcolorString.equals("#AAAAAA")) {
				iconcolorString="#FF4F4C";
			}
			holder.startag.setColorFilter(Color.parseColor(iconcolorString));
		}
		//设置背景
		if (data.getBackground().startsWith("#")) {
			String background=new CreateView().ColorCode(data.getBackground(),"#ffffff");
			GradientDrawable shape=new GradientDrawable();
			shape.setShape(GradientDrawable.RECTANGLE);
			shape.setColor(Color.parseColor(background));
			// 10 dp corners: at density 2.75 this gives round(27.5) = 28 px.
			shape.setCornerRadius(convertDpToPixel(10,c));
			holder.linear.setBackground(shape);
			holder.linear.setElevation(10);
			holder.linear.setTranslationZ(1);
			// A white card gets a black shadow so the shadow stays visible.
			if (background.equals("#ffffff")) {
				background="#000000";
			}
			holder.linear.setOutlineSpotShadowColor(Color.parseColor(background));
		}
		else if (data.getBackground().endsWith(".png")||data.getBackground().endsWith(".jpg")||data.getBackground().endsWith(".gif")) {
			try {
				Bitmap bitmap=new Zip().getBitmap(zippath,data.getBackground());
				if (bitmap!=null) {
					try {
						Resources resources = this.c.getResources();
						// For an ordinary image the chunk is null; if building the nine-patch
						// throws, the same entry is loaded as a plain drawable instead.
						byte[] chunk = bitmap.getNinePatchChunk();//获得.9.png的chunk
						int width=bitmap.getWidth();
						int height=bitmap.getHeight();
						NinePatchDrawable ninePatch = new NinePatchDrawable(resources, bitmap, chunk, new Rect(0,0,width,height), null);
						holder.linear.setBackground(ninePatch);
					} catch (Exception e) {
						e.printStackTrace();
						// 如果获取内边框出错就直接加载背景
						Drawable d=new Zip().getDrawable(zippath,data.getBackground());
						holder.linear.setBackgroundDrawable(d);
					}

				}else {
					holder.linear.setBackground(null);
				}	
			}
			catch (IOException e) {
				holder.linear.setBackground(null);
			}
			holder.linear.setElevation(5);
			holder.linear.setOutlineSpotShadowColor(Color.BLACK);
		}
		else {
			holder.linear.setBackgroundResource(R.drawable.bg3);
			holder.linear.setElevation(5);
			holder.linear.setOutlineSpotShadowColor(Color.BLACK);
		}
		int l=(int) c.getResources().getDimension(R.dimen.l);
		int t=(int) c.getResources().getDimension(R.dimen.t);
		// Height comes from the record; the t dimension is used as the margin on all four sides.
		new CreateView().setLayoutParams(c,holder.linear,LinearLayout.LayoutParams.MATCH_PARENT,data.getHigh(),0,new int[]{t,t,t,t});
		holder.linear.setPadding(0, 0, 0, 0);
		//收藏
		SharedPreferences sp=c.getSharedPreferences("user",Context.MODE_PRIVATE);
		Path p = Paths.get(zippath);
		String filename =p.getFileName().toString();
		// Favourite key is "收藏" + archive file name + title, defaulting to false, so equal titles
		// in different archives are kept apart.
		boolean isstar=sp.getBoolean("收藏"+filename+data.getTitle(),false);
		if(p!=null)
		{
			if(isstar)
			{
				holder.startag.setImageResource(R.drawable.ic_star);
				holder.startag.setElevation(10);
				holder.startag.setOutlineSpotShadowColor(Color.parseColor("#FFFFA920"));
				//判断是否收藏
				holder.linear.setTag("收藏");
			}
			else {
				holder.linear.setTag("");
				holder.startag.setImageResource(0);
				holder.startag.setElevation(0);
			}
		}
		else {
			holder.linear.setTag("");
			holder.startag.setImageResource(0);
			holder.startag.setElevation(0);
		}
		//标签
		TagAdapter tagAdapter = new TagAdapter(c, data.getList(data.getTag()), new CreateView().ColorCode(data.getTagcolor(),new CreateView().ColorCode(data.getTextviewcolor(),"#AAAAAA")), data.isTagBold());
		holder.tagrecycler.setAdapter(tagAdapter);
		new CreateView().setLayoutParams(c,holder.tagrecycler,LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,0,new int[]{0,10,0,0});
		// The listeners capture the position and record at bind time; a new pair replaces them on
		// each bind.
		holder.linear.setOnClickListener(new ItemClickListener(position));
		holder.linear.setOnLongClickListener(new ItemLongClickListener(position,sp,holder,data));
	}

	//获取记录条数
	@Override
	public int getItemCount() {
		return data.size();
	}
	public class MyViewHolder extends RecyclerView.ViewHolder {
		LinearLayout linear;
		TextView title;
		TextView text;
		TextView notes;
		ImageView leftimg;
		ImageView rightimg;
		ImageView startag;
		TagRecyclerView tagrecycler;
		/**
		 * The layout manager and decoration are set once per holder, not in onBindViewHolder, so
		 * decorations do not pile up as rows are rebound.
		 */
		public MyViewHolder(View v) {
			super(v);
			linear=v.findViewById(R.id.layoutlistLinearLayout1);
			title=v.findViewById(R.id.layoutlistTextView1);
			text=v.findViewById(R.id.layoutlistTextView2);
			notes=v.findViewById(R.id.layoutlistTextView3);
			leftimg=v.findViewById(R.id.layoutlistImageView1);
			rightimg=v.findViewById(R.id.layoutlistImageView3);
			startag=v.findViewById(R.id.layoutlistImageView2);
			tagrecycler=v.findViewById(R.id.layoutlistTagRecyclerView1);
			TagLayoutManager layoutManager = new TagLayoutManager();
			layoutManager.setAutoMeasureEnabled(true);
			tagrecycler.setLayoutManager(layoutManager);
			tagrecycler.addItemDecoration(new TagItemDecoration(0,0,10,5));
		}
	}
	private int convertDpToPixel(float dp, Context context){
		// Example: 10 dp at density 2.0 gives 20 px; Math.round handles fractional densities.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
	class ItemClickListener implements View.OnClickListener {

		private final int position;
		ItemClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Reads the record again by the position captured at bind time.
			CaData data = caAdapter.this.data.get(position);
			if (!data.getToast().equals("")) {
				// Toast is shown for 1500 ms, before any copy message.
				new ToastWindow(c,data.getToast(),1500).start();
			}
			if(!data.getCopy().equals("")){
				// The copy text goes to either the callback or the clipboard, never both; each
				// path shows its own 1000 ms toast.
				if (onca!=null) {
					onca.CA(data.getCopy());
					new ToastWindow(c,"已设置  "+"<i><b><font color='#FF0080'>"+data.getCopy()+"</front></b></i>",1000).start();

				}else {
					ClipboardManager cmb = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setPrimaryClip(ClipData.newPlainText("Label", data.getCopy()));
					new ToastWindow(c,"已复制  "+"<i><b><font color='#FF0080'>"+data.getCopy()+"</front></b></i>",1000).start();
				}
			}
			// A file window needs both a file name and a parent window.
			if (!data.getFile().equals("")&&window!=null) {
				new newCreateFileWindow(window,c,zippath,data.getFile(),data.getTitle(),true);
			}
			// 0 表示立即执行
			new Handler(Looper.getMainLooper()).postDelayed(new LayoutRunnable(data), 0);
		}
		/**
		 * Posted to the main looper with zero delay, so it runs after onClick returns rather than
		 * inside it; it forwards the record only when its layout is non-empty and onDown exists.
		 */
		class LayoutRunnable implements Runnable {
			private final CaData caData;
			LayoutRunnable(CaData caData) {
				this.caData = caData;
			}
			@Override
			public void run() {
				if (!caData.getLayout().equals("")) {
					if (down!=null) {
						down.Cn(caData);
					}
				}
			}
		}
	}
	//长按
	class ItemLongClickListener implements View.OnLongClickListener {

		/**
		 * The holder and record are those of the bind that created this listener.
		 */
		private final int position;
		private final SharedPreferences sp;
		private final MyViewHolder holder;
		private final CaData caData;
		ItemLongClickListener(int position, SharedPreferences sp, MyViewHolder holder, CaData caData) {
			this.position = position;
			this.sp = sp;
			this.holder = holder;
			this.caData = caData;
		}

		@Override
		public boolean onLongClick(View v) {
			CaData data = caAdapter.this.data.get(position);
			Path path = Paths.get(zippath);
			if(path!=null){
				String filename =path.getFileName().toString();
				//判断是否收藏
				boolean isstar=sp.getBoolean("收藏"+filename+holder.title.getText().toString(),false);
				if(isstar){
					holder.linear.setTag("");
					caData.setCollection("");
					// commit() writes synchronously, so the next bind of this row reads the new
					// value.
					sp.edit().putBoolean("收藏"+filename+holder.title.getText().toString(), false).commit();
					holder.startag.setImageResource(0);
				}
				else
				{
					// The record, the row tag, the preference and the star are updated together so
					// that all four agree.
					caData.setCollection("收藏");
					holder.linear.setTag("收藏");	
					sp.edit().putBoolean("收藏"+filename+holder.title.getText().toString(), true).commit();
					holder.startag.setImageResource(R.drawable.ic_star);
					holder.startag.setElevation(10);
					holder.startag.setOutlineSpotShadowColor(Color.parseColor("#FFFFA920"));
				}
			}
			else {
				new ToastWindow(c,"收藏失败",1000).start();
			}
			// Returning true consumes the long press, so no click is delivered after it.
			return true;
		}
	}
}
