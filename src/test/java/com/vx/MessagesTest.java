/*
 * Robolectric tests that drive NewMessageActivity and SendMessageActivity against the provider
 * server that Provider.start runs in the same process. They enter recipients, send text, and then
 * check the toasts, the rows SmsDBManager stores per number, and the history list, which mixes
 * date strings with MessageModel items. Sends answer asynchronously on the main looper, so tests
 * wait with Provider.await for the expected toast. The last test opens a chat from a contact row's
 * chat icon.
 */
package com.vx;

import static com.vx.Provider.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.labere.app.R;
import com.vx.core.android.contacts.ContactsDetailsModel;
import com.vx.core.android.db.SmsDBManager;
import com.vx.core.android.model.MessageModel;
import com.vx.core.android.utils.MethodHelper;
import com.vx.ui.adapters.ContactsDetailsAdapter;
import com.vx.ui.messages.NewMessageActivity;
import com.vx.ui.messages.SendMessageActivity;
import com.vx.utils.PreferenceProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** New messages: recipients, sending, history and delete; the chat opened from a contact. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void setUp() throws Exception {
		// start reuses one static server and sets the system property only once, so calling it
		// before every test is harmless.
		Provider.start();
	}

	private static void send(Activity screen, String message) {
		((EditText) screen.findViewById(R.id.new_message_edit_field)).setText(message);
		screen.findViewById(R.id.new_message_send_image).performClick();
	}

	/**
	 * Counts the stored rows for one number, opening and closing its own database handle around
	 * the query.
	 */
	private static int rows(Activity screen, String number) {
		SmsDBManager db = new SmsDBManager(screen);
		db.open();
		int rows = db.getAllRowsAsArraysAllNums(number).size();
		db.close();
		return rows;
	}

	@Test
	public void sendToTwoShowsLastHistoryAndDeleteRemovesRow() throws Exception {
		// Signing in registers the app, so the send does not stop at the "Please Register" check.
		Provider.login("447700900030");
		NewMessageActivity screen = Robolectric.setupActivity(NewMessageActivity.class);
		// A timestamp one day back gives the seeded row a different date header from the message
		// sent now.
		long yesterday = System.currentTimeMillis() - 86_400_000L;
		SmsDBManager db = new SmsDBManager(screen);
		db.open();
		ContentValues earlier = new ContentValues();
		earlier.put("table_row_number", "5550002");
		earlier.put("table_row_time", String.valueOf(yesterday));
		earlier.put("table_row_message", "Earlier");
		earlier.put("table_row_type", "6");
		earlier.put("table_row_user_id", "");
		db.addRow("database_table_sms", earlier);
		db.close();
		EditText number = (EditText) screen.findViewById(R.id.new_message_sending_number);
		// Text ending in a comma is taken as a recipient; after two numbers the layout holds three
		// children.
		number.setText("5550001,");
		number.setText("5550002,");
		assertEquals(3, ((LinearLayout) screen.findViewById(R.id.new_message_numbers_layout)).getChildCount());
		send(screen, "Hello");
		await(() -> "Your Message Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
		// One row is stored for the first recipient, so the send went to both numbers.
		assertEquals(1, rows(screen, "5550001"));

		ListView list = (ListView) screen.findViewById(R.id.new_message_listview);
		ListAdapter history = list.getAdapter();
		// The history is for the last recipient, 5550002, and holds four items in date order:
		// yesterday's date, "Earlier", today's date, "Hello".
		assertEquals(4, history.getCount());
		assertEquals(MethodHelper.getDate(yesterday, "dd MMM yyyy"), history.getItem(0));
		assertEquals("Earlier", ((MessageModel) history.getItem(1)).getMessage());
		assertEquals(MethodHelper.getDate(System.currentTimeMillis(), "dd MMM yyyy"), history.getItem(2));
		MessageModel message = (MessageModel) history.getItem(3);
		assertEquals("Hello", message.getMessage());
		assertEquals("5550002", message.getMessageContactNumber());

		// populateItems lays the rows out so getChildAt(3), the "Hello" row, exists. Dialog item 0
		// deletes that message. Its lone date header goes with it, which leaves 2 items, and the
		// stored rows for 5550002 drop from 2 to 1.
		shadowOf(list).populateItems();
		list.getChildAt(3).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(1, rows(screen, "5550002"));
	}

	@Test
	public void sendChecksRecipientsRegistrationTextAndServerAnswer() throws Exception {
		NewMessageActivity screen = Robolectric.setupActivity(NewMessageActivity.class);
		EditText number = (EditText) screen.findViewById(R.id.new_message_sending_number);
		number.setText("abc,");
		number.setText("5550003,");
		// The DEL key removes the entered recipient, so the send that follows finds no number.
		number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		send(screen, "Hi");
		assertEquals("Please enter number", ShadowToast.getTextOfLatestToast());
		number.setText("5550003,");
		send(screen, "Hi");
		// This test never logs in, so the app is not yet registered.
		assertEquals("Please Register", ShadowToast.getTextOfLatestToast());
		PreferenceProvider prefs = PreferenceProvider.getPrefInstance(screen);
		prefs.setPrefString("Registration", "Registered");
		prefs.setPrefString("login_username", "447700900099");
		// A message of only a space is refused, so the text is trimmed before the empty check.
		send(screen, " ");
		assertEquals("Please enter the Message", ShadowToast.getTextOfLatestToast());
		send(screen, "Hi");
		// 447700900099 was never signed up on the server, which answers "Unknown user"; no history
		// adapter is set and no row is stored.
		await(() -> "Unknown user".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) screen.findViewById(R.id.new_message_listview)).getAdapter());
		assertEquals(0, rows(screen, "5550003"));
	}

	@Test
	public void chatIconOpensSendMessageWithNumberAsRecipient() throws Exception {
		Provider.login("447700900031");
		Activity host = Robolectric.setupActivity(Activity.class);
		ContactsDetailsAdapter adapter = new ContactsDetailsAdapter(host,
				new ArrayList<>(Arrays.asList(new ContactsDetailsModel("5550004", "2"))), "Mobile");
		// The chat icon starts SendMessageActivity with an intent that carries the row's number.
		adapter.getView(0, null, new ListView(host)).findViewById(R.id.contact_details_chat_img).performClick();
		Intent chat = shadowOf(host).getNextStartedActivity();
		assertEquals(SendMessageActivity.class.getName(), chat.getComponent().getClassName());

		// Building the activity from the captured intent passes that number in, and it becomes the
		// first recipient chip.
		SendMessageActivity screen = Robolectric.buildActivity(SendMessageActivity.class, chat).setup().get();
		View chip = ((LinearLayout) screen.findViewById(R.id.new_message_numbers_layout)).getChildAt(0);
		assertEquals("5550004", ((TextView) chip.findViewById(R.id.smsNumberOrName)).getText().toString());
		send(screen, "Hi there");
		await(() -> "Your Message Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(screen, "5550004"));
	}
}
