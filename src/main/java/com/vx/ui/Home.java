/*
 * Hosts a one-page pager that holds the dialer. After a login sets the "isbalancehit" flag, it
 * fetches the balance once on a worker thread, saves it under "dialer_balance", and posts it to
 * the dialer's balance view on the main looper. Other code reaches that view through the static
 * pager while Home is alive, and onDestroy clears the pager so a destroyed view is never touched.
 */
package com.vx.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.labere.app.R;
import com.vx.ui.fragments.DialerFragment;
import com.vx.utils.DataParser;
import com.vx.utils.PreferenceProvider;

/** The main screen: a pager holding the dialer. */
public class Home extends FragmentActivity {

	/**
	 * Static so that updateDialerBalance works without an instance. It is set in onCreate and set
	 * back to null in onDestroy.
	 */
	public static ViewPager mViewPager;

	/** Shows a new balance on the dialer; does nothing while Home is not open. */
	public static void updateDialerBalance(String balance) {
		if (mViewPager != null) {
			// This searches the pager's view tree, so it finds nothing until the dialer fragment's
			// view is attached.
			TextView balanceView = (TextView) mViewPager.findViewById(R.id.dialer_balance);
			if (balanceView != null) {
				balanceView.setText(balance);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		mViewPager = (ViewPager) findViewById(R.id.home_pager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return new DialerFragment();
			}

			@Override
			public int getCount() {
				return 1;
			}
		});

		final PreferenceProvider prefs = PreferenceProvider.getPrefInstance(getApplicationContext());
		if (prefs.getPrefBoolean("isbalancehit")) {
			// The flag is cleared before the request starts, so a recreated Home, for example
			// after a rotation, does not fetch again even if this fetch fails.
			prefs.setPrefBoolean("isbalancehit", false);
			new Thread() {
				@Override
				public void run() {
					// This network call has to run off the main thread. The result is saved first,
					// so DialerFragment shows it the next time it is created.
					final String balance = DataParser.getBalance(DataParser.bal_url,
							prefs.getPrefString("login_username"), prefs.getPrefString("login_password"));
					prefs.setPrefString("dialer_balance", balance);
					// Views may only be changed on the main looper, so the update is posted there.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							updateDialerBalance(balance);
						}
					});
				}
			}.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mViewPager = null;
	}
}
