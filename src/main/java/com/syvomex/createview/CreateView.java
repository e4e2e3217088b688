/*
 * Turns layout JSON into Android views appended, in order, to a list the caller owns, choosing a
 * builder by the "类型" key: text, note, input field, divider, image, tree list or button. Values
 * are read through the opt helpers, which fall back to the given default and show a toast when a
 * key holds the wrong JSON type. The content and pager given to the constructor are handed on to
 * buttons and tree lists; the no-argument constructor leaves content empty and pager null.
 * CreateLayoutList lets an array item be an inline object, a key looked up in a command file, or
 * plain text.
 */
package com.syvomex.createview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvomex.Data;
import com.syvomex.Interface.Layout;
import com.syvomex.Interface.Pager;
import com.syvomex.Parsing;
import com.syvomex.Zip;
import com.syvomex.window.EditWindow;
import com.syvomex.window.Preview;
import com.syvomex.window.ToastWindow;
import com.syvomex.window.Window;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//把布局JSON转换成视图
public class CreateView {

	/**
	 * Whole text of the command file; key-value buttons read their list from it, so with the empty
	 * default they have nothing to read.
	 */
	String content = "";
	Pager pager;

	public CreateView() {

	}

	/**
	 * @param content 布局所在指令文件的内容, 键值按钮从中读取列表
	 * @param pager   交给每个按钮和树状列表的回调
	 */
	public CreateView(String content, Pager pager) {
		this.content = content;
		this.pager = pager;
	}

	//设置宽高、权重和外边距(左、上、右、下)
	public void setLayoutParams(Context context, View view, int width, int height, int weight, int[] margins) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
		if (margins != null) {
			// margins must hold four entries, in the order left, top, right, bottom; null keeps
			// the default margins.
			params.setMargins(margins[0], margins[1], margins[2], margins[3]);
		}
		view.setLayoutParams(params);
	}

	//颜色可用时返回颜色, 否则返回备用值
	public String ColorCode(String colour, String fallback) {
		// parseColor throws for an unknown format, and for null as well, so both give the
		// fallback; e.g. "#FF0000" is returned unchanged, "abc" returns fallback.
		try {
			Color.parseColor(colour);
			return colour;
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public String optString(Context context, JSONObject json, String key, String def) {
		// A missing key gives null here, but a JSON null comes back as JSONObject.NULL, which
		// matches none of the types below and so raises the type toast.
		Object value = json.opt(key);
		if (value == null) {
			return def;
		}
		//布局写成数组或对象时取它的 JSON 文本, 与 Parsing 读取"布局"一致
		if (value instanceof String || value instanceof JSONArray || value instanceof JSONObject) {
			return value.toString();
		}
		// A number or boolean where text is expected, e.g. "内容":5, is not converted: the toast
		// shows and def is returned.
		typeError(context, key);
		return def;
	}

	public int optInt(Context context, JSONObject json, String key, int def) {
		Object value = json.opt(key);
		if (value == null) {
			return def;
		}
		if (value instanceof Number) {
			// Decimals are cut toward zero: 2.7 gives 2.
			return ((Number) value).intValue();
		}
		typeError(context, key);
		return def;
	}

	public boolean optBoolean(Context context, JSONObject json, String key, boolean def) {
		Object value = json.opt(key);
		if (value == null) {
			return def;
		}
		// The string "true" is not accepted as a boolean; only a JSON true or false is.
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		typeError(context, key);
		return def;
	}

	private void typeError(Context context, String key) {
		// One toast per wrong key, shown for 2000 ms; the build itself carries on with the
		// default.
		new ToastWindow(context, "参数 " + key + " 类型错误，已使用默认值", 2000).start();
	}

	public TextView errorText(Context context, String error, int line) {
		return new Parsing().errorText(context, error, line);
	}

	//文本: 命令的一部分
	public void CreateText(Context context, ArrayList<View> views, String text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(14);
		textView.setTextColor(Color.BLACK);
		setLayoutParams(context, textView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, null);
		views.add(textView);
	}

	//数组中的一项: 对象、指令文件中的名称或者文本
	public void CreateLayoutList(Context context, Window window, final ArrayList<View> views, String indexpath, String item, Data data, boolean v) throws JSONException {
		// Text starting with "{" is taken as an inline layout object and parsed, so malformed JSON
		// there throws JSONException to the caller.
		if (item.startsWith("{")) {
			CreateLayout(context, window, views, item, data, v);
			return;
		}
		Object value = null;
		// item is treated as a key only when indexpath is itself a JSON object; a null or
		// non-object indexpath always makes item plain text.
		if (indexpath != null && indexpath.trim().startsWith("{")) {
			value = new JSONObject(indexpath).opt(item);
		}
		// e.g. item "说明" with no such key in indexpath becomes a text view reading "说明".
		if (value == null) {
			CreateText(context, views, item);
			return;
		}
		try {
			// The named value, as JSON text, is built by Parsing with the same pager and data; the
			// views it produces, or an error text, land in views at this item's place.
			new Parsing(indexpath).getitemLayout(window, context, value.toString(), pager, data, new Layout() {

					@Override
					public void data(ArrayList<View> list) {
						views.addAll(list);
					}

					@Override
					public void LayoutException(int code, String msg, int id) {
						views.add(errorText(context, msg, 3));
					}
				});
		} catch (IOException e) {
			views.add(errorText(context, e.getMessage(), 3));
		}
	}

	//按"类型"创建一个元素
	public void CreateLayout(final Context context, final Window window, ArrayList<View> views, String json, Data data, boolean v) throws JSONException {
		// Malformed json throws JSONException to the caller; an unknown or missing "类型" adds no
		// view at all.
		JSONObject object = new JSONObject(json);
		String type = optString(context, object, "类型", "");
		if (type.equals("文本") || type.equals("注释")) {
			CreateText(context, views, optString(context, object, "内容", ""));
			if (type.equals("注释")) {
				//注释只显示, 不是命令的一部分
				TextView note = (TextView) views.get(views.size() - 1);
				note.setTag("注释");
				note.setTextSize(12);
				note.setTextColor(Color.parseColor("#9E9E9E"));
			}
		} else if (type.equals("输入框")) {
			final EditText editText = new EditText(context);
			// Buttons carrying the same number write to this field; ButtonTest shows they reach
			// only the field in their own row.
			editText.setId(optInt(context, object, "id", 0));
			editText.setText(optString(context, object, "内容", ""));
			editText.setHint(optString(context, object, "提示", ""));
			editText.setTextSize(14);
			editText.setBackgroundColor(Color.TRANSPARENT);
			if (optBoolean(context, object, "必填", false)) {
				// The tag is set only when "必填" is true; otherwise it stays unset.
				editText.setTag("必填");
			}
			editText.setEnabled(optBoolean(context, object, "可编辑", true));
			//长按在大窗口中编辑
			editText.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View p1) {
						new EditWindow(window, context, editText);
						return true;
					}
				});
			setLayoutParams(context, editText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1, null);
			views.add(editText);
		} else if (type.equals("分割线")) {
			View line = new View(context);
			line.setTag("分割线");
			line.setBackgroundColor(Color.parseColor("#BDBDBD"));
			// A 2 px line with 10 px above and below.
			setLayoutParams(context, line, LinearLayout.LayoutParams.MATCH_PARENT, 2, 0, new int[]{0, 10, 0, 10});
			views.add(line);
		} else if (type.equals("图片")) {
			final String title = optString(context, object, "标题", "");
			final Drawable drawable;
			try {
				// The picture comes from the entry "路径" inside the package zip at data.FilePath;
				// if reading fails only an error text is added, with no image and no click
				// handler.
				drawable = new Zip().getDrawable(data.FilePath, optString(context, object, "路径", ""));
			} catch (IOException e) {
				views.add(errorText(context, e.getMessage(), 3));
				return;
			}
			LinearLayout layout = new LinearLayout(context);
			layout.setTag("图片");
			setLayoutParams(context, layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, null);
			ImageView image = new ImageView(context);
			image.setImageDrawable(drawable);
			image.setAdjustViewBounds(true);
			layout.addView(image);
			//点击在预览窗口中查看
			image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View p1) {
						// A new ImageView for each tap, sharing the one drawable loaded above.
						ImageView preview = new ImageView(context);
						preview.setImageDrawable(drawable);
						new Preview(window, context, title, preview);
					}
				});
			views.add(layout);
		} else if (type.equals("树状列表")) {
			// The tree list receives the raw json text and appends its own views to views.
			new CreateViewPager(window, context, json, views, pager, data, v);
		} else if (type.equals("按钮")) {
			CreateButton(context, window, views, object, data);
		}
		//"返回"不创建视图, FilePager 据此回到列表
	}

	private void CreateButton(Context context, Window window, ArrayList<View> views, JSONObject object, Data data) {
		TextView textView = new TextView(context);
		textView.setTag("按钮");
		textView.setText(optString(context, object, "标题", ""));
		textView.setTextSize(14);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextColor(Color.parseColor("#26A69A"));
		textView.setPadding(20, 10, 20, 10);
		setLayoutParams(context, textView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, null);
		//列表按钮的 id 是数组, 其余按钮是一个数字
		JSONArray ids = object.optJSONArray("id");
		// An array "id" is kept for list buttons and id becomes 0; e.g. "id":[1,2] gives ids [1,2]
		// and id 0, while "id":3 gives ids null and id 3.
		int id = ids == null ? optInt(context, object, "id", 0) : 0;
		String way = optString(context, object, "方式", "");
		ButtonType button = new ButtonType(textView, context, window, views, pager, id, way, optString(context, object, "连接符", ""),
			optString(context, object, "前缀", ""), optString(context, object, "后缀", ""), data);
		String function = optString(context, object, "功能", "");
		// Any other or missing "功能" falls through to the plain button, built from "提示", "内容" and
		// "标题".
		if (function.equals("列表")) {
			// A single numeric id is wrapped as a one-item array, so "id":3 becomes [3].
			button.DataList(optString(context, object, "数据", ""), ids == null ? new JSONArray().put(id) : ids, optBoolean(context, object, "多选", false));
		} else if (function.equals("键值")) {
			// Gets the whole command file text given to the constructor, not this object.
			button.Ca(content, optString(context, object, "键", ""), optString(context, object, "分隔符", ""), optString(context, object, "值前缀", ""), optString(context, object, "值后缀", ""));
		} else if (function.equals("文件")) {
			button.CaList(optString(context, object, "路径", ""));
		} else if (function.equals("网页")) {
			button.web(optString(context, object, "网址", ""));
		} else if (function.equals("文件操作")) {
			button.file(way, optString(context, object, "路径", ""), optString(context, object, "内容", ""));
		} else {
			button.button(optString(context, object, "提示", ""), optString(context, object, "内容", ""), optString(context, object, "标题", ""));
		}
		// The button view is appended only after its behaviour is attached, so it keeps its place
		// after the views before it.
		views.add(textView);
	}
}
