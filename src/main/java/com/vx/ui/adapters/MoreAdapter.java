/*
 * Backs a settings-style list whose rows show the given label strings. Rows at positions 0, 1 and
 * 4 hide the trailing arrow. Only position 1 shows a do-not-disturb checkbox tied to the "dnd"
 * preference, and its click handler flips that preference unless the "CallCount" preference shows
 * a call in progress.
 */
package com.vx.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.labere.app.R;
import com.vx.utils.PreferenceProvider;

import java.util.ArrayList;

public class MoreAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> items;
	private LayoutInflater inflater;
	PreferenceProvider prefs;

	public MoreAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		prefs = PreferenceProvider.getPrefInstance(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int postion) {
		// No item object or stable id is offered, so callers work from positions alone.
		return null;
	}

	@Override
	public long getItemId(int postion) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is created lazily when the first row is built.
		if (inflater == null)
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Recycled rows are reused, so arrow visibility, checkbox state and checkbox visibility
		// are all set again below for every position.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.morelist_item, null);

		TextView name = (TextView) convertView
				.findViewById(R.id.more_name_textview);
		ImageView item_icon = (ImageView) convertView
				.findViewById(R.id.more_item_imageview);
		final CheckBox dnd_checkbox = (CheckBox) convertView
				.findViewById(R.id.dontdistrub_check);
		ImageView rightarrow = (ImageView) convertView
				.findViewById(R.id.more_image_arrow);

		name.setText(items.get(position));

		if (position == 0 || position == 1 || position == 4) {
			rightarrow.setVisibility(View.INVISIBLE);
		} else {
			rightarrow.setVisibility(View.VISIBLE);
		}

		boolean dnd = prefs.getPrefBoolean("dnd");
		dnd_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int callcount = prefs.getPrefInt("CallCount");
				boolean donotdistub_check = prefs.getPrefBoolean("dnd");
				
				// do-not-disturb cannot be toggled while a call is active
				if (callcount > 0) {
					Toast.makeText(context,
							"Please disconnect the call first",
							Toast.LENGTH_LONG).show();
					// The click has already toggled the box, so it is forced back to the stored
					// value. For example, with "dnd" stored as true, a click unchecks the box and
					// this puts the check back.
					if (donotdistub_check)
						dnd_checkbox.setChecked(true);
					else
						dnd_checkbox.setChecked(false);

				} else {
					// The stored flag, not the box's current state, decides the new value: it is
					// inverted and the box is set to match.
					if (donotdistub_check) {
						dnd_checkbox.setChecked(false);
						prefs.setPrefBoolean("dnd", false);
					} else {
						prefs.setPrefBoolean("dnd", true);
						dnd_checkbox.setChecked(true);
					}
				}
			}
		});

		// setChecked does not fire the click listener, so syncing the box here leaves the
		// preference unchanged.
		if (dnd)
			dnd_checkbox.setChecked(true);
		else
			dnd_checkbox.setChecked(false);

		if (position == 1)
			dnd_checkbox.setVisibility(View.VISIBLE);
		else
			dnd_checkbox.setVisibility(View.INVISIBLE);

		return convertView;
	}
}
