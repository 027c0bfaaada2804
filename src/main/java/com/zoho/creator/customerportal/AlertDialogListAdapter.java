/*
 * Dialog list in which at most one string is ticked. Selection state is keyed by the string
 * itself, so entries with equal text share one flag. toggleChecked clears every other entry and
 * flips the tapped one. Tapping the ticked entry again leaves nothing selected, and getCheckedItem
 * then returns null.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class AlertDialogListAdapter extends ArrayAdapter<String>
{

    private HashMap<String, Boolean> checkedChoice = new HashMap<String, Boolean>();
    private Context context;
    private LayoutInflater vi;
    private List<String> values;

    public AlertDialogListAdapter(Context context, List<String> objects)
    {
        super(context, 0, objects);
        this.context = context;
        this.values = objects;

        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < values.size(); i++)
            checkedChoice.put(values.get(i), false);
    }

    public void toggleChecked(int position)
    {
        // Unchecks every entry whose text differs from the tapped one. The tapped entry keeps its
        // state so the flip below can toggle it.
        for (int i = 0; i < values.size(); i++)
        {
            if (values.get(i).equals(values.get(position)))
            {
            }
            else
            {
                if (checkedChoice.get(values.get(i)))
                {
                    this.checkedChoice.put(values.get(i), false);
                }
            }
        }

        // Flips the tapped entry. If it was already ticked, it becomes unticked, leaving no
        // selection.
        if (checkedChoice.get(values.get(position)))
        {
            this.checkedChoice.put(values.get(position), false);
        }
        else
        {
            this.checkedChoice.put(values.get(position), true);
        }
        notifyDataSetChanged();
    }

    public String getCheckedItem()
    {

        for (int i = 0; i < values.size(); i++)
        {
            if (checkedChoice.get(values.get(i)))
            {
                return values.get(i);
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent)
    {
        View v = convertview;

        if (v == null)
        {
            v = vi.inflate(R.layout.choice_single_select, null);
        }
        TextView txtViewItem = (TextView) v.findViewById(R.id.recText);
        txtViewItem.setText(values.get(position));

        Boolean choice = checkedChoice.get(values.get(position));
        if (choice)
        {
            v.findViewById(R.id.tickImg).setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the tick's space so row text stays aligned whether ticked or not.
            v.findViewById(R.id.tickImg).setVisibility(View.INVISIBLE);
        }

        return v;
    }
}
