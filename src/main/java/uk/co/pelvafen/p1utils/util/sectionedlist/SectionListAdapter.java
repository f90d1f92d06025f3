package uk.co.pelvafen.p1utils.util.sectionedlist;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wraps a list adapter whose items are SectionListItems, sorted by section, and puts a header row
 * above each run of items of the same section. Headers are inflated from sectionLayoutId and
 * show the section in the TextView sectionTextViewId; they cannot be clicked. Item rows come from
 * the linked adapter, and clicks on them reach the listener with the linked adapter's position.
 */
public class SectionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private final LayoutInflater inflater;
	private final ListAdapter linkedAdapter;
	private final int sectionTextViewId;
	private final int sectionLayoutId;
	private AdapterView.OnItemClickListener itemClickListener = null;

	/** For each row: the linked position, or -1 for a header. */
	private final ArrayList<Integer> rows = new ArrayList<Integer>();
	/** For each row: the section title shown by a header, null for an item. */
	private final ArrayList<String> headers = new ArrayList<String>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			buildRows();
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			buildRows();
			notifyDataSetInvalidated();
		}
	};

	public SectionListAdapter(LayoutInflater inflater, ListAdapter linkedAdapter, int sectionTextViewId,
			int sectionLayoutId) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		this.sectionTextViewId = sectionTextViewId;
		this.sectionLayoutId = sectionLayoutId;
		linkedAdapter.registerDataSetObserver(observer);
		buildRows();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/** A header goes before the first item and wherever the section changes. */
	private void buildRows() {
		rows.clear();
		headers.clear();
		String current = null;
		int count = linkedAdapter.getCount();
		for (int i = 0; i < count; i++) {
			Object o = linkedAdapter.getItem(i);
			String section = (o instanceof SectionListItem) ? ((SectionListItem) o).section : null;
			if (section != null && (i == 0 || !section.equals(current))) {
				rows.add(Integer.valueOf(-1));
				headers.add(section);
			}
			current = section;
			rows.add(Integer.valueOf(i));
			headers.add(null);
		}
	}

	/** The linked adapter's position for a list row, or -1 for a header. */
	private int getLinkedPosition(int position) {
		return rows.get(position).intValue();
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		int linked = getLinkedPosition(position);
		return linked < 0 ? headers.get(position) : linkedAdapter.getItem(linked);
	}

	public long getItemId(int position) {
		int linked = getLinkedPosition(position);
		return linked < 0 ? -1 - position : linkedAdapter.getItemId(linked);
	}

	@Override
	public int getViewTypeCount() {
		return linkedAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int linked = getLinkedPosition(position);
		return linked < 0 ? linkedAdapter.getViewTypeCount() : linkedAdapter.getItemViewType(linked);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int linked = getLinkedPosition(position);
		return linked >= 0 && linkedAdapter.isEnabled(linked);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The list is told about this adapter's clicks unless someone else already listens.
		if (parent instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) parent;
			if (av.getOnItemClickListener() == null || av.getOnItemClickListener() instanceof SectionListAdapter) {
				av.setOnItemClickListener(this);
			}
		}
		int linked = getLinkedPosition(position);
		if (linked < 0) {
			View header = convertView != null ? convertView : inflater.inflate(sectionLayoutId, parent, false);
			View text = header.findViewById(sectionTextViewId);
			if (text instanceof TextView) {
				((TextView) text).setText(headers.get(position));
			}
			return header;
		}
		View row = linkedAdapter.getView(linked, convertView, parent);
		// A list cannot show a null row: stand in an empty one.
		return row != null ? row : new View(parent.getContext());
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int pos = position;
		if (parent instanceof ListView) {
			pos -= ((ListView) parent).getHeaderViewsCount();
		}
		if (pos < 0 || pos >= rows.size() || itemClickListener == null) {
			return;
		}
		int linked = getLinkedPosition(pos);
		if (linked >= 0) {
			itemClickListener.onItemClick(parent, view, linked, linkedAdapter.getItemId(linked));
		}
	}
}
