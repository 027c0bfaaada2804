/*
 * Shows components as rows with a type icon, a name and a tick, and tracks the ticks by row
 * position. toggleChecked flips one position and redraws the rows. getCheckedItems maps ticked
 * positions back to components. Ticks are tied to positions, so they match the right components
 * only while the list keeps its order and size.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zoho.creator.jframework.ZCComponent;

import java.util.ArrayList;
import java.util.List;

public class CompSelectionForShareAdapter extends ArrayAdapter<ZCComponent> {
    private Context context;
    private List<ZCComponent> zcComponents;
    /**
     * The constructor puts every index from 0 to size-1 as false, so size() equals the component
     * count.
     */
    private SparseBooleanArray compsChecked = new SparseBooleanArray();
    private LayoutInflater vi;

    public CompSelectionForShareAdapter(Context context, List<ZCComponent> zcComponents) {
	super(context, 0, zcComponents);
	this.context = context;
	this.zcComponents = zcComponents;
	vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	for (int i = 0; i < this.zcComponents.size(); i++) {
	    compsChecked.put(i, false);
	}
    }

    public void toggleChecked(int position) {
	// An unset position reads as false, so the first toggle of a position sets it to true.
	if (compsChecked.get(position)) {
	    compsChecked.put(position, false);
	} else {
	    compsChecked.put(position, true);
	}
	notifyDataSetChanged();
    }

    public List<ZCComponent> getCheckedItems() {
	List<ZCComponent> checkedItems = new ArrayList<ZCComponent>();
	// The loop index also serves as the key, because the keys are 0 to n-1 in order. For example,
	// with three components ticked at 0 and 2, the result is components 0 and 2 in list order.
	for (int i = 0; i < compsChecked.size(); i++) {
	    if (compsChecked.get(i)) {
		checkedItems.add(zcComponents.get(i));
	    }
	}
	return checkedItems;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
	View v = convertView;
	if (v == null) {
	    v = vi.inflate(R.layout.comp_share_select, null);
	} else {
	    v = convertView;
	}

	ViewHolder holder = new ViewHolder();

	holder.title = (ProximaNovaTextView) v.findViewById(R.id.recText);
	holder.checkbox = (ImageView) v.findViewById(R.id.tickImg);
	holder.compIcon = (ImageView) v.findViewById(R.id.compicon);
	// Each known type string maps to an icon. Any other type sets no icon, so the ImageView keeps
	// whatever it showed before.
	if (zcComponents.get(position).getType().equals("form")) {
	    holder.compIcon.setImageResource(R.drawable.ic_form);
	} else if (zcComponents.get(position).getType().equals("calendar")) {
	    holder.compIcon.setImageResource(R.drawable.ic_calander);
	} else if (zcComponents.get(position).getType().equals("html")) {
	    holder.compIcon.setImageResource(R.drawable.ic_html);
	} else if (zcComponents.get(position).getType().equals("view")) {
	    holder.compIcon.setImageResource(R.drawable.ic_report);
	} else if (zcComponents.get(position).getType().equals("grid")) {
	    holder.compIcon.setImageResource(R.drawable.ic_grid);
	} else if (zcComponents.get(position).getType().equals("pivotchart")) {
	    holder.compIcon.setImageResource(R.drawable.ic_pivotchart);
	} else if (zcComponents.get(position).getType().equals("pivottable")) {
	    holder.compIcon.setImageResource(R.drawable.ic_pivottable);
	} else if (zcComponents.get(position).getType().equals("spreadsheet")) {
	    holder.compIcon.setImageResource(R.drawable.ic_spreadsheet);
	} else if (zcComponents.get(position).getType().equals("summary")) {
	    holder.compIcon.setImageResource(R.drawable.ic_summary);
	}
	holder.title.setTextStyle(ProximaNovaTextStyle.NORMAL);
	v.setTag(holder);

	if (holder.title != null) {
	    holder.title.setText(zcComponents.get(position).getComponentName());
	}

	// Visibility is first reset to INVISIBLE so a recycled row drops an earlier tick. It becomes
	// VISIBLE only for a true entry.
	Boolean checked = compsChecked.get(position);
	holder.checkbox.setVisibility(View.INVISIBLE);
	if (checked != null) {
	    if (checked) {
		holder.checkbox.setVisibility(View.VISIBLE);
	    }
	}
	return v;
    }

    private class ViewHolder {
	ProximaNovaTextView title;
	ImageView checkbox;
	ImageView compIcon;
    }
}
