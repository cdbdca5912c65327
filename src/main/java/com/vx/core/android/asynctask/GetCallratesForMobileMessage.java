/*
 * Passes the rate that the shared background request fetched, or "No Data", to the interface's
 * mobile-message callback on the main thread.
 */
package com.vx.core.android.asynctask;

import com.vx.ui.interfaces.CallRatesInterface;

public class GetCallratesForMobileMessage extends GetCallrates {

	public GetCallratesForMobileMessage(CallRatesInterface callRatesInterface, String code) {
		super(callRatesInterface, code);
	}

	@Override
	protected void onPostExecute(String rate) {
		callRatesInterface.getCallratesMobileMessage(rate);
	}
}
