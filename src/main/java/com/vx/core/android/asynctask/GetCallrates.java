package com.vx.core.android.asynctask;

import android.os.AsyncTask;

import com.vx.core.android.service.OTPWebServicesCalling;
import com.vx.core.android.utils.MethodHelper;
import com.vx.ui.interfaces.CallRatesInterface;
import com.vx.utils.DataParser;

import org.json.JSONObject;

/**
 * Asks the provider's API for the rate of one code (a rate prefix and a dial code) and hands it,
 * or "No Data", to the interface on the main thread.
 */
abstract class GetCallrates extends AsyncTask<Void, Void, String> {

	final CallRatesInterface callRatesInterface;
	private final String code;

	GetCallrates(CallRatesInterface callRatesInterface, String code) {
		this.callRatesInterface = callRatesInterface;
		this.code = code;
	}

	@Override
	protected String doInBackground(Void... params) {
		String request = "request={\"LOGINUSER\":\"" + DataParser.api_usr + "\",\"LOGINSECRET\":\""
				+ MethodHelper.encrypt_SHA1(DataParser.api_pwd)
				+ "\",\"SECTION\":\"RATES\",\"ACTION\":\"CALLRATE\",\"DATA\":{\"CODE\":"
				+ JSONObject.quote(code) + "}}";
		try {
			JSONObject root = new JSONObject(new OTPWebServicesCalling().setUpHttpPost(DataParser.api_url, request));
			if (root.getString("STATUS").equalsIgnoreCase("SUCCESS")) {
				return root.getJSONObject("DATA").getString("RATE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "No Data";
	}
}
