/*
 * Builds a flat row list once in the constructor and then wraps the linked adapter. Header rows
 * draw their own text view, and message rows call the linked adapter with the message's original
 * position. The messages must arrive grouped by day, because a header is added only when a
 * message's day differs from the one before it.
 */
package com.vx.ui.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.labere.app.R;
import com.vx.core.android.model.MessageModel;
import com.vx.core.android.utils.MethodHelper;

import java.util.ArrayList;

/**
 * The messages drawn by the linked adapter, with a date header row before the first message of
 * each day.
 */
public class MessageSectionListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final BaseAdapter linked;
	/** A row is a header's date text (String) or a message's position in the linked adapter. */
	private final ArrayList<Object> rows = new ArrayList<Object>();

	public MessageSectionListAdapter(Context context, LayoutInflater inflater, BaseAdapter linked,
			ArrayList<MessageModel> messages) {
		this.inflater = inflater;
		this.linked = linked;
		String day = null;
		for (int i = 0; i < messages.size(); i++) {
			// A sent date that is not numeric throws NumberFormatException, and the adapter is
			// never built.
			String date = MethodHelper.getDate(
					Long.parseLong(messages.get(i).getMessageSentDate()), "dd MMM yyyy");
			// Only the previous message is compared. For days A, A, B, A the rows become [A, 0, 1,
			// B, 2, A, 3], with a second A header.
			if (!date.equals(day)) {
				rows.add(date);
				day = date;
			}
			rows.add(i);
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		Object row = rows.get(position);
		// For a header, the date string itself is returned.
		return row instanceof Integer ? linked.getItem((Integer) row) : row;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is a header and type 0 is a message. The count of 2 makes the list recycle each
		// kind separately, so convertView always matches the row's kind.
		return rows.get(position) instanceof String ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return getItemViewType(position) == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof Integer) {
			return linked.getView((Integer) row, convertView, parent);
		}
		TextView header = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.message_section_header, parent, false));
		header.setText((String) row);
		return header;
	}
}
