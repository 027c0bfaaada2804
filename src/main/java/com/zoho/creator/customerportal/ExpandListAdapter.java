/*
 * Backs the drawer's expandable list, with one row per ExpandableListGroup and one child row per
 * item string. spliter is the index of a separator group, drawn with only textView1 and a focused
 * background. Groups 0, 1 and 2 (unless 2 is the separator) get the personal, shared and work
 * icons, and spliter+1 and spliter+2 get the recent and frequent icons. The group and child
 * matching MobileUtil's current positions for the activity get a colored strip: red for 0, green
 * for 1, blue for 2, orange for the two after the separator. Group 1 swaps its title and arrow as
 * it expands and collapses. getGroup and getChild return null and every id is 0, so the list
 * relies on positions alone.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ExpandListAdapter extends BaseExpandableListAdapter {
	/**
	 * childItem holds every group's items flattened in group order and is built once in the
	 * constructor. Row rendering reads expListGroup directly instead.
	 */
	public ArrayList<String> groupItem, childItem = new ArrayList<String>();
	public LayoutInflater minflater;
	public ActionBarActivity activity;
	public ExpandableListView listview ;
	public ArrayList<ExpandableListGroup> expListGroup = new ArrayList<ExpandableListGroup>() ;
	Animation animation;
	/**
	 * Index of the separator group. If it equals 2, group 2 is drawn as the separator rather than
	 * as the work group.
	 */
	private int spliter;
	ExpandableListGroup tempChild;
	
	

	public ExpandListAdapter(ActionBarActivity activity,ArrayList<ExpandableListGroup> expListGroup,ExpandableListView listview,int spliter) {
		this.listview = listview ; 
		this.activity = activity;
		this.expListGroup = expListGroup;
		this.spliter = spliter;
		// For example, groups holding 2 and 3 items leave childItem with 5 entries.
		for(int i = 0 ; i < expListGroup.size();i++){
			for(int j = 0 ; j < expListGroup.get(i).getItems().size();j++){
				childItem.add(expListGroup.get(i).getItems().get(j));
			}
			
		}
		
	}

	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
	
		expListGroup.get(groupPosition);
		
	
		// Recycled child rows are reused; the text and strip visibility are set again on every
		// call.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.childrow, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.textView1);
		View view = convertView.findViewById(R.id.view);
		// The strip shows only on the child whose child and group positions both match the
		// activity's. Its color is set here for groups 1 and 2 (when 2 is not the separator); any
		// other group keeps whatever background the strip already has.
		if(MobileUtil.getChildPositionFromActivity(activity) == childPosition && MobileUtil.getGroupPositionFromActivity(activity) == groupPosition){
			if(groupPosition == 1)
				view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1d884a")));
			else if (groupPosition == 2 && groupPosition != spliter)
				view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2980b9")));
			view.setVisibility(View.VISIBLE);
		}
		else
			view.setVisibility(View.INVISIBLE);
		
		text.setText(expListGroup.get(groupPosition).getItems().get(childPosition));
		
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return expListGroup.get(groupPosition).getItems().size();
	}

	public Object getGroup(int groupPosition) {
		return null;
	}

	public int getGroupCount() {
		return expListGroup.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh holder is only filled on first inflation; recycled rows swap it for the one
		// stored in their tag.
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.grouprow, null);
			holder.relative  = (RelativeLayout)convertView.findViewById(R.id.group_row);
			holder.view = convertView.findViewById(R.id.view);
			holder.textView  = (TextView)convertView.findViewById(R.id.text1);
			holder.textView1  = (TextView)convertView.findViewById(R.id.text2);
			holder.image  =(ImageView)convertView.findViewById(R.id.imageview);
			holder.imageArrow  =(ImageView)convertView.findViewById(R.id.image_view_down_arrow);
			convertView.setTag(holder);
			
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The separator row shows only textView1, whose text this adapter never sets, so it comes
		// from the layout.
		if(groupPosition == spliter){
			holder.view.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			holder.textView.setVisibility(View.GONE);
			holder.textView1.setVisibility(View.VISIBLE);
			holder.imageArrow.setVisibility(View.GONE);
			holder.relative.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.listview_selector_focused));
			
		}else{
			holder.view.setVisibility(View.VISIBLE);
			
			holder.image.setVisibility(View.VISIBLE);
			
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView1.setVisibility(View.GONE);
			holder.imageArrow.setVisibility(View.VISIBLE);
			holder.relative.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
		}
				
		// By default the arrow of a normal group is INVISIBLE, so it still takes up space. Groups
		// 1 and 2 show it again below when they have items.
		if(groupPosition != spliter)
			holder.imageArrow.setVisibility(View.INVISIBLE);
		else
			holder.imageArrow.setVisibility(View.GONE);
		// The group strip is colored only while this is the activity's current group and it is
		// collapsed. Once expanded, the matching child row carries the highlight instead.
		if(MobileUtil.getGroupPositionFromActivity(activity) == groupPosition && !listview.isGroupExpanded(groupPosition)){
			if(groupPosition == 0){
				holder.view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#c0392b")));
				
			}
			else if(groupPosition == 1)
				holder.view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1d884a")));
			else if (groupPosition == 2 && groupPosition != spliter)
				holder.view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2980b9")));
			else if(groupPosition == spliter+1)
				holder.view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fcb040")));
			else if(groupPosition == spliter+2)
				holder.view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fcb040")));
			if(groupPosition != spliter)
				holder.view.setVisibility(View.VISIBLE);
		}else{
		    if(groupPosition != spliter)
		    	holder.view.setVisibility(View.INVISIBLE);	
		}	
		// Separator rows keep their earlier text, and group 1 overwrites this name below.
		if(groupPosition != spliter)
			holder.textView.setText(expListGroup.get(groupPosition).getName());
			
		if(groupPosition == 0){
			holder.image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_personal));
		}
		// For group 1, the name is replaced by the "apps shared with" string when expanded or the
		// "shared apps" string when collapsed, and the arrow points up or down to match.
		if(groupPosition == 1){
			if(expListGroup.get(groupPosition).getItems().size() != 0)
				holder.imageArrow.setVisibility(View.VISIBLE);
			if(listview.isGroupExpanded(groupPosition))
			{
				holder.imageArrow.setImageResource(R.drawable.ic_up_arrow);
				holder.textView.setText(activity.getResources().getString(R.string.apps_shared_with));
			}	
			else
			{
				holder.imageArrow.setImageResource(R.drawable.ic_arrow);
				holder.textView.setText(activity.getResources().getString(R.string.shared_apps));
			}
			holder.image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_shared));
		}
		// Group 2 is styled as the work group only when it is not the separator.
		if( groupPosition == 2 && groupPosition != spliter){
			if(expListGroup.get(groupPosition).getItems().size() != 0)
				holder.imageArrow.setVisibility(View.VISIBLE);
			if(listview.isGroupExpanded(groupPosition))
				holder.imageArrow.setImageResource(R.drawable.ic_up_arrow);	
			else
				holder.imageArrow.setImageResource(R.drawable.ic_arrow);
			holder.image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_work));
			holder.relative.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
		}	
		
		// The two groups right after the separator get the recent and frequent icons and a white
		// background.
		if(groupPosition ==spliter+1){
			holder.image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_recently));
			holder.relative.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
		}
			
		if(groupPosition ==spliter+2){
			holder.image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_frequently));
			holder.relative.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
		}
			
		
		return convertView;
	}

	/**
	 * Returns false because every id returned above is 0.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Caches the row's child views. It is stored as the tag on first inflation so recycled group
	 * rows skip the lookups.
	 */
	static class ViewHolder{
		RelativeLayout relative ;
		View view;
		TextView textView,textView1;
		ImageView image ,imageArrow;
	}
}
