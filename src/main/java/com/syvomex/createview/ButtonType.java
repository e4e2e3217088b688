/*
 * Turns a TextView into a button by attaching one of several click listeners, chosen by which
 * public setter (DataList, Ca, CaList, button, web, file) is called last. Most actions end by
 * writing a value into every EditText in views whose id equals id, using the shared type, addrule,
 * front and after strings to decide whether to replace or append. Key and file selection open a
 * KeyWindow or FileWindow and get the chosen string back through an onCa callback. The key,
 * file-select, pager and button listeners share lastClickTime, so a click within 1000 ms of the
 * last accepted click on any of them is rejected with a toast.
 */
package com.syvomex.createview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvomex.Data;
import com.syvomex.FileType;
import com.syvomex.Interface.Pager;
import com.syvomex.Interface.onCa;
import com.syvomex.Zip;
import com.syvomex.window.FileWindow;
import com.syvomex.window.KeyWindow;
import com.syvomex.window.ToastWindow;
import com.syvomex.window.WebWindow;
import com.syvomex.window.Window;
import com.syvomex.window.newCreateFileWindow;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonType
{
	/**
	 * Set only when a click is accepted, so a rejected click does not extend the window. For
	 * example, clicks at 0, 600 and 1200 ms: the click at 600 is rejected, and the click at 1200
	 * passes because 1200 - 0 >= 1000.
	 */
	private long lastClickTime;
	TextView textView;
	Data DATA;
	Context context;
	/**
	 * type "设置" replaces the EditText text and "添加" appends to it. addrule is put in front of the
	 * appended piece only when the EditText already has text. front and after always wrap the
	 * inserted value.
	 */
	String type,addrule,front,after;
	ArrayList<View> views;
	Pager pager;
	Window window;
	/**
	 * Matched against EditText.getId() to find the EditTexts that receive results; every EditText
	 * sharing this id gets the value.
	 */
	int id;
	ButtonType(TextView textView,Context context,Window window,ArrayList<View> views,Pager pager,int id,String type,String addrule,String front,String after,Data data)
	{
		this.textView=textView;
		this.context=context;
		this.pager=pager;
		this.id=id;
		this.type=type;
		this.addrule=addrule;
		this.front=front;
		this.after=after;
		this.views=views;
		this.window=window;
		this.DATA=data;
	}
	/**
	 * Converts the JSON id array to Integers and hands the selection off to pager.list; this class
	 * writes nothing itself.
	 */
	class PagerListClickListener implements View.OnClickListener {
        private final String dataPath;
        private final JSONArray outputIds;
        private final boolean multiSelect;

        PagerListClickListener(String dataPath, JSONArray outputIds, boolean multiSelect) {
            this.dataPath = dataPath;
            this.outputIds = outputIds;
            this.multiSelect = multiSelect;
        }

        @Override
        public void onClick(View v) {
            long presstime = System.currentTimeMillis();
            if (presstime - lastClickTime < 1000) {
                new ToastWindow(context, "请不要快速点击", 1000).start();
                return;
            }

            if (dataPath == null || dataPath.equals("")) {
                new ToastWindow(context, "数据路径null", 1000).start();
            } else {
				// With a null or empty id array the click does nothing, with no message.
				if (outputIds != null && outputIds.length() > 0) {
					ArrayList<Integer> outputIdlist = new ArrayList<>();
					for (int i = 0; i < outputIds.length(); i++) {
						// optInt gives 0 for entries that are not numbers, so such entries arrive
						// as id 0.
						outputIdlist.add(outputIds.optInt(i));
					}
					pager.list(dataPath, outputIdlist, type, addrule, front, after, multiSelect);
				}

            }
            // Updated even when the path was empty, so a failed attempt still starts the 1000 ms
            // window.
            lastClickTime = presstime;
        }
    }

    /**
     * 打开键值选择窗口，并把选中的值写入对应的 EditText
     */
 
    class KeyEditClickListener implements View.OnClickListener {
        private final String content;
        private final String keystr;
        private final String appendText;
        private final String caFront;
        private final String caAfter;

        /**
         * keystr is either a plain key into content or has the form "#open<entry>,<key>", which
         * loads the JSON from a zip entry instead.
         */
        KeyEditClickListener(String content, String keystr, String appendText, String caFront, String caAfter) {
            this.content = content;
            this.keystr = keystr;
            this.appendText = appendText;
            this.caFront = caFront;
            this.caAfter = caAfter;
        }

        @Override
        public void onClick(View v) {
            long presstime = System.currentTimeMillis();
            if (presstime - lastClickTime < 1000) {
                new ToastWindow(context, "请不要快速点击", 1000).start();
                return;
            }

			// By default the key is looked up in the given content, and KeyWindow gets the layout
			// path as its entry name. For example, "#open list.json,colors" reads list.json from
			// the zip at DATA.FilePath and looks up "colors" there.
			String entryName = DATA.LayoutPath;
			String json =content;
			String key=keystr;
			if(keystr.startsWith("#open")){
				key=getKey(keystr);
				entryName=getFileName(keystr);
				json=getContent(entryName);
			}
			try{ 
			JSONObject jsonObject=new JSONObject(json);
				
				// optJSONArray returns null when the key is missing or its value is not an array;
				// in that case no window opens and no message appears.
				JSONArray values=jsonObject.optJSONArray(key);
				// The target EditTexts are collected now and held by the callback, so only views
				// present at click time receive the result.
				ArrayList<EditText> editTexts = getEditView(views, id);
				if(values!=null){
				// entryName is the "#open" file when one was used, otherwise the layout path.
				new KeyWindow(window,context,key,values.toString(),appendText,new Data(DATA.FilePath,entryName),new KeyEditCallback(caFront, caAfter,editTexts));
				}
				
				
			}
			catch(JSONException err){
				// This also catches the case where getContent returned "", because parsing an
				// empty string throws JSONException.
				new ToastWindow(context,err.getMessage(),2000).start();
			}
			
			
            lastClickTime = presstime;
        }

        /**
         * 字符串回调接口实现
         */
        class KeyEditCallback implements onCa {
            private final String caFront;
            private final String caAfter;
            private final ArrayList<EditText> editTexts;

            KeyEditCallback(String caFront, String caAfter, ArrayList<EditText> editTexts) {
                this.caFront = caFront;
                this.caAfter = caAfter;
                this.editTexts = editTexts;
            }

            @Override
            public void CA(String result) {
                // The wrapping with caFront and caAfter applies only to a non-empty result. For
                // example, with caFront "[", caAfter "]", front "a=" and after ";", the result "x"
                // becomes "a=[x];", while an empty result gives "a=;".
                String value = result;
                if (!result.equals("")) {
                    value = caFront + result + caAfter;
                }

                for (EditText editText : editTexts) {
                    if (type.equals("设置")) {
                        editText.setText(front + value + after);
                    }
                    if (type.equals("添加")) {
                        String textStr = editText.getText().toString();
                        // The separator goes only between pieces. With addrule "," and existing
                        // text "a", appending "b" gives "a,b"; into an empty field it gives "b".
                        if (textStr.equals("")) {
                            editText.append(front + value + after);
                        } else {
                            editText.append(addrule + front + value + after);
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理文件选择按钮点击的内部类
     */
    class FileSelectClickListener implements View.OnClickListener {
        private final String path;

        FileSelectClickListener(String path) {
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            long presstime = System.currentTimeMillis();
            if (presstime - lastClickTime < 1000) {
                new ToastWindow(context, "请不要快速点击", 1000).start();
                return;
            }

            ArrayList<EditText> editTexts = getEditView(views, id);
            new FileWindow(window,context,DATA.FilePath,path,new FileSelectCallback(editTexts));

            lastClickTime = presstime;
        }

        /**
         * 文件回调接口实现
         */
        class FileSelectCallback implements onCa {
            private final ArrayList<EditText> editTexts;

            FileSelectCallback(ArrayList<EditText> editTexts) {
                this.editTexts = editTexts;
            }

            @Override
            public void CA(String result) {
                // An empty result leaves the EditTexts untouched, unlike KeyEditCallback, which
                // still writes front and after.
                if (!result.equals("")) {
                    for (EditText editText : editTexts) {
                        if (type.equals("设置")) {
                            editText.setText(front + result + after);
                        }
                        if (type.equals("添加")) {
                            String textStr = editText.getText().toString();
                            if (textStr.equals("")) {
                                editText.append(front + result + after);
                            } else {
                                editText.append(addrule + front + result + after);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理按钮整体功能设置的点击监听器
     */
    class ButtonActionClickListener implements View.OnClickListener {
        private final String toast;
        private final String content;
        private final String title;

        ButtonActionClickListener(String toast, String content, String title) {
            this.toast = toast;
            this.content = content;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            long presstime = System.currentTimeMillis();
            if (presstime - lastClickTime < 1000) {
                new ToastWindow(context, "请不要快速点击", 1000).start();
                return;
            }

            // The optional toast shows before the action, whatever the type.
            if (!toast.equals("")) {
                new ToastWindow(context, toast, 1000).start();
            }

            ArrayList<EditText> editTexts = getEditView(views, id);
            // Copy ("复制"), message ("消息") and new window ("新窗口") use content directly and ignore
            // the EditTexts; every other type goes through the per-EditText loop.
            if (type.equals("复制")) {
                ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", content);
                clipboard.setPrimaryClip(clipData);
            } else if (type.equals("消息")) {
                new ToastWindow(context, content, 1000).start();
            } else if (type.equals("新窗口")) {
                // An empty content here means there is no path to open, so a toast is shown
                // instead of a window.
                if (content.equals("")) {
                    new ToastWindow(context, "路径不存在", 2000).start();
                } else {
					new newCreateFileWindow(window,context,DATA.FilePath,content,title,false);
                }
            } else {
                // A type that matches none of the branches does nothing, but the click still
                // counts for the debounce.
                for (EditText editText : editTexts) {
                    if (type.equals("设置")) {
                        editText.setText(front + content + after);
                    }
                    if (type.equals("添加")) {
                        String textStr = editText.getText().toString();
                        if (textStr.equals("")) {
                            editText.append(front + content + after);
                        } else {
                            editText.append(addrule + front + content + after);
                        }
                    }

                    // Paste ("粘贴") replaces the text with the first clipboard item wrapped in
                    // front and after; an empty clipboard leaves the text unchanged.
                    if (type.equals("粘贴")) {
                        ClipboardManager cb = (ClipboardManager)
                            context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = cb.getPrimaryClip();
                        if (clip != null && clip.getItemCount() > 0) {
                            CharSequence ct = clip.getItemAt(0).getText();
                            editText.setText(front + ct + after);
                        }
                    }
                }
            }

            lastClickTime = presstime;
        }
    }

    /**
     * 打开网页的点击监听器
     */
    class WebOpenClickListener implements View.OnClickListener {
        private final String url;

        WebOpenClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // This listener has no debounce and does not touch lastClickTime.
            new WebWindow(window,context,url,false);
        }
    }

    /**
     * 处理文件操作按钮点击的内部类
     */
    class FileOperationClickListener implements View.OnClickListener {
        /**
         * This type shadows ButtonType.type, so the file action is chosen by the value passed to
         * file(), not by the button's type.
         */
        private final String type;
        private final String path;
        private final String content;

        FileOperationClickListener(String type, String path, String content) {
            this.type = type;
            this.path = path;
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            getEditView(views, id);
            // Each FileType failure is shown as a 3000 ms toast; a type outside create ("创建"),
            // modify ("修改"), set ("设置") and delete ("删除") does nothing. Modify and set differ only
            // in the boolean passed to write.
            if (type.equals("创建")) {
                try {
                    new FileType().create(path, content);
                } catch (IOException err) {
                    new ToastWindow(context, err.getMessage(), 3000).start();
                }
            } else if (type.equals("修改")) {
                try {
                    new FileType().write(path, content, false);
                } catch (IOException err) {
                    new ToastWindow(context, err.getMessage(), 3000).start();
                }
            } else if (type.equals("设置")) {
                try {
                    new FileType().write(path, content, true);
                } catch (IOException err) {
                    new ToastWindow(context, err.getMessage(), 3000).start();
                }
            } else if (type.equals("删除")) {
                try {
                    new FileType().delete(path);
                } catch (IOException err) {
                    new ToastWindow(context, err.getMessage(), 3000).start();
                }
            }
        }
    }

    /**
     * setOnClickListener keeps one listener per view, so only the last setter called on this
     * instance takes effect.
     */
    public void DataList(String dataPath, JSONArray outputIds, boolean multiSelect) {
        textView.setOnClickListener(new PagerListClickListener(dataPath, outputIds, multiSelect));
    }

    public void Ca(String content, String keystr, String appendText, String caFront, String caAfter) {
        textView.setOnClickListener(new KeyEditClickListener(content, keystr, appendText, caFront, caAfter));
    }

    public void CaList(String path) {
        textView.setOnClickListener(new FileSelectClickListener(path));
    }

    public void button(String toast,String content,String title){
		textView.setOnClickListener(new ButtonActionClickListener(toast, content, title));

	}
	public void web(String url){

		textView.setOnClickListener(new WebOpenClickListener(url));
	}
	public void file(String type,String path,String content){

		textView.setOnClickListener(new FileOperationClickListener(type, path, content));

	}   
	
	/**
	 * Walks views depth-first and descends only through LinearLayout children. An EditText inside
	 * any other container type is never found. Every matching EditText is collected, in traversal
	 * order.
	 */
	private ArrayList<EditText> getEditView(ArrayList<View> v,int id){
		ArrayList<EditText> et=new ArrayList<EditText>();
		for(int i=0;i<v.size();i++){
			View view=v.get(i);
			if(view instanceof EditText){
				EditText e=(EditText)view;
				if(e.getId()==id){
					et.add(e);
				}
			}
			else if(view instanceof LinearLayout){
				LinearLayout l=(LinearLayout)view;
				getLinearinEdit(l,et,id);
			}
		}
		return et;
	}
	/**
	 * Recursive helper for getEditView that adds matching EditTexts to the list passed in, so
	 * every level fills the same list.
	 */
	public void getLinearinEdit(LinearLayout l,ArrayList<EditText> list,int id){
		for(int j=0;j<l.getChildCount();j++){
			View view=l.getChildAt(j);
			if(view instanceof EditText){
				EditText e=(EditText)view;
				if(e.getId()==id){
					list.add(e);
				}
			}

			else if(view instanceof LinearLayout){
				getLinearinEdit((LinearLayout)view,list,id);
			}
		}
	}
	/**
	 * Returns "" when the entry name is empty, when readZipEntry gives null, or when reading
	 * fails; a failure also shows a toast. An encoding failure from the UTF-8 conversion is an
	 * IOException, so it lands in the same catch.
	 */
	public String getContent(String c){
		String content="";
		if(!c.equals("")){
			try
			{
				byte[] bytes=new Zip().readZipEntry(DATA.FilePath,c);
				if(bytes!=null){
					String text=new String(bytes,"UTF-8");
					if(text!=null){
						content=text;
					}
				}
			}
			catch (IOException e)
			{
				new ToastWindow(context,e.getMessage(),1500).start();
			}
			return content;}return content;
	}
	public String getFileName(String path){
		// Assumes the string starts with the five-character "#open" prefix and cuts it off: "#open
		// list.json,colors" leaves "list.json,colors".
		String conpath=path.substring(5,path.length());
		if(conpath.contains(",")){
			String[] p= conpath.split(",");
			// The result is "" when there is no comma or nothing before it, e.g. "#open,colors" or
			// "#open list.json".
			if(!p[0].equals(""))
				return p[0];}
		return "";
	}
	/**
	 * Returns everything after the first comma, so a key may itself contain commas: "#open
	 * a.json,x,y" gives "x,y". It also returns "" when the entry part is empty.
	 */
	public String getKey(String path){
		String conpath=path.substring(5,path.length());
		if(conpath.contains(",")){
			String[] p= conpath.split(",");
			if(!p[0].equals(""))
				return conpath.substring(p[0].length()+1,conpath.length());
		}
		return "";
	}
}
