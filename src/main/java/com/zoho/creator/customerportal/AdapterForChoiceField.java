/*
 * Shows a field's choices as a list with a tick on each checked row, keeping checked state by
 * position in a map. The constructor seeds that state from the field's current record value.
 * toggleChecked then flips entries: freely for multi-choice fields, and for other fields so that
 * at most one stays checked. Either way it redraws the list. setItemsCheckedMultiSelect and
 * setItemCheckedSingleSelect set state from outside by matching keys, getCheckedItems reads the
 * result back, and getView draws a tick and a position-dependent rounded background.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecordValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterForChoiceField extends ArrayAdapter<ZCChoice> {
    private Context context;
    private LayoutInflater vi;
    private ZCField zcField;

    /**
     * Checked state keyed by list position; the constructor fills it with false for each choice,
     * so every position in range has an entry.
     */
    private HashMap<Integer, Boolean> checked = new HashMap<Integer, Boolean>();
    private List<ZCChoice> choices;

    public AdapterForChoiceField(Context context, List<ZCChoice> choices, ZCField zcField) {
        super(context, 0, choices);
        this.context = context;
        this.choices = choices;
        this.zcField=zcField;

        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < choices.size(); i++) {
            checked.put(i, false);
        }
        // Initial state from the field's record value, matched with getValue. For a multi-choice
        // field, every choice matching any stored value is checked. Otherwise the choices matching
        // the single stored choice are checked, and a null stored choice leaves all unchecked.
        if (FieldType.isMultiChoiceField(zcField.getType())) {
            ZCRecordValue recValue=zcField.getRecordValue();
            List<ZCChoice> initialChoice=recValue.getChoiceValues();

            for (int i = 0; i < choices.size(); i++) {
                ZCChoice choice=choices.get(i);
                for (int j = 0; j < initialChoice.size(); j++) {
                    if (choice.getValue().equals(initialChoice.get(j).getValue())) {
                        checked.put(i, true);
                    }
                }
            }
        } else {
            ZCChoice initialChoice=zcField.getRecordValue().getChoiceValue();
            for (int i = 0; i < choices.size(); i++) {
                ZCChoice choice=choices.get(i);
                if (initialChoice != null && choice.getValue().equals(initialChoice.getValue())) {
                    checked.put(i, true);
                }
            }
        }
    }

    public List<ZCChoice> getChoices() {
        return choices;
    }

    /**
     * Multi-choice flips one entry. Single choice clears all others first, so at most one stays
     * checked, and tapping the checked row leaves none.
     */
    public void toggleChecked(final int position) {

        if (FieldType.isMultiChoiceField(zcField.getType())) {
            if (checked.get(position)) {
                checked.put(position, false);
            } else {
                checked.put(position, true);
            }
        } else {
            for (int i = 0; i < choices.size(); i++) {
                if (i != position) {
                    checked.put(i, false);
                }
            }
            if (checked.get(position)) {
                checked.put(position, false);
            } else {
                checked.put(position, true);
            }
        }
        // Redraws so getView shows the new ticks.
        notifyDataSetChanged();
    }

    /**
     * Resets every entry, then checks each choice whose key matches any key in choiceList; this
     * compares keys, while the constructor compares values.
     */
    public void setItemsCheckedMultiSelect(List<ZCChoice> choiceList) {
        for (int i = 0; i < choices.size(); i++) {
            checked.put(i, false);
        }
        for (int i = 0; i < choices.size(); i++) {
            for (int j = 0; j < choiceList.size(); j++) {
                if (choices.get(i).getKey().equals(choiceList.get(j).getKey())) {
                    checked.put(i, true);
                }
            }
        }

    }

    /**
     * Only sets matching entries to true; entries already checked stay checked.
     */
    public void setItemCheckedSingleSelect(ZCChoice choiceValue) {
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).getKey().equals(choiceValue.getKey())) {
                checked.put(i, true);
            }
        }
    }

    /**
     * Walks positions in order, so the result follows the order of the choices list.
     */
    public List<ZCChoice> getCheckedItems() {
        List<ZCChoice> checkedItems = new ArrayList<ZCChoice>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i)) {
                checkedItems.add(choices.get(i));
            }
        }
        return checkedItems;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = vi.inflate(R.layout.list_item_choice_liveform, null);
        }

        LinearLayout choiceContainer=(LinearLayout) v.findViewById(R.id.choicelinearlayout);

        ProximaNovaTextView fieldNameTxtView = (ProximaNovaTextView) v.findViewById(R.id.choiceNameFormLive);
        if (fieldNameTxtView != null) {
            fieldNameTxtView.setText(choices.get(position).getValue());
            fieldNameTxtView.setTextStyle(ProximaNovaTextStyle.NORMAL);
        }
        ImageView imgClose = (ImageView) v.findViewById(R.id.tickImgchoiceNameFormLive);
        View dividerBeforeSelect = v.findViewById(R.id.divider_berfore_select);
        View dividerAfterSelect = v.findViewById(R.id.divider_after_select);
        // Background depends on position: rounded top for the first row, rounded bottom for the
        // last, plain for the rest. A one-row list gets the top style because position 0 is tested
        // first.
        if (checked.get(position)) {
            imgClose.setVisibility(View.VISIBLE);
            if(position==0){
                choiceContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_for_listview_item_tl_tr_selected));
            }else if(position==(choices.size()-1)){
                choiceContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_for_listview_item_bl_br_selected));
            }else{
                choiceContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_for_listview_item_middle_selected));
            }
            // The dividers swap: the after-select one shows on checked rows and the before-select
            // one on the others.
            dividerAfterSelect.setVisibility(View.VISIBLE);
            dividerBeforeSelect.setVisibility(View.GONE);
        } else {
            imgClose.setVisibility(View.INVISIBLE);
            if(position==0){
                choiceContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_for_listview_item_tl_tr));
            }else if(position==(choices.size()-1)){
                choiceContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_for_listview_item_bl_br));
            }else{
                choiceContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_for_listview_item_middle));
            }
            dividerAfterSelect.setVisibility(View.GONE);
            dividerBeforeSelect.setVisibility(View.VISIBLE);
        }
        return v;
    }
}
