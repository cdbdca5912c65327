package com.vx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.labere.app.R;

import com.vx.core.android.service.OTPWebServicesCalling;
import com.vx.core.android.utils.MethodHelper;
import com.vx.ui.Home;
import com.vx.ui.LoginActivity;
import com.vx.utils.DataParser;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import provider.ProviderServer;

/** Runs the provider's stand-in (stubs/) in-process and points DataParser at it; test helpers. */
public class Provider {

	static ProviderServer server;

	public static ProviderServer start() throws Exception {
		if (server == null) {
			server = new ProviderServer(0);
			System.setProperty("provider.server", "http://127.0.0.1:" + server.port());
		}
		return server;
	}

	/** Runs the main looper until the condition holds: the app's background tasks answer on it. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 500) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits for a shown dialog holding this view, and returns the view's text. */
	static String awaitDialog(int viewId) throws InterruptedException {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return dialogText(viewId);
	}

	static String dialogText(int viewId) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(viewId)).getText().toString();
	}

	static void click(int viewId) {
		ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
	}

	/** Signs a number up through the API, as its owner would, and returns the account's password. */
	static String account(String number) throws Exception {
		start();
		request(new JSONObject().put("PIN", number).put("TYPE", "1"));
		return request(new JSONObject().put("PIN", number).put("TYPE", "2").put("OTP", server.codeSentTo(number)))
				.getJSONObject("DATA").getString("PASSWORD");
	}

	/** Signs a number up, logs the dialer in with it through LoginActivity and opens Home. */
	static Home login(String number) throws Exception {
		String password = account(number);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username_edit)).setText(number);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return Robolectric.buildActivity(Home.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static JSONObject request(JSONObject data) throws Exception {
		return new JSONObject(new OTPWebServicesCalling().setUpHttpPost(DataParser.api_url, "request="
				+ new JSONObject().put("LOGINUSER", DataParser.api_usr)
						.put("LOGINSECRET", MethodHelper.encrypt_SHA1(DataParser.api_pwd))
						.put("SECTION", "OTP").put("ACTION", "OTPREQUEST").put("DATA", data)));
	}
}
