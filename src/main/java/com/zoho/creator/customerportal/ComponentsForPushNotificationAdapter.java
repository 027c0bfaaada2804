/*
 * Shows a list of components, each with a tick that marks whether push notifications are on for
 * it, and lets the caller flip and collect those marks. Marks live in a map from list position to
 * flag. The constructor seeds that map from each component's current notification setting.
 * toggleChecked flips one mark and redraws, getView reads the map to show or hide the tick, and
 * getCheckedItems turns the marks back into components.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zoho.creator.jframework.ZCComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComponentsForPushNotificationAdapter extends ArrayAdapter<ZCComponent> {
    private List<ZCComponent> zcComponents = null;
    private LayoutInflater vi;
    private Context context = null;
    /**
     * Keyed by row position 0..size-1, so positions must stay in step with zcComponents; the map
     * is built once and the list is not re-read after construction.
     */
    private HashMap<Integer, Boolean> compsChecked = new HashMap<Integer, Boolean>();
    
    public ComponentsForPushNotificationAdapter(Context context, List<ZCComponent> zcComponents) {
        super(context, 0, zcComponents);
        this.context = context;
        this.zcComponents = zcComponents;

        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < this.zcComponents.size(); i++) {
        	compsChecked.put(i, false);
        	if(zcComponents.get(i).isNotificationEnabled())
        	{
        		compsChecked.put(i, true);
        	}
        }
    }

    /**
     * position must be a key seeded in the constructor, since a missing key yields null and
     * unboxing it throws; notifyDataSetChanged makes getView redraw the tick.
     */
    public void toggleChecked(int position){
    	if(compsChecked.get(position))
    		compsChecked.put(position, false);
    	else
    		compsChecked.put(position, true);
    	notifyDataSetChanged();
    }
    
    /**
     * Walks positions in order, so the result keeps list order; for example, marks {0:true,
     * 1:false, 2:true} give components 0 and 2 in a new list.
     */
    public List<ZCComponent> getCheckedItems(){
    	List<ZCComponent> checkedItems = new ArrayList<ZCComponent>();
    	for(int i=0; i<compsChecked.size(); i++){
    		if(compsChecked.get(i))
    			checkedItems.add(zcComponents.get(i));
    	}
		return checkedItems;
	}
    
    private class ViewHolder{
		private ProximaNovaTextView title;
		private ImageView checkbox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;

		if (v == null) {
			// A recycled convertView may still show a previous row's tick, which is why the tick
			// visibility is reset below on every call.
			v = vi.inflate(R.layout.choice_single_select, null);
		}
		holder = new ViewHolder();
		holder.title = (ProximaNovaTextView) v.findViewById(R.id.recText);
		holder.checkbox = (ImageView) v.findViewById(R.id.tickImg);
		holder.title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		v.setTag(holder);
		if (holder.title != null) {
			holder.title.setText(zcComponents.get(position).getComponentName());
		}
		// A null entry and a false entry both leave the tick hidden.
		Boolean checked = compsChecked.get(position);
		holder.checkbox.setVisibility(View.INVISIBLE);
		if (checked != null && checked) {
			holder.checkbox.setVisibility(View.VISIBLE);
		}
		return v;
	}
}
