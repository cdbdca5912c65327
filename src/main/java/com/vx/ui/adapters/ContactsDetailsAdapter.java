/*
 * Shows one row per phone number of a single contact, taken from the list of ContactsDetailsModel
 * given to the constructor. getView inflates a fresh row for each position, picks an icon from the
 * number's type code and wires three click handlers. The chat button resolves a display name for
 * the number and opens SendMessageActivity. The call button and the row itself hand the number to
 * the dialer: they switch Home's static view pager to page 2, fill DialerFragment's static edit
 * text and finish the hosting activity, so the context passed in must be an Activity.
 */
package com.vx.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.labere.app.R;
import com.vx.core.android.contacts.ContactsDetailsModel;
import com.vx.core.android.utils.MethodHelper;
import com.vx.ui.Home;
import com.vx.ui.fragments.DialerFragment;
import com.vx.ui.messages.SendMessageActivity;
import com.vx.utils.PreferenceProvider;

import java.util.ArrayList;

public class ContactsDetailsAdapter extends BaseAdapter {

	PreferenceProvider prefs;
	Context context;
	String label;
	ArrayList<ContactsDetailsModel> contacts;
	private LayoutInflater inflater = null;

	public ContactsDetailsAdapter(Context context,
			ArrayList<ContactsDetailsModel> contacts, String label) {
		this.context = context;
		this.label = label;
		this.contacts = contacts;
		prefs = PreferenceProvider.getPrefInstance(context);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of zero, so getView is not asked for any row.
		int count = 0;
		if (contacts != null && contacts.size() > 0)
			count = contacts.size();
		else
			count = 0;
		return count;
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself rather than the model; callers that need the contact index
		// the list they passed in.
		return pos;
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
		View rowView = inflater.inflate(R.layout.contactdetails_list_item, null);
		holder.numberText = (TextView) rowView
				.findViewById(R.id.contacts_dtails_phonenumber_tv);
		holder.typeText = (TextView) rowView
				.findViewById(R.id.contacts_dtails_phonenumber_type_tv);
		holder.callImage = (ImageView) rowView
				.findViewById(R.id.contact_details_call_img);
		holder.remoteImage = (ImageView) rowView
				.findViewById(R.id.textView_remote_image);
		holder.chatImage = (ImageView) rowView
				.findViewById(R.id.contact_details_chat_img);
		holder.itemLayout = (LinearLayout) rowView.findViewById(R.id.listitem_linear);
		
		final ContactsDetailsModel contact = contacts.get(position);
		holder.numberText.setText(contact.getContactNumber());
		
		String icontype = contact.getContactType();
		holder.typeText.setVisibility(View.GONE);
		// Type codes map to icons: "2", "8" and "0" give mobile, "1" home, "3" work, "4" and "5"
		// fax, "6" pager and "7" others, so for example "5" sets ic_fax. A null code makes the
		// first equals call throw, the catch prints the trace and no icon is set.
		try {

			if ((icontype.equals("2") && icontype != null)) {
				holder.remoteImage.setImageResource(R.drawable.ic_mobile);

			} else if ((icontype.equals("1") && icontype != null)) {
				holder.remoteImage.setImageResource(R.drawable.ic_home);

			} else if ((icontype.equals("3") && icontype != null)) {
				holder.remoteImage.setImageResource(R.drawable.ic_work);

			} else if ((icontype.equals("4") && icontype != null)) {
				holder.remoteImage.setImageResource(R.drawable.ic_fax);

			} else if ((icontype.equals("5") && icontype != null)) {
				holder.remoteImage.setImageResource(R.drawable.ic_fax);
			} else if ((icontype.equals("6") && icontype != null)) {
				holder.remoteImage.setImageResource(R.drawable.ic_pager);
			} else if ((icontype.equals("7") && icontype != null)) {
				holder.remoteImage.setImageResource(R.drawable.ic_others);
			} else if ((icontype.equals("8") && icontype != null)) {
				holder.remoteImage.setImageResource(R.drawable.ic_mobile);
			} else if ((icontype.equals("0") && icontype != null)) {
				holder.remoteImage.setImageResource(R.drawable.ic_mobile);
			} else 
			
			{
				// Any other code sets no icon; only the type label, hidden just above, gets a
				// text.
				holder.typeText.setText("Number");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.chatImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = "", name = "";
				number = contact.getContactNumber();
				name = MethodHelper.getContactName(number, context);
				// the looked-up name carries a marker telling whether a contact was found
				if (name.contains("%24%yes")) {
					// For example, a lookup result of "Office%24%yes" becomes "Office", a result
					// with "%24%no" falls back to the raw number, and a result with neither marker
					// is used unchanged.
					name = name.split("%24%yes")[0].toString().trim();
				} else if (name.contains("%24%no")) {
					
					name = contact.getContactNumber();
				}
				Log.i("ContactsDetailsAdapter", "name , number : " + name + ","
						+ number);
				
				// The number and the resolved name travel as the "smsnumber" and "smsname" extras.
				Intent i_sms = new Intent(context, SendMessageActivity.class);
				i_sms.putExtra("smsnumber", number);
				i_sms.putExtra("smsname", name);
				context.startActivity(i_sms);
			}
		});

		holder.callImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page switch runs only on API level 9 and above, and only once Home has
				// created its pager; index 2 is selected before the number is handed over.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					if (Home.mViewPager != null) {
						Home.mViewPager.setCurrentItem(2);
					}
				}

				// The edit text is static and may be null; then the number is dropped but the
				// activity still finishes. Otherwise the cursor is moved to the end so further
				// typing appends to the number.
				if (DialerFragment.dialerPhoneNumberEditText != null) {
					DialerFragment.dialerPhoneNumberEditText.setText(contact
							.getContactNumber());
					DialerFragment.dialerPhoneNumberEditText
							.setSelection(DialerFragment.dialerPhoneNumberEditText
									.getText().length());
				}
				((Activity) context).finish();
			}
		});
		
		// Tapping anywhere on the row does the same as the call button.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					if (Home.mViewPager != null) {
						Home.mViewPager.setCurrentItem(2);
					}
				}

				if (DialerFragment.dialerPhoneNumberEditText != null) {
					DialerFragment.dialerPhoneNumberEditText.setText(contact
							.getContactNumber());
					DialerFragment.dialerPhoneNumberEditText
							.setSelection(DialerFragment.dialerPhoneNumberEditText
									.getText().length());
				}
				((Activity) context).finish();
			}
		});

		return rowView;
	}

	/**
	 * Holds one row's views while getView wires them up; a new Holder is built on every call.
	 */
	public class Holder {
		TextView numberText;
		ImageView callImage;
		ImageView remoteImage;
		TextView typeText;
		ImageView chatImage;
		LinearLayout itemLayout;
	}
}
