/*
 * Checks the trimmed username and password, then stores them as login, SIP and balance
 * credentials. It saves the account and the registration mark, sets SplashActivity's static
 * startup flags, and replaces itself with Home.
 */
package com.vx.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.labere.app.R;
import com.vx.core.android.db.AccountsDB;
import com.vx.core.android.utils.MethodHelper;
import com.vx.utils.DataParser;
import com.vx.utils.PreferenceProvider;

/** Login with an existing account: stores it as sign-up does and opens Home. */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		final EditText username = (EditText) findViewById(R.id.login_username_edit);
		final EditText password = (EditText) findViewById(R.id.login_password_edit);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user = username.getText().toString().trim();
				String pass = password.getText().toString().trim();
				// The fields were trimmed, so input made only of spaces counts as empty and gets
				// the same toast.
				if (user.length() == 0) {
					MethodHelper.inform(LoginActivity.this, "Please enter the Username");
				} else if (pass.length() == 0) {
					MethodHelper.inform(LoginActivity.this, "Please enter the Password");
				} else {
					PreferenceProvider prefs = PreferenceProvider.getPrefInstance(getApplicationContext());
					prefs.setPrefString("login_username", user);
					prefs.setPrefString("login_password", pass);
					// Tells Home to fetch the balance once, the next time it is created.
					prefs.setPrefBoolean("isbalancehit", true);
					prefs.setPrefString("sipusername", user);
					prefs.setPrefString("sippassword", pass);
					// Sets "Registration" to "Registered", which SplashActivity reads on later
					// launches to skip sign-up.
					DataParser.setstaticData(user, pass, new AccountsDB(LoginActivity.this), prefs);
					SplashActivity.islogin = true;
					SplashActivity.isloadcontacts = true;
					SplashActivity.isregisterhit = true;
					startActivity(new Intent(LoginActivity.this, Home.class));
					// finish() removes login from the back stack, so Back from Home does not
					// return here.
					finish();
				}
			}
		});
	}
}
