/*
 * Runs a PayPal balance top-up as three server round trips around the PayPal SDK payment screen.
 * onClick records the chosen amount and, on proceed, starts sendRequestForGetClientID. Its success
 * starts processRequestForPayPal, whose success opens PaymentActivity. The payment result reaches
 * checkOnResponse, which starts sendPayPalResponseDetails, and that ends in a success or error
 * dialog. The tasks pass data only through the activity's string fields, so each step reads what
 * the previous one wrote, and the first step must build the static PayPal configuration before the
 * service starts.
 */
package com.vx.ui.more;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.labere.app.R;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.vx.core.android.service.OTPWebServicesCalling;
import com.vx.core.android.utils.MethodHelper;
import com.vx.ui.Home;
import com.vx.utils.DataParser;
import com.vx.utils.PreferenceProvider;
import com.vx.utils.Utils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so that one switch in onClick handles all eight views
 * registered in onCreate.
 */
public class PayPalActivity extends Activity implements View.OnClickListener {

	/**
	 * The six amount buttons act as a single-choice group through their selected state;
	 * buttonsDisables resets the proceed button and the back image along with them.
	 */
	private Button mTenDollers, mFiveDollers, mFifteenDollers, mTwentyDollers, mTwentyFiveDollers, mFiftyDollers,
			mPayPalProceedButton;

	private ImageView mPaypalBackButton;

	/**
	 * Amount chosen by the last amount-button tap, as a whole-number string such as "15". It is
	 * null before any tap and empty after a failure or cancel, and the proceed branch rejects
	 * both. It is sent as AMOUNT in the first two requests, given to PayPal as the payment total
	 * and sent again in the third request.
	 */
	private String mRechargeDoller;

	private OTPWebServicesCalling mconnection = new OTPWebServicesCalling();

	private PreferenceProvider mPrefence;

	/**
	 * Shared by the three tasks: each onPreExecute replaces it, and each onPostExecute dismisses
	 * whichever dialog it holds at that moment.
	 */
	ProgressDialog progressDialog;

	String sectionName = "PAYPAL";
	/**
	 * ACTION values that tell the server which of the three steps a request under SECTION PAYPAL
	 * belongs to.
	 */
	String secondRequestAction = "SECONDREQUEST", thirdRequestAction = "THIRDREQUEST",
			firstRequestAction = "FIRSTREQUEST";

	/**
	 * Values carried between steps: transactionId comes from the second reply, and most of the
	 * rest comes from the PayPal confirmation for the third request. currencyCode starts as EUR
	 * for the payment and is then replaced by the code in the confirmation.
	 */
	String transactionId = "", paymentEmail = "", currencyCode = "EUR", shortDescription = "", responseType = "",
			amount = "", paymentStatus = "", paymentMethod = "", payerId = "";

	private static final String CONFIG_ENVIRONMENT = "live";

	/**
	 * Filled from PAYPALAPPID in the first reply; being static, it is shared across instances of
	 * this activity.
	 */
	private static String CONFIG_CLIENT_ID;
	/**
	 * Request code that routes the PaymentActivity result to checkOnResponse; results with any
	 * other code are ignored there.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;

	String clientEnvironment = "", clientProductName = "", sdkVersion = "", clientPlatform = "";
	String response_create_time = "", response_id = "", response_state = "", response_intent = "";

	/**
	 * Built only when the first request succeeds; startPaypalService hands it to the service, so
	 * the service must not be started before it exists.
	 */
	private static PayPalConfiguration mConfig;

	/**
	 * Error dialog, non-null while it is shown, so a second error call is ignored until Done
	 * clears it.
	 */
	private Dialog mDialogBox;

	/**
	 * Success dialog, guarded the same way as mDialogBox.
	 */
	private Dialog dialogBox;

	/**
	 * Login user name read once in onCreate; it is sent as USERNAME in the first two requests and
	 * used for the balance lookup.
	 */
	String userName;

	/**
	 * Amounts from the third reply; only subtotalAmount is shown, as the total on the success
	 * dialog.
	 */
	String paymentAmount = "", taxAmount = "", subtotalAmount = "";

	/**
	 * Values from the first two replies; a value is overwritten only when a reply carries its key,
	 * so a MESSAGE from an earlier step can still be shown if a later reply lacks one.
	 */
	String payPalEmail = "", serverUserName = "", serverMessage = "", logMessage = "", payPalAppId = "";

	private final String TAG = "PayPalActivity";

	/**
	 * Sets the selected state, not the enabled state, of every amount button, the proceed button
	 * and the back image to the given value; callers pass false to clear the choice.
	 */
	private void buttonsDisables(boolean buttonEnable) {
		mFiveDollers.setSelected(buttonEnable);
		mTenDollers.setSelected(buttonEnable);
		mFifteenDollers.setSelected(buttonEnable);
		mTwentyDollers.setSelected(buttonEnable);
		mTwentyFiveDollers.setSelected(buttonEnable);
		mFiftyDollers.setSelected(buttonEnable);
		mPayPalProceedButton.setSelected(buttonEnable);
		mPaypalBackButton.setSelected(buttonEnable);

	}

	/**
	 * Check on response.
	 *
	 * @param requestCode
	 *            the request code
	 * @param resultCode
	 *            the result code
	 * @param data
	 *            the data
	 */
	private void checkOnResponse(int requestCode, int resultCode, Intent data) {

		// Handles only the payment request. On OK it copies the confirmation into fields and sends
		// them in the third request. On cancel or invalid extras it resets the selection so
		// another amount can be picked. Any other result code leaves the state unchanged.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {

				PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

				Log.i(TAG, "PayPal response: " + confirm);

				if (confirm != null) {
					try {
						Log.i(TAG, confirm.toJSONObject().toString(4));
						Log.i(TAG, confirm.getPayment().toJSONObject().toString(4));

						// getString throws JSONException for a missing key, so a confirmation
						// lacking any of these fields skips the third request entirely, and the
						// catch only logs it.
						JSONObject jsonObj = new JSONObject(confirm.toJSONObject().toString());
						Log.i(TAG, "PayPal jsonObj response: " + jsonObj.toString());

						responseType = jsonObj.getString("response_type");
						response_create_time = jsonObj.getJSONObject("response").getString("create_time");
						response_id = jsonObj.getJSONObject("response").getString("id");
						response_intent = jsonObj.getJSONObject("response").getString("intent");
						response_state = jsonObj.getJSONObject("response").getString("state");

						clientEnvironment = jsonObj.getJSONObject("client").getString("environment");
						sdkVersion = jsonObj.getJSONObject("client").getString("paypal_sdk_version");
						clientPlatform = jsonObj.getJSONObject("client").getString("platform");
						clientProductName = jsonObj.getJSONObject("client").getString("product_name");

						// payment details of the confirmation

						JSONObject jsonObj1 = new JSONObject(confirm.getPayment().toJSONObject().toString());
						Log.i(TAG, "PayPal jsonObj1 response: " + jsonObj1.toString());

						// These values come from the payment rather than the response block;
						// intent overwrites the value read from the response above.
						amount = jsonObj1.getString("amount");
						currencyCode = jsonObj1.getString("currency_code");
						shortDescription = jsonObj1.getString("short_description");
						response_intent = jsonObj1.getString("intent");

						// Starts the third request, whose success or error dialog ends the flow.
						if (Utils.getNetwork(PayPalActivity.this)) {
							new sendPayPalResponseDetails().execute();

						} else
							MethodHelper.inform(PayPalActivity.this, "Please check your internet connection");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Runs after both the success path and the parse-failure path, clearing the SDK's
				// stored user data once a payment result has been read.
				PayPalService.clearAllUserData(this);

			} else if (resultCode == Activity.RESULT_CANCELED) {
				System.out.println("The user canceled.");
				MethodHelper.inform(PayPalActivity.this, "User cancelled payment");
				// Clearing the amount as well forces a new selection before proceed will start
				// again.
				buttonsDisables(false);
				mRechargeDoller = "";
			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				System.out.println("An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
				buttonsDisables(false);
				mRechargeDoller = "";
			}
		}
	}

	/**
	 * Launch paypal for payment.
	 *
	 * @param amount
	 *            the amount
	 * @param currencyCode
	 *            the currency code
	 * @param shortDescription
	 *            the short description
	 */
	private void launchPaypalForPayment(String amount, String currencyCode, String shortDescription) {
		// BigDecimal takes the selected string exactly, so "25" becomes a total of 25 with no
		// rounding, charged with a sale intent.
		PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(amount), currencyCode, shortDescription,
				PayPalPayment.PAYMENT_INTENT_SALE);

		Intent intent = new Intent(this, PaymentActivity.class);

		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);

		// The result comes back through onActivityResult under REQUEST_CODE_PAYMENT.
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	/**
	 * Builds the success dialog only when none is open. The caller passes SUBTOTAL from the third
	 * reply as total_amount and PayPal's response id as transactionId.
	 */
	private void paypalSuccesDialog(String total_amount, String amount, String transactionId) {
		if (dialogBox == null) {
			try {
				dialogBox = new Dialog(PayPalActivity.this);

				dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);

				dialogBox.setContentView(R.layout.paypal_status_dialog_box);
				dialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				TextView mRechargeAmount = (TextView) dialogBox.findViewById(R.id.recharge_amount_tv);

				TextView mRechargeSuccessMsg = (TextView) dialogBox.findViewById(R.id.recharge_success_message);

				TextView mPayPalTransactionId = (TextView) dialogBox.findViewById(R.id.transactionid_success_tv);

				Button mRechargeDoneButton = (Button) dialogBox.findViewById(R.id.done_button);

				mRechargeSuccessMsg
						.setText("" + getApplicationContext().getResources().getString(R.string.recharge_success_text));
				// Adds the euro sign in front and six zero decimals as text, so a subtotal of "10"
				// reads "€ 10.000000".
				mRechargeAmount.setText("\u20ac " + total_amount + ".000000");
				mPayPalTransactionId.setText("" + transactionId);

				mRechargeDoneButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the field afterwards lets a later call build a fresh dialog.
						if (PayPalActivity.this.dialogBox != null) {
							PayPalActivity.this.dialogBox.dismiss();
						}

						PayPalActivity.this.dialogBox = null;

						// refresh the balance in the background and show it on the dialer
						new Thread() {
							@Override
							public void run() {

								String mPassword = mPrefence.getPrefString("login_password");

								// The lookup runs on this worker thread using the stored login
								// password together with userName.
								final String balance = DataParser.getBalance(DataParser.bal_url, userName, mPassword);

								// Stores the fetched balance under dialer_balance before the
								// screen is updated.
								mPrefence.setPrefString("dialer_balance", balance);

								// Posts to the main looper so that Home.updateDialerBalance runs
								// on the main thread once the lookup returns.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										Home.updateDialerBalance(balance);
										Log.i(TAG, "Balance updated to account");
									}
								});

							}
						}.start();

						// The activity finishes at once, without waiting, while the thread
						// completes the balance refresh on its own.
						finish();
					}
				});

				if (dialogBox != null) {
					dialogBox.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Start paypal service.
	 */
	private void startPaypalService() {
		// Passes the configuration built by the first request; onDestroy stops this service again.
		Intent intent = new Intent(this, PayPalService.class);

		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, mConfig);

		startService(intent);
	}

	/**
	 * Invoke alert messaget dialog.
	 *
	 * @param messageAlert
	 *            the message alert
	 * @param paymentTransactionId
	 *            the transaction id, or an empty string to hide it
	 */
	public void invokeAlertMessagetDialog(String messageAlert, String paymentTransactionId) {
		// Does nothing while an error dialog is already open.
		if (mDialogBox == null) {
			try {
				mDialogBox = new Dialog(PayPalActivity.this);

				mDialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);

				mDialogBox.setContentView(R.layout.paypal_error_dialog_box);
				mDialogBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				TextView mErrorMessageTv = (TextView) mDialogBox.findViewById(R.id.paypal_error_message_tv);
				TextView mPaypalTransactionTv = (TextView) mDialogBox.findViewById(R.id.payment_transaction_tv);
				TextView mTransactionIdTv = (TextView) mDialogBox.findViewById(R.id.transaction_id_tv);
				Button mDoneButton = (Button) mDialogBox.findViewById(R.id.done_button);

				mErrorMessageTv.setText(messageAlert);
				// An empty id hides the transaction row; the second step's failure passes its
				// transactionId, and the other callers pass an empty string.
				if (!paymentTransactionId.equals("")) {
					mTransactionIdTv.setVisibility(View.VISIBLE);
					mPaypalTransactionTv.setText(paymentTransactionId);
				} else {
					mTransactionIdTv.setVisibility(View.GONE);
				}

				mDoneButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						if (mDialogBox != null)
							mDialogBox.dismiss();
						mDialogBox = null;
						// Closing the error dialog ends the activity, so a failed attempt leaves
						// this screen.
						finish();
					}
				});

				if (mDialogBox != null)
					mDialogBox.show();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All result handling lives in checkOnResponse, after the superclass call.
		checkOnResponse(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.paypal_back:
			finish();
			break;

		// Each amount case clears every selection first, then records the amount and selects only
		// the tapped button; for example, tapping fifteen after five leaves only fifteen selected
		// and mRechargeDoller set to "15".
		case R.id.five_dollers:
			buttonsDisables(false);
			mRechargeDoller = "5";
			mFiveDollers.setSelected(true);
			break;

		case R.id.ten_dollers:
			buttonsDisables(false);
			mRechargeDoller = "10";
			mTenDollers.setSelected(true);
			break;

		case R.id.fifteen_dollers:
			buttonsDisables(false);
			mRechargeDoller = "15";
			mFifteenDollers.setSelected(true);
			break;

		case R.id.twenty_dollers:
			buttonsDisables(false);
			mRechargeDoller = "20";
			mTwentyDollers.setSelected(true);
			break;

		case R.id.twentyfive_dollers:
			buttonsDisables(false);
			mRechargeDoller = "25";
			mTwentyFiveDollers.setSelected(true);
			break;

		case R.id.fifty_dollers:
			buttonsDisables(false);
			mRechargeDoller = "50";
			mFiftyDollers.setSelected(true);
			break;

		case R.id.paypal_proceed_button:

			// Three checks run in order: network, a chosen amount, and a Registration preference
			// equal to Registered, ignoring case and surrounding spaces. Each failure shows its
			// own message and starts nothing.
			if (Utils.getNetwork(PayPalActivity.this)) {
				if (mRechargeDoller != null && mRechargeDoller.length() > 0) {

					if (mPrefence.getPrefString("Registration").toString().trim().equalsIgnoreCase("Registered")) {
						// Marks first-time login as done before the first request is sent.
						mPrefence.setPrefBoolean("isFirstTimeLogin", false);

						new sendRequestForGetClientID().execute();
					} else {
						MethodHelper.inform(PayPalActivity.this, "Please Register the dialer");
					}

				} else {
					MethodHelper.inform(PayPalActivity.this, "Please select the Amount");
				}
			} else {
				MethodHelper.inform(PayPalActivity.this, "Please check your internet connection");
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paypal);

		mTenDollers = (Button) findViewById(R.id.ten_dollers);
		mFiveDollers = (Button) findViewById(R.id.five_dollers);
		mFifteenDollers = (Button) findViewById(R.id.fifteen_dollers);
		mTwentyDollers = (Button) findViewById(R.id.twenty_dollers);
		mTwentyFiveDollers = (Button) findViewById(R.id.twentyfive_dollers);
		mFiftyDollers = (Button) findViewById(R.id.fifty_dollers);
		mPayPalProceedButton = (Button) findViewById(R.id.paypal_proceed_button);
		mPaypalBackButton = (ImageView) findViewById(R.id.paypal_back);

		mPrefence = new PreferenceProvider(PayPalActivity.this);

		// All eight views share this activity as their listener, and onClick tells them apart by
		// view id.
		mFiveDollers.setOnClickListener(this);
		mTenDollers.setOnClickListener(this);
		mFifteenDollers.setOnClickListener(this);
		mTwentyDollers.setOnClickListener(this);
		mTwentyFiveDollers.setOnClickListener(this);
		mFiftyDollers.setOnClickListener(this);
		mPayPalProceedButton.setOnClickListener(this);
		mPaypalBackButton.setOnClickListener(this);

		userName = mPrefence.getPrefString("login_username");
	}

	@Override
	public void onDestroy() {
		// Stops the PayPal service started after the first request; stopService has no effect if
		// the service never started.
		super.onDestroy();
		// Stop service when done
		stopService(new Intent(this, PayPalService.class));
	}

	/**
	 * Second step: asks the server to open a transaction for the chosen amount and the PayPal
	 * email from the first reply, then opens the payment screen on SUCCESS.
	 */
	private class processRequestForPayPal extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(PayPalActivity.this, "", "Please wait...", true);

		}

		protected String sendPayPalRequest(String... arg0) {
			String json_result = "";
			JSONObject jsonObject = null;

			String request_body = "";

			try {

				// The body is a form field named request that holds JSON built by string
				// concatenation; LOGINSECRET carries what MethodHelper.encrypt_SHA1 returns for
				// the API password.
				request_body = "request={\"LOGINUSER\":\"" + DataParser.api_usr + "\"," + "\"LOGINSECRET\":\""
						+ MethodHelper.encrypt_SHA1(DataParser.api_pwd) + "\"," + "\"SECTION\":\"" + sectionName + "\","
						+ "\"ACTION\":\"" + secondRequestAction + "\"," + "\"DATA\":" + "{\"USERNAME\":\"" + userName
						+ "\"," + "\"PAYPALEMAIL\":\"" + payPalEmail + "\"," + "\"AMOUNT\":\"" + mRechargeDoller
						+ "\"" + "}}";

				Log.e(TAG, "processRequestForPayPal Body:  " + DataParser.api_url);

				String response = mconnection.setUpHttpPost(DataParser.api_url, request_body);

				Log.e(TAG, "Paypal second request " + response);

				// A null or empty reply leaves json_result empty, and onPostExecute treats that as
				// a failure.
				if (response != null && response.length() > 0) {
					jsonObject = new JSONObject(response);
					json_result = jsonObject.getString("STATUS");

					// DATA is read as a string and parsed again, so it may arrive as a nested
					// object or as a JSON-encoded string.
					String notification = jsonObject.getString("DATA");
					JSONObject jsonNotification = new JSONObject(notification);

					// Each key is copied only when present; absent keys keep the value from an
					// earlier step.
					if (jsonNotification.has("PAYMENTTRANSACTIONID"))
						transactionId = jsonNotification.getString("PAYMENTTRANSACTIONID");

					if (jsonNotification.has("PAYPALEMAIL"))
						payPalEmail = jsonNotification.getString("PAYPALEMAIL");

					if (jsonNotification.has("USERNAME"))
						serverUserName = jsonNotification.getString("USERNAME");

					if (jsonNotification.has("MESSAGE"))
						serverMessage = jsonNotification.getString("MESSAGE");

					Log.d(TAG, "processRequestForPayPal json_result" + json_result + " " + logMessage + " "
							+ payPalEmail + " " + serverUserName + " " + serverMessage);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A JSONException thrown after STATUS was read still returns that status, so a SUCCESS
			// with malformed DATA goes on to the payment screen.
			return json_result;

		}

		@Override
		protected void onPostExecute(String json_result) {
			super.onPostExecute(json_result);
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (json_result != null) {
					try {
						if (json_result.equalsIgnoreCase("SUCCESS")) {

							// launch paypal gateway
							if (Utils.getNetwork(PayPalActivity.this)) {
								// Pays exactly the selected amount; the confirmation's currency
								// and description replace these fields later.
								launchPaypalForPayment(mRechargeDoller, currencyCode, "Demo App Recharge");
							} else {
								MethodHelper.inform(PayPalActivity.this, "Please check internet connection");
							}

						} else {

							// Shows the server's message together with any transaction id this
							// reply carried.
							invokeAlertMessagetDialog(serverMessage, transactionId);
							buttonsDisables(false);
							mRechargeDoller = "";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			return sendPayPalRequest(arg0);

		}
	}

	private class sendPayPalResponseDetails extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(PayPalActivity.this, "", "Please wait updating...", true);

		}

		/**
		 * Third step: reports the PayPal confirmation to the server. The body is built with
		 * JSONObject, unlike the first two requests, so the library quotes and escapes the values.
		 */
		protected String sendPayPalDetails(String... arg0) {
			String json_result = "";
			JSONObject jsonObject = null;

			String request_body = "";

			try {

				JSONObject jsonRow = new JSONObject();

				jsonRow.put("LOGINUSER", DataParser.api_usr);
				jsonRow.put("LOGINSECRET", MethodHelper.encrypt_SHA1(DataParser.api_pwd));
				jsonRow.put("SECTION", sectionName);
				jsonRow.put("ACTION", thirdRequestAction);

				JSONObject jsonData = new JSONObject();

				jsonData.put("PAYMENTTRANSACTIONID", transactionId);
				jsonData.put("PAYPALEMAIL", paymentEmail);

				JSONObject jsonTransactionDetails = new JSONObject();

				// Sends the amount the user selected, in both Amount and Display, rather than the
				// amount parsed from the confirmation.
				jsonTransactionDetails.put("Amount", mRechargeDoller);
				jsonTransactionDetails.put("Display", mRechargeDoller);
				jsonTransactionDetails.put("CurrencyCode", currencyCode);
				jsonTransactionDetails.put("ShortDescription", shortDescription);
				jsonTransactionDetails.put("response_type", responseType);

				JSONObject mResponseJson = new JSONObject();
				mResponseJson.put("id", response_id);
				mResponseJson.put("state", response_state);
				mResponseJson.put("create_time", response_create_time);
				mResponseJson.put("intent", response_intent);

				// Only the response block of the confirmation is sent; client and Details are sent
				// as empty strings.
				JSONObject mConfirmationJson = new JSONObject();
				mConfirmationJson.put("client", "");
				mConfirmationJson.put("response", mResponseJson);

				jsonTransactionDetails.put("Details", "");
				jsonTransactionDetails.put("Confirmation", mConfirmationJson);
				jsonData.put("TRANSACTIONDETAILS", jsonTransactionDetails);

				jsonRow.put("DATA", jsonData);

				request_body = "request=" + jsonRow.toString();

				Log.e(TAG, "sendPayPalResponseDetails Body:  " + DataParser.api_url);

				String response = mconnection.setUpHttpPost(DataParser.api_url, request_body);

				Log.e(TAG, "Paypal third request " + response);

				if (response != null && response.length() > 0) {
					jsonObject = new JSONObject(response);
					json_result = jsonObject.getString("STATUS");

					String notification = jsonObject.getString("DATA");
					JSONObject jsonNotification = new JSONObject(notification);

					// The reply supplies the charged amount, the tax and the subtotal, and each is
					// copied only when its key is present.
					if (jsonNotification.has("PAYMENTAMOUNT"))
						paymentAmount = jsonNotification.getString("PAYMENTAMOUNT");

					if (jsonNotification.has("TAX"))
						taxAmount = jsonNotification.getString("TAX");

					if (jsonNotification.has("SUBTOTAL"))
						subtotalAmount = jsonNotification.getString("SUBTOTAL");

					if (jsonNotification.has("MESSAGE"))
						serverMessage = jsonNotification.getString("MESSAGE");

					Log.d(TAG,
							"sendPayPalResponseDetails json_result" + json_result + "     " + serverMessage + "     ");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json_result;

		}

		@Override
		protected void onPostExecute(String json_result) {
			super.onPostExecute(json_result);
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (json_result != null) {
					try {
						// On SUCCESS the dialog shows PayPal's response id from the confirmation,
						// not the server's transactionId.
						if (json_result.equalsIgnoreCase("SUCCESS")) {

							// display success dialog

							paypalSuccesDialog(subtotalAmount, paymentAmount, response_id);

							// The reset runs right after the dialog opens; the dialog's Done
							// button then finishes the activity.
							mRechargeDoller = "";

							buttonsDisables(false);

						} else {

							invokeAlertMessagetDialog(serverMessage, "");
							mRechargeDoller = "";
							buttonsDisables(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			return sendPayPalDetails(arg0);

		}
	}

	/**
	 * First step: fetches the PayPal app id and email for this user. On SUCCESS it builds the
	 * configuration and starts PayPalService from the background thread, before onPostExecute
	 * starts the second step.
	 */
	private class sendRequestForGetClientID extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(PayPalActivity.this, "", "Getting PaypayID Please wait....", true);

		}

		protected String requestClientId(String... arg0) {
			String json_result = "";
			JSONObject jsonObject = null;

			String request_body = "";

			try {

				// Same form-field JSON shape as the second request, but without PAYPALEMAIL, since
				// this reply is what returns the email.
				request_body = "request={\"LOGINUSER\":\"" + DataParser.api_usr + "\"," + "\"LOGINSECRET\":\""
						+ MethodHelper.encrypt_SHA1(DataParser.api_pwd) + "\"," + "\"SECTION\":\"" + sectionName + "\","
						+ "\"ACTION\":\"" + firstRequestAction + "\"," + "\"DATA\":" + "{\"USERNAME\":\"" + userName
						+ "\"," + "\"AMOUNT\":\"" + mRechargeDoller + "\"" + "}}";

				Log.e(TAG, "sendRequestForGetClientID Body:  " + DataParser.api_url);

				String response = mconnection.setUpHttpPost(DataParser.api_url, request_body);

				Log.e(TAG, "Paypal first request " + response);

				if (response != null && response.length() > 0) {
					jsonObject = new JSONObject(response);
					json_result = jsonObject.getString("STATUS");

					String notification = jsonObject.getString("DATA");
					JSONObject jsonNotification = new JSONObject(notification);

					if (jsonNotification.has("PAYPALEMAIL"))
						payPalEmail = jsonNotification.getString("PAYPALEMAIL");

					if (jsonNotification.has("PAYPALAPPID"))
						payPalAppId = jsonNotification.getString("PAYPALAPPID");

					if (jsonNotification.has("USERNAME"))
						serverUserName = jsonNotification.getString("USERNAME");

					if (jsonNotification.has("MESSAGE"))
						serverMessage = jsonNotification.getString("MESSAGE");

					Log.d("json_result==", json_result + " " + payPalEmail + " " + serverUserName + " " + serverMessage
							+ " " + payPalAppId);

					// The configuration is ready before onPostExecute runs. The enclosing catch
					// takes every exception, so a failure here returns json_result as last set,
					// and onPostExecute decides from that value.
					if (json_result.equalsIgnoreCase("SUCCESS")) {
						// assign paypal id
						CONFIG_CLIENT_ID = payPalAppId;

						mConfig = new PayPalConfiguration().environment(CONFIG_ENVIRONMENT)
								.clientId(CONFIG_CLIENT_ID).merchantName("Demo App");

						if (Utils.getNetwork(PayPalActivity.this)) {
							startPaypalService();
						} else {
							MethodHelper.inform(PayPalActivity.this, "Please check internet connection");
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return json_result;

		}

		@Override
		protected void onPostExecute(String json_result) {
			super.onPostExecute(json_result);
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (json_result != null) {
					try {
						// Starts the second request only after this one succeeds, which keeps the
						// three steps strictly in order.
						if (json_result.equalsIgnoreCase("SUCCESS")) {

							if (Utils.getNetwork(PayPalActivity.this)) {
								new processRequestForPayPal().execute();
							} else {
								MethodHelper.inform(PayPalActivity.this, "Please check internet connection");
							}

						} else {
							invokeAlertMessagetDialog(serverMessage, "");
							buttonsDisables(false);
							mRechargeDoller = "";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			return requestClientId(arg0);

		}
	}

}
