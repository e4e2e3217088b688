/*
 * Turns JSON text into instruction records and Android views. getInstruction reads the "指令" array
 * from the constructor's JSON, builds one CaData per entry and passes each to the Instruction
 * callback before reporting a status code. getAllLayout and getitemLayout sort content by its
 * shape. Strings go to CreateView.CreateText, objects go to CreateView.CreateLayout, and arrays go
 * to CreateLayoutList, which stacks the items built by Parsing in a vertical LinearLayout. Parsing
 * sends entries that start with "#open" to CreateList_File, which reads an entry from the zip at
 * data.FilePath and parses the named items against that text.
 */
package com.syvomex;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.syvomex.Interface.Instruction;
import com.syvomex.Interface.Layout;
import com.syvomex.Interface.Pager;
import com.syvomex.createview.CreateView;
import com.syvomex.window.CaData;
import com.syvomex.window.Window;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parsing {

	/**
	 * Holds the JSON given to the one-argument constructor. It is handed to every CreateView built
	 * here and is used as the index source for top-level list items.
	 */
	String content="";
	public Parsing(){
		
	}
	public Parsing(String json){
		this.content=json;
	}
	/*
	 * 适配指令
	 */
	public void getInstruction(Instruction instruction)throws JSONException{
		if(content!=null){
			JSONObject jsondata = new JSONObject(content);
			if(jsondata!=null){
				JSONArray instruction_array=jsondata.optJSONArray("指令");
				if(instruction_array!=null){
					for(int i=0;i<instruction_array.length();i++){
						// Each element is turned back into a string and parsed again. An element
						// that is not a JSON object makes the JSONObject constructor throw, which
						// leaves the method before the final status call.
						Object CaObject = instruction_array.opt(i);
						if(CaObject!=null){
							String caJson=CaObject.toString();
							JSONObject caJsonObject = new JSONObject(caJson);
							if(caJsonObject!=null){
								String title = caJsonObject.optString("标题", "");
								String text = caJsonObject.optString("内容", "");
								String notes = caJsonObject.optString("注释", "");
								String datatitle = caJsonObject.optString("数据", "");
								String leftimage = caJsonObject.optString("左图标", "");
								String rightimage = caJsonObject.optString("右图标", "");
								// Missing or non-numeric values fall back to their defaults: 50
								// for each icon size and WRAP_CONTENT for the height.
								int leftimagesize = caJsonObject.optInt("左图标大小", 50);
								int rightimagesize = caJsonObject.optInt("右图标大小", 50);
								int showheight = caJsonObject.optInt("高", LayoutParams.WRAP_CONTENT);
								String tag = caJsonObject.optString("标签", "");
								String tagcolor = caJsonObject.optString("标签颜色", "");
								boolean TagBold = caJsonObject.optBoolean("标签加粗", false);
								String background = caJsonObject.optString("背景", "");
								String textviewcolor = caJsonObject.optString("字体颜色", "");
								String iconcolor = caJsonObject.optString("图标颜色", "");
								String titlecolor = caJsonObject.optString("标题颜色", "");
								boolean TitleBold = caJsonObject.optBoolean("标题加粗", false);
								String textcolor = caJsonObject.optString("内容颜色", "");
								boolean TextBold = caJsonObject.optBoolean("内容加粗", false);
								String notescolor = caJsonObject.optString("注释颜色", "");
								boolean NotesBold = caJsonObject.optBoolean("注释加粗", false);
								String leftimagecolor = caJsonObject.optString("左图标颜色", "");
								String rightimagecolor = caJsonObject.optString("右图标颜色", "");
								String delimiter = caJsonObject.optString("分隔符", "");
								String front = caJsonObject.optString("前缀", "");
								String after = caJsonObject.optString("后缀", "");
								String file = caJsonObject.optString("指令文件", "");
								String copy = caJsonObject.optString("复制", "");
								String toast = caJsonObject.optString("提示", "");
								String layout = caJsonObject.optString("布局", "");
								
								
								
								CaData data = new CaData();
								// The raw entry JSON is kept next to the fields pulled out of it.
								data.setCa_json(caJson);
								data.setHigh(showheight);
								data.setTitle(title);
								data.setText(text);
								data.setNotes(notes);
								data.setData(datatitle);
								data.setLeftimage(leftimage);
								data.setRightimage(rightimage);
								data.setLeftimagesize(leftimagesize);
								data.setRightimagesize(rightimagesize);
								data.setTag(tag);
								data.setTagcolor(tagcolor);
								data.setTagBold(TagBold);
								data.setBackground(background);
								data.setTextviewcolor(textviewcolor);
								data.setIconcolor(iconcolor);
								data.setTitlecolor(titlecolor);
								data.setTitleBold(TitleBold);
								data.setTextcolor(textcolor);
								data.setTextBold(TextBold);
								data.setNotescolor(notescolor);
								data.setNotesBold(NotesBold);
								data.setLeftimagecolor(leftimagecolor);
								data.setRightimagecolor(rightimagecolor);
								data.setDelimiter(delimiter);
								data.setFront(front);
								data.setAfter(after);
								data.setFile(file);
								data.setCopy(copy);
								data.setToast(toast);
								data.setLayout(layout);
								
								
								
								// The callback runs once per object entry, in array order, before
								// the final status report.
								instruction.data(data);
							}
						}
					}
					// Code 0 with the array length reports success. For example, three entries
					// give three data calls, then CAException(0, "", 3). Codes 1 and 3 report a
					// missing list or null content, each with a count of 0.
					instruction.CAException(0, "", instruction_array.length());
				}else{
					instruction.CAException(1, "指令列表不存在", 0);
				}
			}else{
				instruction.CAException(2, "解析结果null", 0);
			}
		}else{
			instruction.CAException(3, "解析内容不存在", 0);
		}
	}
	
	public void getAllLayout(Window window,Context context,String content,Pager pager,Data data,boolean v,Layout layout){
		// Content must be a JSON array. Each element is built into its own list and appended, so
		// the output keeps the array order. Elements that are not strings, arrays or objects add
		// nothing. A JSONException inside one element becomes a red error view in its place, and
		// later elements still run. A failure to parse the whole array reports code 3 instead.
		// layout.data is called in every case, possibly with an empty list.
		ArrayList<View> showcontent_view = new ArrayList<View>();
		if(content!=null){
			try {
				JSONArray array=new JSONArray(content);
				if(array!=null){
					for(int i=0;i<array.length();i++){
						ArrayList<View> showview=new ArrayList<View>();
						Object object=array.opt(i);
						if(object!=null && object instanceof String){
							CreateView createView = new CreateView(this.content,pager);
							createView.CreateText(context, showview, object.toString());
							for(View view:showview){
								showcontent_view.add(view);
							}
						}else if(object!=null && object instanceof JSONArray){
							try {
								CreateView createView = new CreateView(this.content,pager);
								CreateLayoutList(window, context, object.toString(), createView, showview,data,v);
								for(View view:showview){
									showcontent_view.add(view);
								}
							} catch (JSONException e) {
								showcontent_view.add(errorText(context, e.getMessage(), 3));
							}
						}else if(object!=null && object instanceof JSONObject){
							try {
								CreateView createView = new CreateView(this.content,pager);
								createView.CreateLayout(context,window,showview,object.toString(),data,v);
								for(View view:showview){
									showcontent_view.add(view);
								}
							} catch (JSONException e) {
								showcontent_view.add(errorText(context, e.getMessage(), 3));
							}
						}
					}
				}else{
					layout.LayoutException(1, "JSON布局信息null", 0);
				}
			} catch (JSONException e) {
				layout.LayoutException(3, e.getMessage(), 0);
			}
		}else{
			layout.LayoutException(2, "布局信息null", 0);
		}
		layout.data(showcontent_view);
	}
	
	public TextView errorText(Context context,String error,int line){
		// Builds a red view with white text that shows an error message. The line argument caps
		// its height, and callers here pass 3.
		TextView text=new TextView(context);
		text.setTextSize(14);
		text.setText(""+error);
		text.setMaxLines(line);
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(Color.RED);
		text.setTag("报错");
		// Margins are read from the l, t, r and b dimension resources, stored in that order, and
		// applied with full width and wrapped height.
		int margins[]=new int[4];
		margins[0]=(int) context.getResources().getDimension(R.dimen.l);
		margins[1]=(int) context.getResources().getDimension(R.dimen.t);
		margins[2]=(int) context.getResources().getDimension(R.dimen.r);
		margins[3]=(int) context.getResources().getDimension(R.dimen.b);
		CreateView createView = new CreateView();
		createView.setLayoutParams(context, text, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, margins);
		return text;
	}
	/*
	 * 子项布局
	 */
	public void getitemLayout(Window window,Context context,String content,Pager pager,Data data1,Layout layout) throws JSONException, IOException{
		// The case is chosen from the first and last characters: "[...]" is built as a list,
		// "{...}" as a layout, and anything else as text. v is always true here. Unlike
		// getAllLayout, parse errors are thrown to the caller rather than shown as error views,
		// and a null content fails at startsWith.
		ArrayList<View> viewslist = new ArrayList<View>();
		ArrayList<View> showview=new ArrayList<View>();
		boolean v=true;
		if(content.startsWith("[") && content.endsWith("]")){
			CreateView createView = new CreateView(this.content,pager);
			CreateLayoutList(window, context, content, createView, showview,data1,v);
			for(View view:showview){
				viewslist.add(view);
			}
		}else if(content.startsWith("{") && content.endsWith("}")){
			CreateView createView = new CreateView(this.content,pager);
			createView.CreateLayout(context,window,showview,content,data1,v);
			for(View view:showview){
				viewslist.add(view);
			}
		}else{
			CreateView createView = new CreateView(this.content,pager);
			createView.CreateText(context, showview, content);
			for(View view:showview){
				viewslist.add(view);
			}
		}
		layout.data(viewslist);
	}
	
	private void CreateLayoutList(Window window,Context context,String content,CreateView createView,ArrayList<View> showcontent_view,Data data,boolean v) throws JSONException{
		// Wraps every view that Parsing builds from the array in one vertical LinearLayout, then
		// adds that layout to the caller's list as a single view.
		ArrayList<View> views=new ArrayList<View>();
		
		LinearLayout linearLayout=new LinearLayout(context);
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		CreateView createview=new CreateView();
		createview.setLayoutParams(context, linearLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, null);
		
		
		// this.content is passed as the index source, so top-level items resolve against the
		// constructor's JSON.
		Parsing(this.content, content, createView, window, context, views,data,v);
		for(View view:views){
			linearLayout.addView(view);
		}
		
		showcontent_view.add(linearLayout);
	}
	
	public void Parsing(String indexpath,String content,CreateView createViews,Window window,Context context,ArrayList<View> showcontent_view,Data data,boolean v) throws JSONException{
		// Each non-empty element's string form becomes views. "#open" entries expand from the
		// archive, and the rest go to CreateView.CreateLayoutList together with indexpath.
		JSONArray array = new JSONArray(content);
		if(array!=null){
			for(int k=0;k<array.length();k++){
				Object object_ui = array.opt(k);
				if(object_ui!=null){
					String instruction_ui = object_ui.toString();
					if(!instruction_ui.equals("")){
						if(instruction_ui.startsWith("#open")){
							//引用压缩包内指令文件中的条目
							CreateList_File(instruction_ui, createViews, window, context, showcontent_view, data, v);
						}else{
							createViews.CreateLayoutList(context, window, showcontent_view, indexpath, instruction_ui, data, v);
						}
					}
				}
			}
		}
	}
	
	public void CreateList_File(String instruction_ui,CreateView createViews,Window window,Context context,ArrayList<View> showcontent_view,Data data,boolean v) throws JSONException{
		// Drops the five-character "#open" prefix. For example, "#opena.json,item1,item2" becomes
		// "a.json,item1,item2" and splits into the entry name plus two item names. Text without a
		// comma produces nothing.
		String intent = instruction_ui.substring(5,instruction_ui.length());
		if(intent.contains(",")){
			String ui[]=intent.split(",");
			if(!ui[0].equals("")){
			String zip_instruction = null;
			try {
				// The first part names an entry inside the archive at data.FilePath. A read
				// failure adds an error view.
				byte[] b=new Zip().readZipEntry(data.FilePath, ui[0]);
					if(b!=null){
						// The archive entry is decoded as UTF-8. A null or empty result adds no
						// views.
						zip_instruction=new String(b,"UTF-8");
					}
					if(zip_instruction!=null && !zip_instruction.equals("")){
					// Index 0 is the entry name, so only later parts are built. Each one is
					// wrapped as a one-element JSON array and parsed against the archive text,
					// with a Data that carries the same archive path and the entry name. An item
					// that itself starts with "#open" recurses back here. JSONExceptions from
					// these nested calls propagate, because only IOException is caught.
					for(int l=0;l<ui.length;l++){
						if(l!=0){
							Data data_zip=new Data(data.FilePath, ui[0]);
							Parsing(zip_instruction, "[\""+ui[l]+"\"]", createViews, window, context, showcontent_view,data_zip,v);
						}
					}
					}
			}catch(IOException e){
				showcontent_view.add(errorText(context, e.getMessage(), 3));
			}
				}
		}
	}

}
