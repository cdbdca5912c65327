/*
 * Holds the fields of one message, filled through setters. Each field stays null until it is set,
 * and the name has a setter but no getter.
 */
package com.vx.core.android.model;

/** One sent message as the new-message screen shows it. */
public class MessageModel {

	private String messageID, messageContactNumber, messageContactName, message, messageSentDate;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getMessageContactNumber() {
		return messageContactNumber;
	}

	public void setMessageContactNumber(String messageContactNumber) {
		this.messageContactNumber = messageContactNumber;
	}

	public void setMessageContactName(String messageContactName) {
		this.messageContactName = messageContactName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** Epoch milliseconds as text. */
	public String getMessageSentDate() {
		return messageSentDate;
	}

	/**
	 * MessageSectionListAdapter passes this to Long.parseLong, so it must hold only digits, for
	 * example "1700000000000".
	 */
	public void setMessageSentDate(String messageSentDate) {
		this.messageSentDate = messageSentDate;
	}
}
