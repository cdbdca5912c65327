/*
 * Static helpers with no state that the screens share. They show a short toast, hand SHA-1 hashing
 * to the sign-up validator, format epoch milliseconds with a pattern, look up a phone contact's
 * name by number, and label the active network by kind.
 */
package com.vx.core.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.widget.Toast;

import com.vx.ui.signup.OTPValidation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MethodHelper {

	public static void inform(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static String encrypt_SHA1(String stringToEncode) {
		return OTPValidation.encrypt_SHA1(stringToEncode);
	}

	/**
	 * A new SimpleDateFormat is built on each call, so it uses the default locale and time zone.
	 * The section headers call it with "dd MMM yyyy".
	 */
	public static String getDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * The display name of the phone contact with this number followed by "%24%yes", or the number
	 * followed by "%24%no" when there is none.
	 */
	public static String getContactName(String number, Context context) {
		// try-with-resources closes the cursor on every path, and a null cursor is skipped instead
		// of being closed.
		try (Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null)) {
			// When several contacts share the number, only the first match is used.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0) + "%24%yes";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no contact matches, when the query returns null, or when the query throws,
		// for example a SecurityException when contacts permission is missing.
		return number + "%24%no";
	}

	/** "Wifi" or "Data" for the active network's kind, "None" otherwise. */
	public static String chkStatus(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Any other network type, such as ethernet, falls through to "None", as does having no
		// active network.
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "Wifi";
		} else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "Data";
		}
		return "None";
	}
}
