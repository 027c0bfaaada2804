package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Check state is keyed by component link name, so components sharing a link name share one check.
 * Index 0 is the "All" entry.
 */
public class GlobalSearchAdapter extends ArrayAdapter<ZCComponent> 
{
	private Context context;
	private LayoutInflater vi;
	private ViewHolder holder;
	/**
	 * The constructor fills one entry per component; lookups unbox the value and expect the key to
	 * exist.
	 */
	private HashMap<String, Boolean> checkedComponents = new HashMap<>();
	private List<ZCComponent> components;
	
	public GlobalSearchAdapter(Context context, int resource, List<ZCComponent> components) 
	{
		super(context, resource, components);
		this.context = context;
		this.components = components;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int i=0; i<components.size(); i++)
		{
			ZCComponent zcComponent = components.get(i);
			checkedComponents.put(zcComponent.getComponentLinkName(), false);
		}
	}
	
	/**
	 * Method to check/uncheck an item on list view 
	 * @param position - index of item to be toggled
	 */
	void toggleCheck(int position)
	{
		// Toggling a form recomputes "All": it is checked only when every entry from index 1 on is
		// checked. For example, with 3 forms and 2 checked, checking the third also checks "All".
		if(position != 0)
		{
			if(checkedComponents.get(components.get(position).getComponentLinkName()))
			{
				checkedComponents.put(components.get(position).getComponentLinkName(), false);
			}
			else
			{
				checkedComponents.put(components.get(position).getComponentLinkName(), true);
			}
			
			boolean doesAllSelected = true;
			for(int i=1; i<components.size(); i++)
			{
				if(!checkedComponents.get(components.get(i).getComponentLinkName()))
				{
					checkedComponents.put(components.get(0).getComponentLinkName(), false);
					doesAllSelected = false;
					break;
				}
			}
			if(doesAllSelected)
			{
				checkedComponents.put(components.get(0).getComponentLinkName(), true);
			}
		}
		else
		{
			// Toggling "All" sets every entry, including itself, to the opposite of its current
			// state.
			if(checkedComponents.get(components.get(position).getComponentLinkName()))
			{
				for(int i=0; i<components.size(); i++)
				{
					checkedComponents.put(components.get(i).getComponentLinkName(), false);
				}
			}
			else
			{
				for(int i=0; i<components.size(); i++)
				{
					checkedComponents.put(components.get(i).getComponentLinkName(), true);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Method to get the link names of the checked/selected components
	 * @return selectedComponents - list of selected component link names
	 */
	List<String> getSelectedComponents()
	{
		List<String> selectedComponents = new ArrayList<String>();
		for(int i=0; i<components.size(); i++){
			if(checkedComponents.get(components.get(i).getComponentLinkName()) && !components.get(i).getComponentLinkName().equals(GlobalSearchActivity.DUMMY_COMPONENT_LINKNAME))
			{
				selectedComponents.add(components.get(i).getComponentLinkName());
			}
		}
		return selectedComponents;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView==null) {
			convertView = vi.inflate(R.layout.global_search_form_select_item, null);
		}

		final ZCComponent component = components.get(position);

		holder = new ViewHolder();
		holder.image = (ImageView) convertView.findViewById(R.id.imageviewFormSelect);
		holder.text = (TextView) convertView.findViewById(R.id.textviewFormName);
		if(null != holder.text) {
			holder.text.setText(component.getComponentName());
		}
		if(checkedComponents.get(component.getComponentLinkName()))
		{
			holder.image.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.image.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView text;
		ImageView image;
	}

}
