/*
 * Stand-in for the dialer provider's server, which can't be had here: a small working replacement
 * written from this app's own requests. It answers the JSON API (api_url), the balance endpoint
 * (bal_url) and the send-SMS URL (sms), keeps its accounts, codes and payments in memory and
 * computes every answer from what it is sent. One-time codes are "sent" by printing them.
 * Run alone: see README.md.
 */
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vx.utils.DataParser;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderServer {

	/** Settings: a new account's balance, an SMS's price, the merchant's PayPal account. */
	static final BigDecimal START_BALANCE = new BigDecimal("5.00");
	static final BigDecimal SMS_PRICE = new BigDecimal("0.05");
	static final String PAYPAL_EMAIL = "payments@dialer.example", PAYPAL_APP_ID = "dialer-paypal-client";
	/** Rate per minute or message, by rate prefix ("555##" landline, "555###" SMS, "555#" mobile) and dial code. */
	static final Map<String, String> RATES = Map.of(
			"555##91", "0.0120", "555###91", "0.0300", "555#91", "0.0150",
			"555##44", "0.0100", "555###44", "0.0400", "555#44", "0.0200",
			"555##1", "0.0080", "555###1", "0.0250", "555#1", "0.0090");

	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, BigDecimal> balances = new HashMap<>();
	/** Open PayPal transactions: id to user. */
	private final Map<String, String> payments = new HashMap<>();
	private final HttpServer server;

	public ProviderServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = new ProviderServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089).port();
		System.out.println("provider stand-in on http://127.0.0.1:" + port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code sent to this number, as its SMS would show it. */
	public synchronized String codeSentTo(String number) {
		return codes.get(number);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		JSONObject reply;
		try {
			switch (exchange.getRequestURI().getPath()) {
			case "/api":
				reply = api(body(exchange));
				break;
			case "/balance":
				reply = balance(form(body(exchange)));
				break;
			case "/sms":
				reply = sms(form(exchange.getRequestURI().getRawQuery()));
				break;
			default:
				reply = reply(false, "Unknown request");
			}
		} catch (JSONException | RuntimeException e) {
			reply = reply(false, "Invalid request");
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject api(String body) throws JSONException {
		JSONObject request = new JSONObject(body.substring(body.indexOf('=') + 1));
		if (!DataParser.api_usr.equals(request.optString("LOGINUSER"))
				|| !sha1(DataParser.api_pwd).equals(request.optString("LOGINSECRET"))) {
			return reply(false, "Invalid API login");
		}
		JSONObject data = request.getJSONObject("DATA");
		switch (request.optString("SECTION") + "/" + request.optString("ACTION")) {
		case "OTP/OTPREQUEST":
			return "1".equals(data.optString("TYPE")) ? sendCode(data.optString("PIN")) : verify(data);
		case "BALANCE/PIN2PIN":
			return transfer(data.optString("USERNAME"), data.optString("DSTUN"), data.optString("AMOUNT"));
		case "PAYPAL/FIRSTREQUEST":
			return !balances.containsKey(data.optString("USERNAME")) ? reply(false, "Unknown user")
					: reply(true, "PayPal account found", "PAYPALEMAIL", PAYPAL_EMAIL, "PAYPALAPPID", PAYPAL_APP_ID,
							"USERNAME", data.getString("USERNAME"));
		case "PAYPAL/SECONDREQUEST":
			return newPayment(data.optString("USERNAME"));
		case "PAYPAL/THIRDREQUEST":
			return completePayment(data);
		case "RATES/CALLRATE":
			String rate = RATES.get(data.optString("CODE"));
			return rate == null ? reply(false, "No rate for this code") : reply(true, "Rate found", "RATE", rate);
		default:
			return reply(false, "Unknown request");
		}
	}

	private JSONObject sendCode(String number) throws JSONException {
		if (!number.matches("[0-9]+")) {
			return reply(false, "Invalid phone number");
		}
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(number, code);
		System.out.println("[provider] SMS to " + number + ": Your One Time Password is " + code);
		return reply(true, "One Time Password sent successfully to " + number);
	}

	private JSONObject verify(JSONObject data) throws JSONException {
		String number = data.optString("PIN");
		if (!data.optString("OTP").equals(codes.get(number))) {
			return reply(false, "Invalid OTP");
		}
		codes.remove(number);
		if (!passwords.containsKey(number)) {
			passwords.put(number, Long.toHexString(random.nextLong()));
			balances.put(number, START_BALANCE);
		}
		return reply(true, "Verified", "SIPUSER", number, "PASSWORD", passwords.get(number), "SIPPROXY",
				"127.0.0.1:" + port());
	}

	private JSONObject transfer(String from, String to, String amountText) throws JSONException {
		if (!balances.containsKey(from) || !balances.containsKey(to)) {
			return reply(false, "Unknown account");
		}
		BigDecimal amount = amount(amountText);
		if (amount == null) {
			return reply(false, "Invalid amount");
		}
		if (balances.get(from).compareTo(amount) < 0) {
			return reply(false, "Insufficient balance");
		}
		balances.put(from, balances.get(from).subtract(amount));
		balances.put(to, balances.get(to).add(amount));
		return reply(true, "Transferred " + amount.toPlainString() + " to " + to + " successfully");
	}

	private JSONObject newPayment(String user) throws JSONException {
		if (!balances.containsKey(user)) {
			return reply(false, "Unknown user");
		}
		String id = UUID.randomUUID().toString();
		payments.put(id, user);
		return reply(true, "Transaction created", "PAYMENTTRANSACTIONID", id, "PAYPALEMAIL", PAYPAL_EMAIL,
				"USERNAME", user);
	}

	private JSONObject completePayment(JSONObject data) throws JSONException {
		String user = payments.get(data.optString("PAYMENTTRANSACTIONID"));
		JSONObject details = data.getJSONObject("TRANSACTIONDETAILS");
		BigDecimal amount = amount(details.optString("Amount"));
		if (user == null || !balances.containsKey(user)) {
			return reply(false, "Unknown user or transaction");
		}
		if (amount == null || !"approved".equals(details.getJSONObject("Confirmation")
				.getJSONObject("response").optString("state"))) {
			return reply(false, "Payment not approved");
		}
		payments.remove(data.optString("PAYMENTTRANSACTIONID"));
		balances.put(user, balances.get(user).add(amount));
		BigDecimal tax = BigDecimal.ZERO;
		return reply(true, "Recharge successful", "PAYMENTAMOUNT", amount.toPlainString(), "TAX",
				tax.toPlainString(), "SUBTOTAL", amount.subtract(tax).toPlainString());
	}

	private JSONObject balance(Map<String, String> form) throws JSONException {
		String user = form.get("username");
		if (user == null || !form.get("password").equals(passwords.get(user))) {
			return reply(false, "Invalid username or password");
		}
		return reply(true, "Balance", "BALANCE", balances.get(user).toPlainString());
	}

	private JSONObject sms(Map<String, String> query) throws JSONException {
		String user = query.get("user");
		if (user == null || !balances.containsKey(user)) {
			return new JSONObject().put("error", "Unknown user");
		}
		if (balances.get(user).compareTo(SMS_PRICE) < 0) {
			return new JSONObject().put("error", "Insufficient balance");
		}
		balances.put(user, balances.get(user).subtract(SMS_PRICE));
		System.out.println("[provider] SMS from " + user + " to " + query.get("number") + ": " + query.get("text"));
		return new JSONObject().put("responsecode", "0");
	}

	/** A positive amount, or null. */
	private static BigDecimal amount(String text) {
		try {
			BigDecimal amount = new BigDecimal(text.trim());
			return amount.signum() > 0 ? amount : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** {"STATUS": ..., "DATA": {"MESSAGE": message, and the other fields as name, value pairs}}. */
	private static JSONObject reply(boolean success, String message, String... fields) {
		try {
			JSONObject data = new JSONObject().put("MESSAGE", message);
			for (int i = 0; i < fields.length; i += 2) {
				data.put(fields[i], fields[i + 1]);
			}
			return new JSONObject().put("STATUS", success ? "SUCCESS" : "FAILURE").put("DATA", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String sha1(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : (text == null ? "" : text).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}
}
