/*
 * Builds one block of a family list for a group of members who share a category. The block has an
 * icon and a label chosen by the category, and below them a list that sizes itself to all its rows
 * instead of scrolling. The first member's category decides the icon, the label and the row
 * permission icons for the whole group. FamilyAdapter fills each row from a FamilyMember, and a
 * long press on a row hands that member to FamilyActivity.onLongClick.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.FamilyActivity;
import com.selravan.kids.bean.FamilyMember;

import common.utils.DensityUtil;

import java.util.ArrayList;

public class FamilyListItem extends RelativeLayout implements AdapterView.OnItemLongClickListener{
	/**
	 * The id given to the category icon, so the label can be placed to its right and the list
	 * below it.
	 */
	private int		category_iv_id	= R.id.big_icon_iv;
	private int		category;
	private FamilyActivity	context;
	private ArrayList<FamilyMember>	members;
	private boolean chatEnable;
	
	public FamilyListItem(FamilyActivity context, ArrayList<FamilyMember> members, boolean chatEnable){
		super(context);
		// With a null or empty list the view is left empty: no context, members, category or
		// children are set.
		if(members != null && members.size() > 0){
			this.context = context;
			this.members = members;
			category = members.get(0).category;
			this.chatEnable = chatEnable;
			init();
		}
	}
	
	private void init(){
		// The sides get 16dp of padding and the bottom 5dp, converted to pixels for the screen
		// density.
		int padding = DensityUtil.dip2px(context, 16);
		int marginBottom = DensityUtil.dip2px(context, 5);
		this.setPadding(padding, 0, padding, marginBottom);
		
		initCategoryIv();
		initCategoryTv();
		initListView();
	}
	
	private void initCategoryIv(){
		ImageView category_iv = new ImageView(context);
		category_iv.setId(category_iv_id);
		category_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Categories 1 to 4 map to the admin, backup admin, others and friend icons; any other
		// value leaves the icon without an image.
		switch(category){
			case 1:
				category_iv.setImageResource(R.drawable.family_category_admin);
				break;
			case 2:
				category_iv.setImageResource(R.drawable.family_category_backup_admin);
				break;
			case 3:
				category_iv.setImageResource(R.drawable.family_category_others);
				break;
			case 4:
				category_iv.setImageResource(R.drawable.family_category_friend);
				break;
		}
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = DensityUtil.dip2px(context, 5);
		layoutParams.bottomMargin = margin;
		layoutParams.rightMargin = margin;
		layoutParams.leftMargin = margin;
		addView(category_iv, layoutParams);
	}
	
	private void initCategoryTv(){
		TextView category_tv = new TextView(context);
		category_tv.setGravity(Gravity.CENTER_HORIZONTAL);
		category_tv.setTextSize(16);
		
		// Uses the same category mapping as the icon, with one text colour for all four; any other
		// value leaves the label empty.
		switch(category){
			case 1:
				category_tv.setTextColor(this.getResources().getColor(R.color.text1));
				category_tv.setText(R.string.admin);
				break;
			case 2:
				category_tv.setTextColor(this.getResources().getColor(R.color.text1));
				category_tv.setText(R.string.backup_admin);
				break;
			case 3:
				category_tv.setTextColor(this.getResources().getColor(R.color.text1));
				category_tv.setText(R.string.others);
				break;
			case 4:
				category_tv.setTextColor(this.getResources().getColor(R.color.text1));
				category_tv.setText(R.string.friend);
				break;
		}
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, category_iv_id);
		layoutParams.topMargin = DensityUtil.dip2px(context, 12);
		addView(category_tv, layoutParams);
	}
	
	private void initListView(){
		ListView listView = new ListView(context){
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
				// let the list take its full height inside a scrolling parent
				int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
				// MeasureSpec keeps its mode in the top two bits, so the size is shifted right by
				// 2 to fit in the rest; AT_MOST with this size lets the list measure every row.
				super.onMeasure(widthMeasureSpec, expandSpec);
			}
		};
		listView.setDivider(null);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundResource(R.drawable.family_item_bg);
		// The adapter gets the same list object, so row positions match indexes in members.
		listView.setAdapter(new FamilyAdapter(members, category, chatEnable, context));
		listView.setOnItemLongClickListener(this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, category_iv_id);
		addView(listView, layoutParams);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
		context.onLongClick(members.get(position));
		return false;
	}
	
	public interface LongClickListener{
		public void onLongClick(FamilyMember member);
	}
	
	/**
	 * Fills rows from the member list; every row uses the group's category and chat flag rather
	 * than any field of its own member.
	 */
	static class FamilyAdapter extends BaseAdapter{
		private Context	context;
		private LayoutInflater	inflater;
		private ArrayList<FamilyMember>	members;
		private int				category;
		private boolean chatEnable;
		private int topMargin;
		private int topMargin2;
		
		public FamilyAdapter(ArrayList<FamilyMember> members, int category, boolean chatEnable, Context context){
			this.members = members;
			this.category = category;
			this.chatEnable = chatEnable;
			this.context = context;
			inflater = LayoutInflater.from(context);
			topMargin = DensityUtil.dip2px(context, 14);
			topMargin2 = DensityUtil.dip2px(context, 24);
		}
		
		@Override
		public int getCount(){
			return members.size();
		}
		
		@Override
		public Object getItem(int position){
			return members.get(position);
		}
		
		@Override
		public long getItemId(int position){
			// Every row reports id 0, so row ids cannot tell members apart.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated once and its views cached in a ViewHolder
			// set as its tag, and a reused row gets the holder back from that tag.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.family_list_item2, null);
				
				holder = new ViewHolder();
				holder.display_name_tv = (TextView) convertView.findViewById(R.id.display_name_tv);
				holder.phone_number_tv = (TextView) convertView.findViewById(R.id.phone_number_tv);
				holder.phone_name_tv = (TextView) convertView.findViewById(R.id.phone_name_tv);
				holder.permission_iv = (ImageView) convertView.findViewById(R.id.permission_iv);
				holder.divider = convertView.findViewById(R.id.divide_line);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			FamilyMember info = members.get(position);

			holder.phone_name_tv.setText(info.phonename);
			// Admin and backup admin share icons. chatEnable picks icon 1 over 4 for them and icon
			// 2 over 5 for others, while friends always get icon 3.
			switch (category) {
			case 1:			//管理员
				holder.permission_iv.setImageResource(chatEnable ? R.drawable.family_permission_1 : R.drawable.family_permission_4);
				break;
			case 2:			//副管理员
				holder.permission_iv.setImageResource(chatEnable ? R.drawable.family_permission_1 : R.drawable.family_permission_4);
				break;
			case 3:		//其他监护人
				holder.permission_iv.setImageResource(chatEnable ? R.drawable.family_permission_2 : R.drawable.family_permission_5);
				break;
			case 4:		//朋友
				holder.permission_iv.setImageResource(R.drawable.family_permission_3);
				break;
			}
			// A null or empty display name clears the name line; both branches show the number
			// after the family_number prefix.
			if (TextUtils.isEmpty(info.displayName)) {
				holder.display_name_tv.setText("");
				holder.phone_number_tv.setText(context.getString(R.string.family_number)+info.phonenumber);
			} else {
				holder.display_name_tv.setText(info.displayName);
				holder.phone_number_tv.setText(context.getString(R.string.family_number)+info.phonenumber);
			}
			// Only the first row hides its divider, so lines appear between rows but not above the
			// first. The divider is set on every bind because views are reused.
			if (position == 0) {
				holder.divider.setVisibility(View.GONE);
			}else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Caches one row's views, so getView does not look them up again for recycled rows.
	 */
	static class ViewHolder {
		TextView display_name_tv;
		TextView phone_name_tv;
		TextView phone_number_tv;
		ImageView permission_iv;
		View divider;
	}
}
