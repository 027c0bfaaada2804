package com.zoho.creator.customerportal;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCComponent;

import java.util.List;

/**
 * Sections as groups that expand to their components; getChild gives the ZCComponent.
 */
public class ExpandableCollapsibleListAdapter extends BaseExpandableListAdapter {

	private List<ExpandableListGroup> groups;
	private LayoutInflater vi;

	public ExpandableCollapsibleListAdapter(List<ExpandableListGroup> groups, Context context) {
		this.groups = groups;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getComponentItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getComponentItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.zc_expandable_group_item, null);
		}
		((TextView) v.findViewById(R.id.zcGroupName)).setText(Html.fromHtml(groups.get(groupPosition).getName()));
		((ImageView) v.findViewById(R.id.zcGroupArrow)).setImageResource(isExpanded ? R.drawable.ic_up_arrow : R.drawable.ic_arrow);
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.zc_component_item, null);
		}
		ZCComponent zcComp = (ZCComponent) getChild(groupPosition, childPosition);
		((TextView) v.findViewById(R.id.zcComponentName)).setText(Html.fromHtml(zcComp.getComponentName()));
		((ImageView) v.findViewById(R.id.zcComponentIcon)).setImageResource(ComponentsAsNewActivityAdapter.getIcon(zcComp.getType()));
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
