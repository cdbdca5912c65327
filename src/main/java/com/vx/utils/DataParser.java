package com.vx.utils;

import com.vx.core.android.db.AccountsDB;
import com.vx.core.android.service.OTPWebServicesCalling;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The provider's API settings and the calls that are not a screen's own. The server is the
 * setting "provider.server" (a system property), this machine by default.
 */
public class DataParser {

	public static String api_usr = "dialerapp";
	public static String api_pwd = "dialerapp-secret";
	public static String package_id = "1";

	static String server = System.getProperty("provider.server", "http://127.0.0.1:8089");
	public static String api_url = server + "/api";
	public static String bal_url = server + "/balance";
	/** u1s1er is the user, d1n2u3m the number, smstext the text and zz an "&". */
	public static String sms = server + "/sms?user=u1s1erzznumber=d1n2u3mzztext=smstext";

	/** The user's balance as the text to show, or "" when the server gives none. */
	public static String getBalance(String url, String user, String password) {
		try {
			String response = new OTPWebServicesCalling().setUpHttpPost(url,
					"username=" + URLEncoder.encode(user, "UTF-8") + "&password="
							+ URLEncoder.encode(password, "UTF-8"));
			JSONObject root = new JSONObject(response);
			if (root.getString("STATUS").equalsIgnoreCase("SUCCESS")) {
				return "€ " + root.getJSONObject("DATA").getString("BALANCE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** Keeps the SIP account the server gave and marks the dialer registered. */
	public static void setstaticData(String user, String password, AccountsDB accountsDb,
			PreferenceProvider prefs) {
		accountsDb.saveAccount(user, password);
		prefs.setPrefString("Registration", "Registered");
	}
}
