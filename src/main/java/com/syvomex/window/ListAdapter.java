/*
 * Binds a list of ListData rows to rounded, coloured cards that show an optional icon, a star, a
 * title, the joined values, a comment and a tag strip. Tapping a row copies its values into the
 * EditTexts whose ids appear in ids, either replacing or appending according to type, then reports
 * type 2 to the Pager. Long-pressing a row toggles a favourite flag stored in the "user"
 * SharedPreferences under a key built from the title and the joined values.
 */
package com.syvomex.window;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvomex.Interface.Pager;
import com.syvomex.R;
import com.syvomex.createview.CreateView;

import java.util.ArrayList;

	public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

		Context context;
		ArrayList<ListData> dataList;
		ArrayList<EditText> edits;
		ArrayList<Integer> ids;
		String type;
		String front;
		String after;
		String addrule;
		EditText searchstrEt;
		Pager pager;
		ListPager listpager;
	
		/**
		 * Each holder sets up its tag RecyclerView layout manager and spacing once when created,
		 * so binding only swaps in a new TagAdapter.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {

			LinearLayout linear;

			TextView title;
			TextView value;
			TextView comment;
            ImageView img;
			ImageView star;
			TagRecyclerView recyclerView;	

			public ViewHolder(View view) {
				super(view);
				linear = view.findViewById(R.id.layoutlistLinearLayout1);
				title = view.findViewById(R.id.layoutlistTextView1);
				value = view.findViewById(R.id.layoutlistTextView2);
				comment = view.findViewById(R.id.layoutlistTextView3);
				img = view.findViewById(R.id.layoutlistImageView1);
				star = view.findViewById(R.id.layoutlistImageView2);
				recyclerView = view.findViewById(R.id.layoutlistTagRecyclerView1);
				TagLayoutManager manager = new TagLayoutManager();
				manager.setAutoMeasureEnabled(true);
				recyclerView.setLayoutManager(manager);
				recyclerView.addItemDecoration(new TagItemDecoration(0, 0, 10, 5));
			}
		}

		/**
		 * The lists are kept by reference; ids and edits are read again on every tap.
		 */
		public ListAdapter(Context context, ArrayList<ListData> dataList, ArrayList<Integer> ids, ArrayList<EditText> edits, String type, String front, String after, String addrule, ListPager listpager, EditText searchstrEt, Pager pager) {
			this.context = context;
			this.dataList = dataList;
			this.ids = ids;
			this.edits = edits;
			this.type = type;
			this.front = front;
			this.after = after;
			this.addrule = addrule;
			this.listpager = listpager;
			this.pager = pager;
			this.searchstrEt = searchstrEt;
		}


		@Override
		public ListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.layout_list, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ListAdapter.ViewHolder holder, int position) {
	        ListData item = dataList.get(position);
			SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
            if(item.icon != null){
                holder.img.setImageDrawable(item.icon);
                holder.img.setVisibility(View.VISIBLE);
            }else{
                holder.img.setImageDrawable(null);
                holder.img.setVisibility(View.GONE);
            }
			// Only the exact value "收藏" shows the star, and any other value is normalised to "",
			// so a null isStar throws here.
			if(item.isStar.equals("收藏")){
				item.isStar = "收藏";
				holder.star.setImageResource(R.drawable.ic_star);
				holder.linear.setTag("收藏");
			}else{
				item.isStar = "";
				holder.linear.setTag("");
				holder.star.setImageResource(0);
			}
			holder.value.setText(getString(item.value));
			// Empty title or comment rows are hidden, but the text is still set through
			// Html.fromHtml so any markup in them is rendered.
			if(item.title.equals("")){
				holder.title.setVisibility(View.GONE);
			}else{
				holder.title.setVisibility(View.VISIBLE);
			}
			if(item.ps.equals("")){
				holder.comment.setVisibility(View.GONE);
			}else{
				holder.comment.setVisibility(View.VISIBLE);
			}
			holder.title.setText(Html.fromHtml(item.title));
			holder.comment.setText(Html.fromHtml(item.ps));
			String color = new CreateView().ColorCode(item.color,"#ffffff");

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // Color.parseColor throws IllegalArgumentException if ColorCode returns a string it
            // cannot parse.
            gradientDrawable.setColor(Color.parseColor(color));
            float cornerRadius = convertDpToPixel(10,context); // 10dp加圆角
            gradientDrawable.setCornerRadius(cornerRadius);
            holder.linear.setBackground(gradientDrawable);
			holder.linear.setElevation(10);
            holder.linear.setTranslationZ(1);
			// A white card would otherwise get a white shadow, so black is used for the shadow
			// colour only; the background stays white.
			if(color.equals("#ffffff")){
				color = "#000000";
			}
            holder.linear.setOutlineSpotShadowColor(Color.parseColor(color));

			int m = (int) context.getResources().getDimension(R.dimen.l);
			int tb = (int) context.getResources().getDimension(R.dimen.t);
			// The margin is tb on all four sides.
			new CreateView().setLayoutParams(context, holder.linear, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, new int[]{tb, tb, tb, tb});
			// m is used as the horizontal padding, while tb is used for the vertical padding and
			// for all four margins.
			holder.linear.setPadding(m, tb, m, tb);

			TagAdapter adapter = new TagAdapter(context, item.tag, "#aaaaaa", false);
			holder.recyclerView.setAdapter(adapter);

			// The listeners capture the position at bind time and are replaced on every bind.
			holder.itemView.setOnClickListener(new ItemClickListener(position));
            holder.itemView.setOnLongClickListener(new ItemLongClickListener(position, sp, holder));
		}
		
		class ItemClickListener implements View.OnClickListener {
			
			final private int position;
			
			ItemClickListener(int position) {
				this.position = position;
			}
			
			public void onClick(View view) {
				ListData listData = dataList.get(position);
                // Values are paired with ids by index, and ids beyond the number of values are
                // skipped. Example: ids [5, 7], values ["a"], front "<", after ">" and type "设置"
                // set field 5 to "<a>" and leave field 7 untouched; with "添加", a field already
                // holding "x" and addrule "," becomes "x,<a>".
                for (int i = 0; i < ids.size(); i++) {
                    if (i + 1 <= listData.value.size()) {
                        for (int j = 0; j < edits.size(); j++) {
                            EditText et = edits.get(j);
                            if (et.getId() == ids.get(i)) {
                                if (type.equals("设置")) {
                                    et.setText(front + listData.value.get(i) + after);
                                }
                                if (type.equals("添加")) {
                                    if (et.getText().toString().equals("")) {
                                        et.append(front + listData.value.get(i) + after);
                                    } else {
                                        et.append(addrule + front + listData.value.get(i) + after);
                                    }
                                }
                            }
                        }
                    }
                }

                // Type 2 is sent after every tap, even when no field matched.
                pager.ca(2, null, null, listpager);
			}
		}

		private int convertDpToPixel(float dp, Context context) {
			// Example: 10 dp at density 2.75 is 27.5, which rounds to 28 px.
			return Math.round(dp * context.getResources().getDisplayMetrics().density);
		}


		@Override
		public int getItemCount() {
			return dataList.size();
		}
	
		class ItemLongClickListener implements View.OnLongClickListener {
			
			final private int position;
            final private SharedPreferences sp;
			final private ViewHolder holder;
			
			ItemLongClickListener(int position, SharedPreferences sp, ViewHolder holder) {
				this.position = position;
			    this.sp = sp;
			    this.holder = holder;
			}
			
			public boolean onLongClick(View view) {
				final ListData item = dataList.get(position);
				// The toggle reads the stored flag rather than item.isStar; rows with the same
				// title and values share one key, and commit writes it synchronously.
				final boolean isStar = sp.getBoolean("列表收藏"+item.title+getString(item.value), false);
				if(isStar){
					item.isStar = "";
					sp.edit().putBoolean("列表收藏"+item.title+getString(item.value), false).commit();
					holder.star.setImageResource(0);
				}else{
					item.isStar = "收藏";
					sp.edit().putBoolean("列表收藏"+item.title+getString(item.value), true).commit();
					holder.star.setImageResource(R.drawable.ic_star);
				}
				
				return true;
			}
		}

		/**
		 * Joins the items as bracketed entries, each followed by a space: ["a", "b"] gives "[a]
		 * [b] ", and an empty list gives "".
		 */
		public String getString(ArrayList<String> list){
			String s = "";
			for(String item : list){
				s = s+"["+item+"] ";
			}
			return s;
		}
	}
