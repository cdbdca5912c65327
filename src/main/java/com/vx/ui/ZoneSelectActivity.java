/*
 * Lists the entries of the CountryCodes array and returns the tapped one as a result extra. Each
 * entry is split on commas, with field 1 as the dial code and field 2 as the name.
 */
package com.vx.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.labere.app.R;

import java.util.HashMap;
import java.util.Map;

/** The country picker: returns "CountryCode" as "<name>(+<code>)". */
public class ZoneSelectActivity extends ListActivity {

	/** Upper-case ISO code to dial code, for the countries of R.array.CountryCodes. */
	public static Map<String, String> country2Phone = new HashMap<String, String>();
	static {
		country2Phone.put("DE", "49");
		country2Phone.put("ES", "34");
		country2Phone.put("FR", "33");
		country2Phone.put("GB", "44");
		country2Phone.put("IN", "91");
		country2Phone.put("US", "1");
	}

	private String[] countries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		countries = getResources().getStringArray(R.array.CountryCodes);
		String[] names = new String[countries.length];
		for (int i = 0; i < countries.length; i++) {
			// An entry with fewer than three comma-separated fields throws
			// ArrayIndexOutOfBoundsException here.
			String[] info = countries[i].split(",");
			// With name "India" and code "91" the list shows "India (+91)", while the returned
			// extra has no space: "India(+91)".
			names[i] = info[2] + " (+" + info[1] + ")";
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// position indexes countries directly because the names were built in the same order. Each
		// tap splits the entry again.
		String[] info = countries[position].split(",");
		setResult(RESULT_OK, new Intent().putExtra("CountryCode", info[2] + "(+" + info[1] + ")"));
		finish();
	}
}
