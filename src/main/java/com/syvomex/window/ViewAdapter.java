/*
 * Shows a list of ready-made views in a RecyclerView, one per row, and reads form values back out
 * of them. Each row's view is moved into the horizontal LinearLayout of an inflated row layout.
 * setBackGround then picks a drawable for that row container from the view's type and its String
 * tag. getCa, getLineayCa and getRecyclerViewCA walk view trees depth first and join their texts
 * into one string. They return null as soon as an EditText tagged "必填" is empty. A long press on a
 * row shows that row's string in a ToastWindow.
 */
package com.syvomex.window;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvomex.R;
import com.syvomex.createview.CreateView;

import java.util.ArrayList;

public class ViewAdapter extends RecyclerView.Adapter<ViewAdapter.ViewHolder>{
	boolean b;
	public ArrayList<View>ViewList;
	Context context;
	int textbg= R.drawable.dotted_line;//文本内容背景
	int bg=R.drawable.solid_line;//标题或者label背景
	int errorbg=R.drawable.dotted_line_red;//必填为空时的背景
	int nopading=R.drawable.dotted_line2;//树状列表背景
	/**
	 * Replaces the four default drawables; the other constructor keeps the defaults. The fields
	 * must be set before any holder exists, because ViewHolder reads textbg.
	 */
	public ViewAdapter(Context context, ArrayList<View> list,int textbg, int bg, int errorbg, int nopading) {
		this.context=context;
		ViewList=list;
		this.textbg=textbg;
		this.bg=bg;
		this.errorbg=errorbg;
		this.nopading=nopading;
	}
	public ViewAdapter(Context context, ArrayList<View> list) {
		this.context=context;
		ViewList=list;
	}
	@Override
	public  ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item, parent, false);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		View view = ViewList.get(position);
		// A reused holder drops its old row, and a row still held by another holder leaves it.
		holder.linearLayout.removeAllViews();
		// The parent is only removed when it is another row's container, found by its id.
		if(view.getParent() instanceof View && ((View)view.getParent()).getId()==R.id.viewitemLinearLayout1){
			((ViewGroup)view.getParent()).removeView(view);
		}
		// A parent that is not a row container still holds the view, so the row stays empty and
		// only a toast is shown.
		if(view.getParent()!=null){ 
			new ToastWindow(context, "异常数据 ", 1000).start();
		}else{
			holder.linearLayout.addView(view);
			setBackGround(view,holder.linearLayout);
			// The listener stores the position from this bind, so rows must be rebound after the
			// list changes.
			holder.linearLayout.setOnLongClickListener(new LongClickListener(position)); 
		} 
	}
	@Override
	public void onViewDetachedFromWindow(ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
	}
	@Override
	public int getItemCount() {
		return ViewList.size();
	}
	class LongClickListener implements View.OnLongClickListener{
		private final int position;
		public LongClickListener(int position){
			this.position=position; 
		}
		@Override
		public boolean onLongClick(View v) {
			View view = ViewList.get(position);
			String ca=getCa(view);
			// Null means a required field is empty. It is replaced before equals is called, so the
			// empty check cannot throw.
			if(ca==null){
				ca="此行CA参数不全";
			}
			if(ca.equals("")){
				ca="暂无内容";
			}
			new ToastWindow(context, ca, 3000).start();
			return true;
		}
	}
	public class ViewHolder extends RecyclerView.ViewHolder {
		LinearLayout linearLayout;
		public ViewHolder(View view) {
			super(view);
			linearLayout = view.findViewById(R.id.viewitemLinearLayout1);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			linearLayout.setBackgroundResource(textbg);
			// The dimension resources are read in left, top, right, bottom order.
			int[] padding = new int[] { (int)context.getResources().getDimension(R.dimen.l),(int)context.getResources().getDimension(R.dimen.t),
					(int)context.getResources().getDimension(R.dimen.r),(int)context.getResources().getDimension(R.dimen.b)};
			CreateView cv = new CreateView();
			cv.setLayoutParams(context,linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, padding);
		}
	}
	/**
	 * notifyDataSetChanged rebinds every row, which refreshes the stored long-click positions. An
	 * index outside the list throws IndexOutOfBoundsException from ArrayList.
	 */
	public void deleteItem( int position) {
		ViewList.remove(position); 
		notifyDataSetChanged(); 
	} 
	/**
	 * 获取约定子参数CA
	 */
	public String getCa(View view) { 
		// View types other than LinearLayout, EditText and TextView give an empty string.
		String ca="";
		if(view instanceof LinearLayout){
			ca=getLineayCa((LinearLayout)view,"");
		}else if(view instanceof EditText){
			EditText editText=(EditText)view;
			String flag=(String)editText.getTag();
			if(flag!=null){
				if(flag.equals("必填")&&editText.getText().toString().equals("")){
					ca=null;
				}else{
					ca=editText.getText().toString();
				}
			}else{
				ca=editText.getText().toString();
			}
		}else if(view instanceof TextView){
			ca=getText((TextView)view);
		} 
		return ca;
	}
	/**
	 * 获取LineayCa
	 */
	private String getLineayCa(ViewGroup viewGroup,String ca) { 
		int count=viewGroup.getChildCount();
		for(int i=0;i<count;i++){
			View view=viewGroup.getChildAt(i);
			if(view instanceof LinearLayout){
				String lineayCa=getLineayCa((LinearLayout)view,"");
				if(lineayCa==null){
					return null;
				}
				ca=ca+lineayCa;
			}else if(view instanceof EditText){
				EditText editText=(EditText)view;
				String flag=(String)editText.getTag();
				if(flag!=null){
					if(flag.equals("必填")&&editText.getText().toString().equals("")){
						return null;
					}else{
						ca=ca+editText.getText().toString();
					}
				}else{
					ca=ca+editText.getText().toString();
				}
			}else if(view instanceof TextView){
				ca=ca+getText((TextView)view);
			}else if(view instanceof RecyclerView){
				String recyclerViewCA=getRecyclerViewCA((RecyclerView)view,"");
				if(recyclerViewCA==null){
					return null;
				}	
				ca=ca+recyclerViewCA;
			}
		}
		return ca;
	}  
	/**
	 * 获取TextView的文本，报错、注释、按钮返回空
	 */
	private String getText(TextView view) {
		// Text views tagged "报错", "注释" or "按钮" add nothing to the result.
		String ca="";
		String flag=(String)view.getTag();
		if(flag!=null&&flag.equals("报错")){
			ca="";
		}else if(flag!=null&&flag.equals("注释")){
			ca="";
		}else if(flag!=null&&flag.equals("按钮")){
			ca="";
		}else{
			ca=view.getText().toString();
		}
		return ca;
	}
	/**
	 * 获取表格参数CA
	 */
	public String getRecyclerViewCA(RecyclerView recyclerView,String ca) { 
		// The table's adapter is cast to ViewAdapter, so nested tables must use this adapter. This
		// first pass restyles each laid-out row with the nested adapter's own backgrounds; the
		// others are styled when bound.
		ViewAdapter viewAdapter=(ViewAdapter) recyclerView.getAdapter();
		int count=viewAdapter.getItemCount();
		for(int i=0;i<count;i++){  
			// findViewByPosition returns null for rows that are not laid out, and those rows are
			// skipped.
			View item=recyclerView.getLayoutManager().findViewByPosition(i);
			if(item==null){
				continue;
			}
			LinearLayout view=item.findViewById(R.id.viewitemLinearLayout1);
			viewAdapter.setBackGround(viewAdapter.ViewList.get(i),view);
		}
		String childBeg="";
		String childEnd="";
		String childUn="";
		SparseArray<?> childArray=new SparseArray<>();
		Object object=recyclerView.getTag();
		// 标签中 0: 分隔符, 1: 前缀, 2: 后缀
		if(object!=null&&object instanceof SparseArray){
			childArray=(SparseArray<?>) object;  
			// Each entry is read only when the tag is a SparseArray; otherwise all three parts
			// stay empty strings.
			childUn=childArray.get(0).toString();
			childBeg=childArray.get(1).toString();
			childEnd=childArray.get(2).toString();
		}
		if(childUn==null){
			childUn="";
		}
		if(childBeg==null){
			childBeg="";
		} 
		if(childEnd==null){
			childEnd="";
		} 
		// Each row is read from the adapter's own views, laid out or not. Empty parts add no
		// separator.
		count=viewAdapter.getItemCount();
		for(int i=0;i<count;i++){ 
			View view = viewAdapter.ViewList.get(i);
			if(view instanceof LinearLayout){
				String lineayCa=getLineayCa((LinearLayout)view,"");
				if(lineayCa==null){
					return null;
				}
				if(!lineayCa.equals("")){
					ca=ca+lineayCa+childUn;
				}
			}else if(view instanceof EditText){
				EditText editText=(EditText)view;
				String flag=(String)editText.getTag();
				if(flag!=null){
					if(flag.equals("必填")&&editText.getText().toString().equals("")){
						return null;
					}else{
						if(!editText.getText().toString().equals("")){
							ca=ca+editText.getText().toString()+childUn;
						}	
					}
				}else{
					if(!editText.getText().toString().equals("")){
						ca=ca+editText.getText().toString()+childUn;
					}	
				}
			}else if(view instanceof TextView){
				TextView textView=(TextView)view;
				if(!getText(textView).equals("")){
					ca=ca+getText(textView)+childUn;
				}	
			}else if(view instanceof RecyclerView){
				String recyclerViewCA=getRecyclerViewCA((RecyclerView)view,"");
				if(recyclerViewCA==null){
					return null;
				}
				if(!recyclerViewCA.equals("")){
					ca=ca+recyclerViewCA+childUn;
				}
			}
		}
		// Example: separator ",", prefix "[", suffix "]" and rows "a", "" and "b". The loop builds
		// "a,b,", this step trims it to "a,b", and the next step gives "[a,b]". With an empty
		// separator, endsWith is true but nothing is removed.
		if(ca!=null&&ca.endsWith(childUn)){
			ca= ca.substring(0, ca.length()-childUn.length());
		}
		// An empty result gets no prefix or suffix.
		if(ca!=null&&!ca.equals("")){
			ca=childBeg+ca+childEnd;
		}
		return ca;
	} 
	/**
	 * view is the row's content and view2 is the row container that receives the drawable.
	 * Resource 0 clears the background.
	 */
	public void setBackGround(View view, View view2) {
		if(view instanceof LinearLayout){
			LinearLayout linayout=(LinearLayout)view;
			String flag=(String)linayout.getTag();
			if(flag!=null&&flag.equals("树状列表")){
				view2.setBackgroundResource(nopading);
			}else if(flag!=null&&flag.equals("图片")){
				view2.setBackgroundResource(0);
			}else if(flag!=null&&flag.equals("分割线")){
				view2.setBackgroundResource(0);
			}else{ 
				// The row first gets the normal dotted background. setLinearBackGround may then
				// replace it with errorbg.
				view2.setBackgroundResource(textbg); 
				setLinearBackGround((LinearLayout)view2,(LinearLayout)view2);
			}
		}else if(view instanceof EditText){
			EditText editText=(EditText)view;
			// A disabled EditText always gets bg, even when it is required and empty.
			if(editText.isEnabled()){
				String flag=(String)editText.getTag();
				if(flag!=null&&flag.equals("必填")&&editText.getText().toString().equals("")){
					view2.setBackgroundResource(errorbg);
				}else{ 
					view2.setBackgroundResource(textbg);
				}
			}else{
				view2.setBackgroundResource(bg);
			}
		}else if(view instanceof TextView){
			TextView textView=(TextView)view;
			String flag=(String)textView.getTag();
			if(flag!=null&&flag.equals("报错")){
				view2.setBackgroundResource(0);
			}else if(flag!=null&&flag.equals("注释")){
				view2.setBackgroundResource(0);
			}else if(flag!=null&&flag.equals("按钮")){
				view2.setBackgroundResource(textbg);
			}else{
				view2.setBackgroundResource(bg);
			}
		}else{
			// For any other view type, only the "分割线" tag changes the background. Without it, the
			// container keeps whatever background it already had.
			String flag=(String)view.getTag();
			if(flag!=null&&flag.equals("分割线")){
				view2.setBackgroundResource(0);
			}
		} 
	}
	//判断子View中是否包含必填且为空的EditText,有则给整行设置错误背景
	private void setLinearBackGround(LinearLayout view,LinearLayout linearLayout) {
		// The second argument stays the row container through every recursion level. The method
		// only ever sets errorbg and never resets it, so the caller sets textbg first. It does not
		// look inside RecyclerView children.
		int count=view.getChildCount();
		for(int i=0;i<count;i++){
			View childView = view.getChildAt(i);
			if(childView instanceof LinearLayout){
				setLinearBackGround((LinearLayout)childView,linearLayout);
			}else if(childView instanceof EditText){
				EditText editText=(EditText)childView;
				String flag=(String)editText.getTag();
				if(flag!=null&&flag.equals("必填")&&editText.getText().toString().equals("")){
					linearLayout.setBackgroundResource(errorbg);
				}	
			}
		}
	}  
}
