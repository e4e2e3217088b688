/*
 * Keeps a list of note strings for one slot, shows them in a RecyclerView and saves them as a JSON
 * array in a private app file. The file name is the integer stored under the given key in the
 * "set" preferences, resolved once in the constructor. Every change follows the same path: `read`
 * or a mutation updates the shared `list`, then `notifyDataSetChanged` redraws it, and `save`
 * rewrites the whole file. Tapping a row copies its text to the clipboard, a long press deletes
 * it, and pulling down reloads from the file. The placeholder text view shows a notice whenever
 * the list is empty.
 */
package com.syvomex.window;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvomex.R;
import com.syvomex.createview.CreateView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;

// 记事器
public class Jotter extends AppCompatActivity{
	
	/**
	 * Placeholder label: its text is cleared when notes exist and set to the empty notice
	 * otherwise.
	 */
	TextView textview;
	SwipeRefreshLayout swipeRefreshLayout;
	JotterAdapter adapter;
	RecyclerView recycler;
	/**
	 * The adapter holds this same list object, so changing it and then calling
	 * `notifyDataSetChanged` is enough to update the screen.
	 */
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Holds the resolved file name, not the key passed to the constructor.
	 */
	String uuid = "";
	
	public Jotter(Context context,View self,String uuid){
		// The key must be resolved before `read` below, because it supplies the file name.
		this.uuid = getUuid(context,uuid);
		recycler = self.findViewById(R.id.jotterRecyclerView1);
	    textview = self.findViewById(R.id.jotterTextView1);
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
		recycler.setLayoutManager(mLinearLayoutManager);
		adapter = new JotterAdapter(context,list);
		recycler.setAdapter(adapter);
		// `read` appends to the list; here the list is still empty, so nothing is duplicated.
		read(context,this.uuid);
		adapter.notifyDataSetChanged();
		swipeRefreshLayout = self.findViewById(R.id.jotterSwipeRefreshLayout1);
		// The refresh spinner cycles through these four colours.
		swipeRefreshLayout.setColorSchemeColors(new int[]{Color.parseColor("#4286F3"), Color.parseColor("#EB4537"), Color.parseColor("#FAC230"), Color.parseColor("#55AF7B")});
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener(context));
	}

	public void Refresh(Context context){
	    // Cleared first because `read` only appends; without this, each refresh would duplicate
	    // every note.
	    list.clear();
		read(context,uuid);
		adapter.notifyDataSetChanged();
	}

	class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{
		Context context;
		public RefreshListener(Context context){
			this.context = context;
		}

		@Override
		public void onRefresh(){
		   Refresh(context);
		   // `Refresh` runs synchronously, so the spinner can be stopped as soon as it returns.
		   swipeRefreshLayout.setRefreshing(false);
		}

	}

	//从设置中读取编号
	public String getUuid(Context context,String uuid){
		// A key that was never stored gives -1, so the notes then live in a file named "-1".
		int id = context.getSharedPreferences("set",Context.MODE_PRIVATE).getInt(uuid,-1);
		return ""+id;
	}


	class JotterAdapter extends RecyclerView.Adapter<JotterAdapter.ViewHolder> {
	    private ArrayList<String> data;
	    Context context;

	    public JotterAdapter(Context context,ArrayList<String> data) {
            this.context = context;
	        this.data = data;
	    }

		@NonNull
		@Override
	    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jotter_item, parent, false);
	        return new ViewHolder(view);
	    }

	    @Override
	    public void onBindViewHolder(ViewHolder holder, int position) {
			holder.textView.setText(data.get(position));
			holder.itemView.setOnClickListener(new ItemClickListener(holder));
			// The index is captured at bind time, and `notifyDataSetChanged` after each delete
			// rebinds every row with its current index.
			holder.itemView.setOnLongClickListener(new ItemLongClickListener(position));
	    }

		/**
		 * Loads a class-path resource through the context's class and decodes it.
		 */
		public Bitmap getBitmapByResourceName(String s) {
			InputStream is = context.getClass().getResourceAsStream(s);
			Bitmap b = BitmapFactory.decodeStream(is);
			return b;
		}

	    @Override
	    public int getItemCount() {
	        return data.size();
	    }

	    public class ViewHolder extends RecyclerView.ViewHolder {
	        TextView textView;
			CardView cardView;
	        public ViewHolder(View v) {
	            super(v);
				cardView = v.findViewById(R.id.jotteritemCardView1);
				//相机距离
				cardView.setCameraDistance(10);
				//卡片背景色
				cardView.setCardBackgroundColor(Color.WHITE);
				//卡片阴影深度
				cardView.setCardElevation(5);
				//卡片圆角
				cardView.setRadius(20);
				// Makes each card full width and as tall as its content.
				new CreateView().setLayoutParams(context,cardView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,new int[]{25,10,25,10});
	            textView = v.findViewById(R.id.jotteritemTextView1);
				textView.setPadding(10, 25, 10, 25);
	            textView.setGravity(Gravity.CENTER);
	        }
	    }
		
		class ItemClickListener implements View.OnClickListener{
			    ViewHolder holder;
				@Override
				public void onClick(View p1){
					 ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					 // Copies the row's current text as plain text, then confirms with a short
					 // HTML-styled toast.
					 ClipData mClipData = ClipData.newPlainText("Label", holder.textView.getText().toString());
					 cm.setPrimaryClip(mClipData);
					 String htm = "已复制  "+"<i><b><font color='#FF00FF'>"+holder.textView.getText().toString()+"</front></b></i>";
					 new ToastWindow(context,htm,1000).start();
				}

				ItemClickListener(ViewHolder holder){
					 this.holder = holder;
				}

		}
		
		class ItemLongClickListener implements View.OnLongClickListener{
			int position;
				@Override
				public boolean onLongClick(View p1){
					// Removes the note from the shared list, refreshes every row, then persists
					// the shortened list.
					list.remove(position);
					notifyDataSetChanged();
					new ToastWindow(context,"已删除",1000).start();
					save(context,uuid);
					return true;
				}

				ItemLongClickListener(int position){
					this.position = position;
				}

		}
		
	}

	//添加数据
	public void add(Context context,String value){
		// Appends to the end, redraws, and rewrites the whole file with the new entry.
		list.add(value);
		adapter.notifyDataSetChanged();
		save(context,uuid);
	}
	
	//读取文件
	public void read(Context context,String filename){
		try {
			// When the file does not exist yet, as on first use, this throws and the catch shows
			// the empty notice.
			FileInputStream fin = context.openFileInput(filename);
			InputStreamReader inputStreamReader = new InputStreamReader(fin, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String temp="";
			String content = "";
			// Lines are joined with no separator, so the stored JSON is effectively read as one
			// line.
			while((temp=bufferedReader.readLine())!=null) {
				content +=temp;
			}
			bufferedReader.close();
			fin.close();
			if(content!=null){
				JSONArray arr = new JSONArray(content);
				for(int i=0;i<arr.length();i++){
				    // `optString` turns each element into text, so a non-string value is stored in
				    // its text form.
				    list.add(arr.optString(i));
				}
			}
			if(list.size()>0){
				textview.setText("");
			}else{
				textview.setText("暂无记事数据");
			}
		}catch(Exception e){
			e.printStackTrace();
			// A missing file, a read error or invalid JSON all leave the list unchanged and show
			// the empty notice.
			textview.setText("暂无记事数据");
		}
	}
	
	//保存文件
	public void save(Context context,String filename){
		String json = "";
		for(String val : list){
			if(val!=null){
				// Backslashes are doubled before quotes are escaped, so the escaping backslashes
				// are not doubled again; for example, a"b\ becomes a\"b\\. Null entries are
				// skipped.
				val = val.replaceAll("\\\\","\\\\\\\\").replaceAll("\"","\\\\\"");
				json += "\""+val+"\",";
			}
		}
		// Drops the comma after the last entry: "a","b", becomes "a","b". An empty list gives [].
		if(json.endsWith(",")){
			json = json.substring(0,json.length()-1);
		}
		json = ("["+json+"]");
		try{
			// `MODE_PRIVATE` replaces the file's contents rather than appending to them.
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			byte[] buff = json.getBytes();
			fos.write(buff);
			fos.flush();
			fos.close();
		}catch(Exception e){
			e.printStackTrace();
			// Write failures only show the exception message; the list in memory keeps its
			// changes.
			new ToastWindow(context,e.getMessage(),1000).start();
		}
		// Updates the placeholder to match the list after every save.
		if(list.size()==0){
			textview.setText("暂无记事数据");
		}else{
			textview.setText("");
		}
		
	}
	
}
