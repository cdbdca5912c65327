/*
 * Robolectric tests of sign-up, login and start-up against the in-process provider server.
 * OTPGeneration sends a number and opens OTPValidation with the full number; OTPValidation takes
 * the code either typed or read from an incoming SMS broadcast. ZoneSelectActivity returns the
 * dial code that OTPGeneration puts in front of the number, and LoginActivity stores credentials.
 * SplashActivity picks the first screen from the "Registration" preference. Tests read the issued
 * code from Provider.server.codeSentTo, wait on the main looper for alert dialogs and started
 * intents, and check PreferenceProvider values.
 */
package com.vx;

import static com.vx.Provider.await;
import static com.vx.Provider.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.labere.app.R;
import com.vx.ui.Home;
import com.vx.ui.LoginActivity;
import com.vx.ui.SplashActivity;
import com.vx.ui.ZoneSelectActivity;
import com.vx.ui.signup.OTPGeneration;
import com.vx.ui.signup.OTPValidation;
import com.vx.utils.DataParser;
import com.vx.utils.PreferenceProvider;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, code check, resend, country choice, login and start. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	private PreferenceProvider prefs;

	@Before
	public void setUp() throws Exception {
		Provider.start();
		// These are the application-wide preferences, the same store the screens write to.
		prefs = PreferenceProvider.getPrefInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Uses the default country, India (+91), so "9876500001" reaches the server as "919876500001".
	 */
	private static OTPGeneration sendNumber(String number) throws Exception {
		OTPGeneration screen = Robolectric.setupActivity(OTPGeneration.class);
		((EditText) screen.findViewById(R.id.mobile_number_edit)).setText(number);
		screen.findViewById(R.id.signup_submit).performClick();
		return screen;
	}

	/**
	 * Builds the screen directly with the "complete_phNo" extra that OTPGeneration passes, so code
	 * tests can skip the first screen.
	 */
	private static OTPValidation validation(String number) {
		return Robolectric.buildActivity(OTPValidation.class,
				new Intent().putExtra("complete_phNo", number)).setup().get();
	}

	private static void submitCode(Activity screen, String code) {
		((EditText) screen.findViewById(R.id.onetime_password_edit)).setText(code);
		screen.findViewById(R.id.next_submit).performClick();
	}

	/**
	 * Waits until the screen has started an activity, then takes that intent.
	 */
	private static Intent awaitStarted(Activity screen) throws InterruptedException {
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void numberSentForCodeOpensValidationWithIt() throws Exception {
		OTPGeneration screen = sendNumber("9876500001");
		assertTrue(awaitDialog(R.id.tv_alert_message).contains("successfully"));
		// The next screen opens only after the alert's OK button is clicked.
		Provider.click(R.id.btn_alert_ok);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(OTPValidation.class.getName(), next.getComponent().getClassName());
		assertEquals("919876500001", next.getStringExtra("complete_phNo"));
		assertNotNull(Provider.server.codeSentTo("919876500001"));
	}

	@Test
	public void numberFieldChecksAndServerAnswers() throws Exception {
		// An empty number and a six-digit number are refused on the screen with toasts.
		// "98765abcd" gets past those checks and is refused by the server, which accepts digits
		// only.
		sendNumber("");
		assertEquals("Please enter the Mobile Number", ShadowToast.getTextOfLatestToast());
		sendNumber("987650");
		assertEquals("Please enter the Valid Phone Number", ShadowToast.getTextOfLatestToast());
		OTPGeneration screen = sendNumber("98765abcd");
		assertEquals("Invalid phone number", awaitDialog(R.id.tv_alert_message));
		Provider.click(R.id.btn_alert_ok);
		// A failed request leaves the user on this screen.
		assertTrue(shadowOf(screen).peekNextStartedActivity() == null);

		String api = DataParser.api_url;
		// Nothing listens on port 1 of the loopback address, so the request fails and the screen
		// shows "Invalid Response". DataParser.api_url is static, so finally restores it for later
		// tests.
		DataParser.api_url = "http://127.0.0.1:1/api";
		try {
			sendNumber("9876500009");
			assertEquals("Invalid Response", awaitDialog(R.id.tv_alert_message));
		} finally {
			DataParser.api_url = api;
		}
	}

	@Test
	public void rightCodeStoresAccountAndOpensHome() throws Exception {
		sendNumber("9876500002");
		// Waiting for the success dialog makes sure the server has stored the code before it is
		// read.
		awaitDialog(R.id.tv_alert_message);
		OTPValidation screen = validation("919876500002");
		submitCode(screen, Provider.server.codeSentTo("919876500002"));
		assertEquals(Home.class.getName(), awaitStarted(screen).getComponent().getClassName());
		assertEquals("919876500002", prefs.getPrefString("login_username"));
		// The password is one the server generated, so only a non-empty value is checked.
		assertTrue(prefs.getPrefString("login_password").length() > 0);
		assertEquals("Registered", prefs.getPrefString("Registration"));
	}

	@Test
	public void codeBySmsIsFilledInAndChecked() throws Exception {
		sendNumber("9876500003");
		awaitDialog(R.id.tv_alert_message);
		OTPValidation screen = validation("919876500003");
		String code = Provider.server.codeSentTo("919876500003");
		// The SMS_RECEIVED broadcast's "pdus" extra holds raw PDUs. The validation screen takes
		// the code from the text, fills the field with it and submits it without a click.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { deliverPdu("Your One Time Password is " + code) }));
		assertEquals(Home.class.getName(), awaitStarted(screen).getComponent().getClassName());
		assertEquals(code, ((TextView) screen.findViewById(R.id.onetime_password_edit)).getText().toString());
	}

	/** A GSM SMS-DELIVER PDU carrying the text in UCS-2. */
	private static byte[] deliverPdu(String text) {
		// UTF-16BE uses two bytes per character here: the 32-character text ("Your One Time
		// Password is " plus six digits) gives a 64-byte body.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(new byte[] { 0, 0x04, 4, (byte) 0x81, 0x21, 0x43, 0, 0x08, 0x62, 0x21, 0x61, 0x21, 0, 0, 0,
				(byte) body.length });
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}

	@Test
	public void wrongOrShortCodeIsRefused() throws Exception {
		// No code was ever requested for this number, so any six digits fail on the server.
		OTPValidation screen = validation("919876500004");
		submitCode(screen, "");
		assertEquals("Please enter the OTP code", ShadowToast.getTextOfLatestToast());
		// Three digits are refused on the screen. "000000" passes the length check and is refused
		// by the server, after which the field is cleared.
		submitCode(screen, "123");
		assertEquals("Please enter the valid OTP code", ShadowToast.getTextOfLatestToast());
		submitCode(screen, "000000");
		assertEquals("Invalid OTP", awaitDialog(R.id.tv_alert_message));
		assertEquals("", ((TextView) screen.findViewById(R.id.onetime_password_edit)).getText().toString());
		assertTrue(shadowOf(screen).peekNextStartedActivity() == null);
	}

	@Test
	public void resendAfterTimerAsksForNewCode() throws Exception {
		OTPValidation screen = validation("919876500005");
		// The resend timer runs on the main looper, and idleFor moves its clock forward. The
		// button is still disabled at 2 s and enabled by 92 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(!screen.findViewById(R.id.resend_submit).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertTrue(screen.findViewById(R.id.resend_submit).isEnabled());
		screen.findViewById(R.id.resend_submit).performClick();
		// Here the success text is checked in the dialog title, where the sign-up test checks the
		// message view.
		assertTrue(awaitDialog(R.id.tv_alert_title).contains("successfully"));
		assertNotNull(Provider.server.codeSentTo("919876500005"));
	}

	@Test
	public void chosenCountryCodeGoesIntoNumberSent() throws Exception {
		OTPGeneration screen = Robolectric.setupActivity(OTPGeneration.class);
		assertEquals("India(+91)", ((TextView) screen.findViewById(R.id.country_code_edit)).getText().toString());
		screen.findViewById(R.id.country_code_edit).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		ZoneSelectActivity picker = Robolectric.buildActivity(ZoneSelectActivity.class, pick).setup().get();
		// Item 3 of the picker is United Kingdom; its result extra "CountryCode" holds "United
		// Kingdom(+44)".
		shadowOf(picker.getListView()).performItemClick(3);
		assertEquals("United Kingdom(+44)", shadowOf(picker).getResultIntent().getStringExtra("CountryCode"));
		// The picker's result is fed back to the first screen by hand; after it the field shows
		// "United Kingdom+44".
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("United Kingdom+44", ((TextView) screen.findViewById(R.id.country_code_edit)).getText().toString());

		((EditText) screen.findViewById(R.id.mobile_number_edit)).setText("7700900001");
		screen.findViewById(R.id.signup_submit).performClick();
		awaitDialog(R.id.tv_alert_message);
		// With +44 chosen, "7700900001" is sent as "447700900001".
		assertNotNull(Provider.server.codeSentTo("447700900001"));
	}

	@Test
	public void loginStoresAccountAndReachesHome() throws Exception {
		LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
		// With no username or no password, the screen stops at a toast before starting anything.
		screen.findViewById(R.id.login_button).performClick();
		assertEquals("Please enter the Username", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.login_username_edit)).setText("447700900002");
		screen.findViewById(R.id.login_button).performClick();
		assertEquals("Please enter the Password", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.login_password_edit)).setText("secret");
		screen.findViewById(R.id.login_button).performClick();
		// Home is started within the click itself, with no wait on the looper, for a number the
		// server never signed up.
		assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("447700900002", prefs.getPrefString("sipusername"));
		assertEquals("Registered", prefs.getPrefString("Registration"));
	}

	@Test
	public void startOpensSignUpForNewUserAndHomeWhenRegistered() {
		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		// With no stored registration the first screen is sign-up.
		assertEquals(OTPGeneration.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		prefs.setPrefString("Registration", "Registered");
		splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Once "Registration" is "Registered", the splash opens Home and finishes itself.
		assertTrue(splash.isFinishing());
	}
}
