/*
 * Lists the call-log entries in the given RecentsModel list, one row each with name, number,
 * duration, time of day and call type. The row count comes from the separate string list items,
 * while getView reads the RecentsModel at the same position, so recents must hold at least as many
 * entries as items. Each call inflates a fresh row and colours the type label and icon by the call
 * type code. The constructor also opens the private "MoSIP" shared preferences.
 */
package com.vx.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.labere.app.R;
import com.vx.core.android.recents.RecentsModel;
import com.vx.core.android.utils.MethodHelper;

import java.util.ArrayList;

/**
 * adapter class for recent details
 * 
 */
public class RecentsDetailsAdapter extends BaseAdapter {
	Context context;
	ArrayList<RecentsModel> recents;
	String placeholder = "";
	SharedPreferences prefs;
	private LayoutInflater inflater = null;
	ArrayList<String> items;

	public RecentsDetailsAdapter(Context context,
			ArrayList<RecentsModel> recents, ArrayList<String> items) {
		this.context = context;
		this.recents = recents;
		this.items = items;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs = this.context.getSharedPreferences("MoSIP", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		int count = 0;
		// The count is zero when recents is null or empty, even if items has entries; otherwise it
		// is the size of items. For example, 3 recents and 2 items give 2 rows.
		if (recents != null && recents.size() > 0)
			count = items.size();
		else
			count = 0;
		return count;
	}

	@Override
	public Object getItem(int pos) {
		// Returns the string from items, not the RecentsModel shown in the row.
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		// convertView is ignored, so every call inflates a new row and looks up all of its views
		// again.
		View rowView = inflater
				.inflate(R.layout.adapter_recent_details_item, null);
		holder.nameText = (TextView) rowView
				.findViewById(R.id.recents_details_name);
		holder.numberText = (TextView) rowView
				.findViewById(R.id.recents_details_number_tv);
		holder.timeText = (TextView) rowView
				.findViewById(R.id.recents_details_time_tv);
		holder.durationText = (TextView) rowView
				.findViewById(R.id.recents_details_duration_tv);
		holder.callIcon = (ImageView) rowView
				.findViewById(R.id.recents_details_call_imageview);
		holder.typeText = (TextView) rowView
				.findViewById(R.id.recents_details_type_tv);

		final RecentsModel recent = recents.get(position);

		// Selecting each text view lets text longer than its width scroll as a marquee when the
		// layout sets marquee ellipsizing.
		holder.nameText.setSelected(true);
		holder.numberText.setSelected(true);
		holder.timeText.setSelected(true);
		holder.durationText.setSelected(true);
		holder.typeText.setSelected(true);

		holder.nameText.setText(recent.getName());
		holder.numberText.setText(recent.getNumber());
		holder.durationText.setText(recent.getDuration());
		// The date string is parsed as a long and formatted with the pattern "hh:mm aaa", a
		// 12-hour time with an am/pm marker; a non-numeric date throws NumberFormatException out
		// of getView.
		holder.timeText.setText(MethodHelper.getDate(
				Long.parseLong(recent.getDate()), "hh:mm aaa"));

		// Codes "4" (Reject) and "3" (Missed) share the missed colour and icon, "2" is Outgoing
		// and "1" is Incoming. Any other code leaves the label text and icon as the layout defines
		// them, and a null code throws.
		if (recent.getCalltype().equals("4")) {
			holder.typeText.setText("Reject");
			holder.typeText.setTextColor(context.getResources().getColor(
					R.color.recents_listitem_missed));
			holder.callIcon.setImageResource(R.drawable.ic_missed_call);
		} else if (recent.getCalltype().equals("3")) {
			holder.typeText.setText("Missed");
			holder.typeText.setTextColor(context.getResources().getColor(
					R.color.recents_listitem_missed));
			holder.callIcon.setImageResource(R.drawable.ic_missed_call);
		} else if (recent.getCalltype().equals("2")) {
			holder.typeText.setText("Outgoing");
			holder.typeText.setTextColor(context.getResources().getColor(
					R.color.recents_listitem_outgoing));
			holder.callIcon.setImageResource(R.drawable.ic_outgoing_call);
		} else if (recent.getCalltype().equals("1")) {
			holder.typeText.setText("Incoming");
			holder.typeText.setTextColor(context.getResources().getColor(
					R.color.recents_listitem_income));
			holder.callIcon.setImageResource(R.drawable.ic_incoming_call);
		}

		return rowView;
	}

	// view holder
	public class Holder {
		TextView nameText;
		TextView numberText;
		TextView timeText;
		TextView typeText;
		TextView durationText;
		ImageView callIcon;
	}
}
