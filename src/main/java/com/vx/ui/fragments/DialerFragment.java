/*
 * Inflates the dialer and fills its balance from the saved "dialer_balance" preference. Home later
 * writes into the same view when a new balance arrives.
 */
package com.vx.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.labere.app.R;
import com.vx.utils.PreferenceProvider;

/** The dialer: the number field and the stored balance. */
public class DialerFragment extends Fragment {

	/**
	 * Static so other code can reach the number field. It keeps pointing at the view from the most
	 * recent onCreateView.
	 */
	public static EditText dialerPhoneNumberEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialer, container, false);
		dialerPhoneNumberEditText = (EditText) view.findViewById(R.id.dialer_number_edit);
		((TextView) view.findViewById(R.id.dialer_balance)).setText(
				PreferenceProvider.getPrefInstance(getActivity()).getPrefString("dialer_balance"));
		return view;
	}
}
