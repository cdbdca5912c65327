package com.vx.ui.interfaces;

/** Receives the rates that the call-rate tasks fetch: the rate, or "No Data". */
public interface CallRatesInterface {

	void getCallratesLandLineVoice(String result);

	void getCallratesMobileMessage(String result);

	void getCallratesMobileVoice(String result);
}
