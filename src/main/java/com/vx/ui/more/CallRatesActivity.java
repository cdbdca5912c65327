/*
 * Shows landline voice, mobile SMS and mobile voice rates for one country passed in the "country"
 * extra. onCreate parses the name and code, looks up a matching flag image and starts three rate
 * lookup tasks. Each task reports back through its own CallRatesInterface callback, which formats
 * only its own text view, so results may arrive in any order.
 */
package com.vx.ui.more;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.labere.app.R;
import com.vx.core.android.asynctask.GetCallratesForLandLine;
import com.vx.core.android.asynctask.GetCallratesForMobileMessage;
import com.vx.core.android.asynctask.GetCallratesForMobileVoice;
import com.vx.ui.interfaces.CallRatesInterface;

public class CallRatesActivity extends Activity implements CallRatesInterface {
	private ImageView mCallRatesBack;
	private TextView mCallRatesCountryName;
	private TextView mLandlineVoiceRatesTextView;
	private TextView mMobileMessageRatesTextView;
	private TextView mMobileVoiceRatesTextView;
	private ImageView mCountryFlags;

	private String mLandlineVoiceRates;
	private String mMobileMessageRates;
	private String mMobileVoiceRates;
	private String mCountryName;
	private String mCountryCode;
	private GetCallratesForLandLine mLandLineVoiceTask;
	private GetCallratesForMobileMessage mMobileMessageTask;
	private GetCallratesForMobileVoice mMobileVoiceTask;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_callrates);

		mLandlineVoiceRatesTextView = (TextView) findViewById(R.id.landline_voice_rate);
		mMobileMessageRatesTextView = (TextView) findViewById(R.id.mobile_message_rate);
		mMobileVoiceRatesTextView = (TextView) findViewById(R.id.mobile_voice_rate);
		mCallRatesBack = (ImageView) findViewById(R.id.callrates_back);
		mCallRatesCountryName = (TextView) findViewById(R.id.callrates_country_name);
		mCountryFlags = (ImageView) findViewById(R.id.callrates_country_image);

		mCallRatesCountryName.setSelected(true);
		// getExtras() must be non-null and must hold "country", whose text is expected to contain
		// a name and a code marked by '+'.
		mCountryName = getIntent().getExtras().getString("country");
		Log.i("CallRatesActivity", "mCountryName :" + mCountryName);
		mCallRatesCountryName.setText(mCountryName);
		// Strips parentheses and splits on '+', so "France(+33)" becomes "France+33" and then
		// ["France", "33"]. Text without a '+' gives a single element, and reading index 1 then
		// throws.
		String[] CountryCode = mCountryName.replaceAll("[()]", "").split("\\+");
		Log.i("CallRatesActivity", "CountryName and country code: " + CountryCode[0] + "," + CountryCode[1]);
		mCountryCode = CountryCode[1];

		String[] countries = getResources().getStringArray(R.array.CountryCodes);
		String countryCode="";
		// Each CountryCodes entry is split on commas: field 0 is the image suffix, field 1 must
		// contain the code and field 2 the name. The loop does not stop at a match, so the last
		// matching entry wins; with no match, countryCode stays empty.
		for (int i = 0; i < countries.length; i++) {
			String[] flag = countries[i].split(",");

			if((flag[2].contains(CountryCode[0]) || flag[2].equalsIgnoreCase(CountryCode[0]))
					&&  flag[1].contains(CountryCode[1]) ) {
				countryCode = flag[0];
			}
		}

		// The flag drawable is found by name: a prefix string plus the suffix, in the resource
		// type named by another string. getIdentifier returns 0 when no such resource exists.
		String picURI = this.getString(R.string.callrates_labere_message)+countryCode;
		int drawableResourceMessageId = this.getResources().getIdentifier(picURI, this.getString(R.string.dialpad_drawable_message), this.getPackageName());

		mCountryFlags.setImageResource(drawableResourceMessageId);
		// The three tasks receive the same country code behind three different prefixes that vary
		// only in their count of '#'.
		String country_code="555##"+mCountryCode;
		mLandLineVoiceTask = new GetCallratesForLandLine(this, country_code);
		// From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread pool
		// executor lets the three lookups run together.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mLandLineVoiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mLandLineVoiceTask.execute();
		}


		country_code="555###"+mCountryCode;
		mMobileMessageTask = new GetCallratesForMobileMessage(this, country_code);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mMobileMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mMobileMessageTask.execute();
		}


		country_code="555#"+mCountryCode;
		mMobileVoiceTask = new GetCallratesForMobileVoice(this, country_code);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mMobileVoiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mMobileVoiceTask.execute();
		}



		mCallRatesBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * A result that is non-empty and is not "No Data" (in any case) gets a euro prefix, so "0.05"
	 * shows as "Voice: € 0.05". "No Data", an empty result or null is shown unchanged after the
	 * label.
	 */
	@Override
	public void getCallratesLandLineVoice(String result) {
		if (result != null && !result.equalsIgnoreCase("No Data") && !result.equals("")) {
			mLandlineVoiceRates = "€ " + result;
		} else {
			mLandlineVoiceRates = result;
		}
		mLandlineVoiceRatesTextView.setText("Voice: " + mLandlineVoiceRates);
		Log.i("CallRatesActivity", "LandLine CallRates:" + mLandlineVoiceRates);
	}

	/**
	 * Uses the landline callback's formatting and writes to the SMS line.
	 */
	@Override
	public void getCallratesMobileMessage(String result) {
		if (result != null && !result.equalsIgnoreCase("No Data") && !result.equals("")) {
			mMobileMessageRates = "€ " + result;
		} else {
			mMobileMessageRates = result;
		}
		mMobileMessageRatesTextView.setText("SMS: " + mMobileMessageRates);
		Log.i("CallRatesActivity", "mMobileMessageRates :" + mMobileMessageRates);
	}

	/**
	 * Uses the same formatting again. Its label is "Voice:", the same as the landline line.
	 */
	@Override
	public void getCallratesMobileVoice(String result) {
		if (result != null && !result.equalsIgnoreCase("No Data") && !result.equals("")) {
			mMobileVoiceRates = "€ " + result;
		}else {
			mMobileVoiceRates = result;
		}

		mMobileVoiceRatesTextView.setText("Voice: " + mMobileVoiceRates);
		Log.i("CallRatesActivity", "mMobileVoiceRates :" + mMobileVoiceRates);
	}
}
