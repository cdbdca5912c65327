/*
 * Sends each launch to the screen chosen by the stored registration mark, then finishes, so it
 * never stays on the back stack.
 */
package com.vx.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vx.ui.signup.OTPGeneration;
import com.vx.utils.PreferenceProvider;

/** The launcher: Home for a registered dialer, else sign-up. */
public class SplashActivity extends Activity {

	/**
	 * LoginActivity sets these flags, and they last only as long as the process.
	 */
	public static boolean islogin, isloadcontacts, isregisterhit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key reads as "", so a fresh install goes to sign-up with no null check needed.
		boolean registered = PreferenceProvider.getPrefInstance(this).getPrefString("Registration")
				.equalsIgnoreCase("Registered");
		startActivity(new Intent(this, registered ? Home.class : OTPGeneration.class));
		finish();
	}
}
