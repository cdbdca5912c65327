/*
 * Robolectric tests that build single rows from the contact-detail, call-record and more-menu
 * adapters, click them, and check the texts, colours, drawables, preferences and intents that
 * result. The about-screen test also checks the mail chooser its address links start. Every
 * adapter row is made with getView using the shared host activity as context and the unattached
 * list as parent. The two helpers read rows back: text gives a TextView's string, and image gives
 * the resource id an ImageView's drawable was created from, so it can be compared with R.drawable
 * constants.
 */
package com.vx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.labere.app.R;
import com.vx.core.android.contacts.ContactsDetailsModel;
import com.vx.core.android.recents.RecentsModel;
import com.vx.core.android.utils.MethodHelper;
import com.vx.ui.Home;
import com.vx.ui.adapters.ContactsDetailsAdapter;
import com.vx.ui.adapters.MoreAdapter;
import com.vx.ui.adapters.RecentsDetailsAdapter;
import com.vx.ui.fragments.DialerFragment;
import com.vx.ui.more.AboutActivity;
import com.vx.utils.PreferenceProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The contact, call-record and more-menu lists, and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	/**
	 * JUnit makes a new test-class instance per test, so each test gets its own host activity and
	 * list.
	 */
	private final Activity host = Robolectric.setupActivity(Activity.class);
	private final ListView list = new ListView(host);

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int image(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void contactRowPutsNumberIntoDialerWithTypeIcon() {
		// Home is set up first so that the dialer field and the view pager read after the click
		// exist.
		Robolectric.setupActivity(Home.class);
		// The second model value is a number-type code: per the assertions, "2" gives the mobile
		// icon, "1" the home icon, and "9" the plain label "Number".
		ContactsDetailsAdapter adapter = new ContactsDetailsAdapter(host, new ArrayList<>(Arrays.asList(
				new ContactsDetailsModel("5550010", "2"), new ContactsDetailsModel("5550011", "1"),
				new ContactsDetailsModel("5550012", "9"))), "Contact");
		assertEquals(R.drawable.ic_mobile, image(adapter.getView(0, null, list), R.id.textView_remote_image));
		assertEquals(R.drawable.ic_home, image(adapter.getView(1, null, list), R.id.textView_remote_image));
		View row = adapter.getView(2, null, list);
		assertEquals("Number", text(row, R.id.contacts_dtails_phonenumber_type_tv));
		// One click does three things: it copies the row's number into the dialer field, moves the
		// pager to page 0 and finishes the host.
		row.performClick();
		assertEquals("5550012", DialerFragment.dialerPhoneNumberEditText.getText().toString());
		assertEquals(0, Home.mViewPager.getCurrentItem());
		assertTrue(host.isFinishing());
	}

	@Test
	public void callRecordsLabelledColouredAndIconedByType() {
		// Expected and shown times both go through MethodHelper.getDate with "hh:mm aaa", so the
		// check holds in any time zone.
		long time = 1_700_000_000_000L;
		ArrayList<RecentsModel> recents = new ArrayList<>();
		// Types 1 to 4 give numbers 5550011 to 5550014, one record each, all with the same
		// timestamp.
		for (int type = 1; type <= 4; type++) {
			recents.add(new RecentsModel("Ann", "555001" + type, "00:01", String.valueOf(time), String.valueOf(type)));
		}
		RecentsDetailsAdapter adapter = new RecentsDetailsAdapter(host, recents,
				new ArrayList<>(Arrays.asList("1", "2", "3", "4")));
		String[] labels = { "Incoming", "Outgoing", "Missed", "Reject" };
		// Reject records reuse the missed colour and icon, so the last two entries of colors and
		// icons are equal.
		int[] colors = { R.color.recents_listitem_income, R.color.recents_listitem_outgoing,
				R.color.recents_listitem_missed, R.color.recents_listitem_missed };
		int[] icons = { R.drawable.ic_incoming_call, R.drawable.ic_outgoing_call, R.drawable.ic_missed_call,
				R.drawable.ic_missed_call };
		assertEquals(4, adapter.getCount());
		for (int i = 0; i < 4; i++) {
			View row = adapter.getView(i, null, list);
			assertEquals("555001" + (i + 1), text(row, R.id.recents_details_number_tv));
			assertEquals(labels[i], text(row, R.id.recents_details_type_tv));
			// getColor resolves the resource to an ARGB int, which is what getCurrentTextColor
			// returns.
			assertEquals(host.getResources().getColor(colors[i]),
					((TextView) row.findViewById(R.id.recents_details_type_tv)).getCurrentTextColor());
			assertEquals(icons[i], image(row, R.id.recents_details_call_imageview));
			assertEquals(MethodHelper.getDate(time, "hh:mm aaa"), text(row, R.id.recents_details_time_tv));
		}
	}

	@Test
	public void doNotDisturbTogglesUnlessCallActive() {
		PreferenceProvider prefs = PreferenceProvider.getPrefInstance(host);
		// Position 1, the "Do not disturb" entry, is the row that carries the visible checkbox.
		View row = new MoreAdapter(host, new ArrayList<>(Arrays.asList("Balance", "Do not disturb")))
				.getView(1, null, list);
		CheckBox dnd = (CheckBox) row.findViewById(R.id.dontdistrub_check);
		assertEquals(View.VISIBLE, dnd.getVisibility());
		// Each click flips both the "dnd" preference and the box: false to true, then back to
		// false.
		dnd.performClick();
		assertTrue(prefs.getPrefBoolean("dnd"));
		assertTrue(dnd.isChecked());
		dnd.performClick();
		assertFalse(prefs.getPrefBoolean("dnd"));

		// This puts a call count of 1 into the "MoSIP" preferences file; commit writes
		// synchronously, so the next click already sees an active call.
		host.getSharedPreferences("MoSIP", 0).edit().putInt("CallCount", 1).commit();
		dnd.performClick();
		assertEquals("Please disconnect the call first", ShadowToast.getTextOfLatestToast());
		// The refused toggle leaves the preference and the box both unchecked, as they were before
		// the click.
		assertFalse(prefs.getPrefBoolean("dnd"));
		assertFalse(dnd.isChecked());
	}

	@Test
	public void aboutAddressesOpenMailChooserWithUsername() {
		// The username has to be stored before AboutActivity is created, because the mail subject
		// must end with "From: 447700900040".
		PreferenceProvider.getPrefInstance(host).setPrefString("login_username", "447700900040");
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		for (int id : new int[] { R.id.support_emial_address, R.id.sales_emial_address }) {
			about.findViewById(id).performClick();
			// getNextStartedActivity removes the intent it returns, so each loop pass sees only
			// the chooser started by its own click.
			Intent chooser = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			// For a mailto: URI the scheme-specific part is the bare address, and it must equal
			// the text of the view that was clicked.
			assertEquals(text(about.getWindow().getDecorView(), id), mail.getData().getSchemeSpecificPart());
			assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("From: 447700900040"));
		}
	}
}
