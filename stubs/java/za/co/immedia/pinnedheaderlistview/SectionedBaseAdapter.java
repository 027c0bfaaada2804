// Stand-in for the SectionedBaseAdapter of the outside "pinned header list view" Android library, which no
// package registry serves. Written from this project's callers: a list of sections, each shown as one
// header row followed by its item rows.
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int ITEM_VIEW_TYPE = 0;
	private static final int HEADER_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			count += getCountForSection(section) + 1;
		}
		return count;
	}

	/**
	 * The section holding a flat position (its header row included).
	 */
	public int getSectionForPosition(int position) {
		int start = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			int end = start + getCountForSection(section) + 1;
			if (position >= start && position < end) {
				return section;
			}
			start = end;
		}
		return -1;
	}

	/**
	 * The index within its section of the item at a flat position; -1 for a header row.
	 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			int end = start + getCountForSection(section) + 1;
			if (position >= start && position < end) {
				return position - start - 1;
			}
			start = end;
		}
		return -1;
	}

	public boolean isSectionHeader(int position) {
		int start = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			if (position == start) {
				return true;
			}
			start += getCountForSection(section) + 1;
		}
		return false;
	}

	/**
	 * The item at a flat position; null for a header row or a position past the end.
	 */
	@Override
	public Object getItem(int position) {
		int section = getSectionForPosition(position);
		if (section < 0 || isSectionHeader(position)) {
			return null;
		}
		return getItem(section, getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		int section = getSectionForPosition(position);
		if (section < 0 || isSectionHeader(position)) {
			return -1;
		}
		return getItemId(section, getPositionInSectionForPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}
}
