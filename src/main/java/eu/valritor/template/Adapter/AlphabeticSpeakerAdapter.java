/*
 * Shows speakers with a letter divider above the first speaker of each initial, and uses the
 * SectionIndexer methods to find where each letter group starts. A section is the character code
 * of the upper-cased initial. A row shows its letter only when it is the first index with that
 * code.
 */
package eu.valritor.template.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import eu.valritor.template.Model.Speaker;
import eu.valritor.template.R;

import java.util.List;

/**
 * Utilizzato nella lista degli speaker
 */
public class AlphabeticSpeakerAdapter extends BaseAdapter implements
		SectionIndexer {
	private List<Speaker> list = null;
	private Context mContext;

	public AlphabeticSpeakerAdapter(Context mContext, List<Speaker> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Replaces the list and redraws it at once through notifyDataSetChanged.
	 */
	public void updateListView(List<Speaker> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		final Speaker mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			// The row is inflated with a null parent, so layout parameters on its root are not
			// applied.
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_speaker,
					null);
			viewHolder.txt_title = view.findViewById(R.id.txt_title);
			viewHolder.tvLetter = view
					.findViewById(R.id.txt_header_title);
			viewHolder.txt_data = view.findViewById(R.id.txt_data);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// For example, initials a, A, B give sections 65, 65, 66: positions 0 and 2 come first in
		// their sections and show a letter, while position 1 hides it. Speakers with the same
		// initial must sit next to each other, otherwise the later members of a letter show no
		// divider.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getIniziale());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.txt_title.setText(list.get(position).getNome());
		viewHolder.txt_data.setText(list.get(position).getDesc1());
		return view;

	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView txt_title;
		TextView txt_data;

	}

	/**
	 * The section is the char code of the first character of getIniziale, upper-cased as
	 * getPositionForSection compares it. getIniziale must be non-empty or charAt throws.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getIniziale().toUpperCase().charAt(0);
	}

	public int getPositionForSection(int section) {
		// This is a linear scan, so each getView walks the list up to the first match; it returns
		// -1 when no speaker has that initial.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getIniziale().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public Object[] getSections() {
		return null;
	}
}
