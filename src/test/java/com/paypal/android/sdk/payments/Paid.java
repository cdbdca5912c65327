package com.paypal.android.sdk.payments;

/**
 * Test code only: the confirmation PayPal gives for a paid payment, which the app can't have here
 * (its constructors are package-private).
 */
public class Paid {

	public static PaymentConfirmation confirmation(PayPalPayment payment, String id) {
		return new PaymentConfirmation(PayPalConfiguration.ENVIRONMENT_NO_NETWORK, payment,
				new ProofOfPayment("approved", id, "2026-12-16T12:00:00Z", "sale", "TX-" + id));
	}
}
