/*
 * Robolectric tests that drive the account screens against the local provider, started before
 * every test. Each logged-in test uses its own number through Provider.login and waits until Home
 * shows the starting "€ 5.00". It then fills fields, clicks buttons, and checks toasts, the shared
 * alert dialog, whether the screen is finishing, and the balance the server reports. Results from
 * balance, transfer, payment and rate requests arrive off the main thread, so checks on them wait
 * through Provider.await or awaitDialog.
 */
package com.vx;

import static com.vx.Provider.await;
import static com.vx.Provider.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.labere.app.R;
import com.paypal.android.sdk.payments.Paid;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.vx.ui.Home;
import com.vx.ui.more.BalanceTransfer;
import com.vx.ui.more.CallRatesActivity;
import com.vx.ui.more.PayPalActivity;
import com.vx.utils.DataParser;
import com.vx.utils.PreferenceProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Balance transfer, PayPal recharge and call rates. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		Provider.start();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Logs in with a new account and opens Home, which shows its starting balance. */
	private static Home home(String number) throws Exception {
		Home home = Provider.login(number);
		// Each new account starts at 5.00. Waiting for it proves Home's background fetch has
		// landed before the test moves any money.
		await(() -> text(home, R.id.dialer_balance).equals("€ 5.00"));
		return home;
	}

	private static BalanceTransfer transfer(String number, String amount) {
		BalanceTransfer screen = Robolectric.setupActivity(BalanceTransfer.class);
		((EditText) screen.findViewById(R.id.transfer_mobile_number)).setText(number);
		((EditText) screen.findViewById(R.id.transfer_balance)).setText(amount);
		screen.findViewById(R.id.transfer_send_button).performClick();
		return screen;
	}

	@Test
	public void transferMovesMoneyAndRefreshesDialerBalance() throws Exception {
		Home home = home("447700900010");
		String password = Provider.account("447700900011");
		// Moves 2 from a 5.00 account, so the sender should fall to 3.00 and the receiver should
		// rise from 5.00 to 7.00.
		BalanceTransfer screen = transfer("447700900011", "2");
		// Checked straight after the click, while the request is still out, so the button is
		// already disabled.
		assertFalse(screen.findViewById(R.id.transfer_send_button).isEnabled());
		assertTrue(awaitDialog(R.id.tv_alert_message).contains("successfully"));
		Provider.click(R.id.btn_alert_ok);
		// Tapping OK on the success alert finishes the transfer screen.
		assertTrue(screen.isFinishing());
		// Home's dialer shows the sender's new balance, 5.00 − 2 = 3.00, without being reopened.
		await(() -> text(home, R.id.dialer_balance).equals("€ 3.00"));
		assertEquals("€ 7.00", DataParser.getBalance(DataParser.bal_url, "447700900011", password));
	}

	@Test
	public void transferFieldsAndRefusal() throws Exception {
		home("447700900012");
		// An empty number is refused on the spot with a toast, so the latest toast can be read
		// without waiting.
		transfer("", "2");
		assertEquals("Please enter the required details to transfer", ShadowToast.getTextOfLatestToast());
		// An amount with a trailing space is refused as not valid rather than trimmed.
		transfer("447700900011", "2 ");
		assertEquals("Please enter the valid details to transfer", ShadowToast.getTextOfLatestToast());
		// Sending 100 from a 5.00 balance, here to the user's own number, is refused in the alert.
		// The screen stays open and the button is enabled again.
		BalanceTransfer screen = transfer("447700900012", "100");
		assertEquals("Insufficient balance", awaitDialog(R.id.tv_alert_message));
		Provider.click(R.id.btn_alert_ok);
		assertFalse(screen.isFinishing());
		assertTrue(screen.findViewById(R.id.transfer_send_button).isEnabled());
	}

	private static Intent proceed(PayPalActivity screen) throws InterruptedException {
		screen.findViewById(R.id.ten_dollers).performClick();
		screen.findViewById(R.id.paypal_proceed_button).performClick();
		// The payment screen starts after a delay, so the test waits for it to be queued. Peeking
		// leaves it in the queue, and the get that follows takes it out.
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void rechargeStaysUnpaidWhenCancelledAndCreditsWhenPaid() throws Exception {
		Home home = home("447700900020");
		PayPalActivity screen = Robolectric.setupActivity(PayPalActivity.class);
		// Proceeding before any amount is picked only shows a toast.
		screen.findViewById(R.id.paypal_proceed_button).performClick();
		assertEquals("Please select the Amount", ShadowToast.getTextOfLatestToast());

		Intent pay = proceed(screen);
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		// The payment travels as a parcelable extra, and its JSON form exposes the amount and the
		// currency.
		PayPalPayment payment = pay.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		JSONObject json = payment.toJSONObject();
		assertEquals("10", json.getString("amount"));
		assertEquals("EUR", json.getString("currency_code"));
		// A cancelled result shows a toast and clears the chosen amount, which is why proceed
		// picks ten again.
		shadowOf(screen).receiveResult(pay, Activity.RESULT_CANCELED, null);
		assertEquals("User cancelled payment", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.findViewById(R.id.ten_dollers).isSelected());

		pay = proceed(screen);
		shadowOf(screen).receiveResult(pay, Activity.RESULT_OK, new Intent()
				.putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, Paid.confirmation(payment, "PAY-1")));
		// The success dialog shows the recharge with six decimals, while the dialer shows two:
		// 5.00 + 10 = 15.00.
		assertEquals("€ 10.000000", awaitDialog(R.id.recharge_amount_tv));
		assertEquals("PAY-1", Provider.dialogText(R.id.transactionid_success_tv));
		Provider.click(R.id.done_button);
		assertTrue(screen.isFinishing());
		await(() -> text(home, R.id.dialer_balance).equals("€ 15.00"));
	}

	@Test
	public void rechargeNeedsRegistrationAndAKnownUser() throws Exception {
		// No one logs in here, so the registration mark is still unset and proceeding is refused
		// with a toast.
		PayPalActivity screen = Robolectric.setupActivity(PayPalActivity.class);
		screen.findViewById(R.id.ten_dollers).performClick();
		screen.findViewById(R.id.paypal_proceed_button).performClick();
		assertEquals("Please Register the dialer", ShadowToast.getTextOfLatestToast());
		PreferenceProvider.getPrefInstance(screen).setPrefString("Registration", "Registered");
		screen = Robolectric.setupActivity(PayPalActivity.class);
		screen.findViewById(R.id.ten_dollers).performClick();
		screen.findViewById(R.id.paypal_proceed_button).performClick();
		// With the registration mark set but no stored login, the recharge fails with "Unknown
		// user" in the error dialog and the amount is deselected.
		assertEquals("Unknown user", awaitDialog(R.id.paypal_error_message_tv));
		assertFalse(screen.findViewById(R.id.ten_dollers).isSelected());
	}

	private static CallRatesActivity rates(String country) throws InterruptedException {
		// The country extra uses the list's "name (+code)" form.
		CallRatesActivity screen = Robolectric.buildActivity(CallRatesActivity.class,
				new Intent().putExtra("country", country)).setup().get();
		// Each of the three rates comes from its own background task, so the test waits until
		// every view has text.
		await(() -> text(screen, R.id.landline_voice_rate).length() > 0 && text(screen, R.id.mobile_voice_rate).length() > 0
				&& text(screen, R.id.mobile_message_rate).length() > 0);
		return screen;
	}

	@Test
	public void ratesShownForCountryAndNoDataForOneWithout() throws Exception {
		CallRatesActivity screen = rates("India (+91)");
		// The rates appear with four decimals after a "Voice:" or "SMS:" prefix.
		assertEquals("Voice: € 0.0120", text(screen, R.id.landline_voice_rate));
		assertEquals("Voice: € 0.0150", text(screen, R.id.mobile_voice_rate));
		assertEquals("SMS: € 0.0300", text(screen, R.id.mobile_message_rate));
		screen = rates("Spain (+34)");
		// Spain has no rates on the provider, so each task's "No Data" fallback appears after its
		// prefix.
		assertEquals("Voice: No Data", text(screen, R.id.landline_voice_rate));
		assertEquals("SMS: No Data", text(screen, R.id.mobile_message_rate));
	}
}
