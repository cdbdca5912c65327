package com.vx.core.android.recents;

/**
 * One call record. The date is epoch milliseconds as text; the call type is "1" incoming, "2"
 * outgoing, "3" missed or "4" rejected.
 */
public class RecentsModel {

	private final String name, number, duration, date, calltype;

	public RecentsModel(String name, String number, String duration, String date, String calltype) {
		this.name = name;
		this.number = number;
		this.duration = duration;
		this.date = date;
		this.calltype = calltype;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getDuration() {
		return duration;
	}

	public String getDate() {
		return date;
	}

	public String getCalltype() {
		return calltype;
	}
}
