/*
 * Lets the user send part of their balance to another number. The send button validates the form
 * through buildAccount, then an AsyncTask posts the request and reports the server's reply.
 * buildAccount stores the entered number and amount in fields, and the task's doInBackground reads
 * them later, so they must be set before execute. On a successful reply, the OK button of a
 * confirmation dialog refreshes the stored balance on a background thread, passes it to Home on
 * the main thread and closes the screen. setupUI and hideSoftKeyboard hide the keyboard whenever a
 * touch lands outside a text field.
 */
package com.vx.ui.more;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.labere.app.R;
import com.vx.core.android.service.OTPWebServicesCalling;
import com.vx.core.android.utils.MethodHelper;
import com.vx.ui.Home;
import com.vx.utils.AppUtils;
import com.vx.utils.DataParser;
import com.vx.utils.PreferenceProvider;
import com.vx.utils.Utils;

import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BalanceTransfer extends Activity {

    private EditText mTransferNumberEdit;
    private EditText mTransferAmountEdit;
    private Button mTransferSendButton;
    private ImageView mBackButton;
    private InputMethodManager mInputMethodManager;

    /**
     * Created in onCreate. The task, the dialog's balance thread and the request builder all read
     * the login username through it.
     */
    PreferenceProvider preferenceProvider;
    private OTPWebServicesCalling mconnection = new OTPWebServicesCalling();
    ProgressDialog progressDialog;
    /**
     * buildAccount writes the number and amount on the main thread before the task starts.
     * responseStatus and responseMessage are overwritten by each reply that parses.
     */
    String destinationNumber, transferAmount, responseMessage = "", responseStatus = "";

    AppUtils appUtils = new AppUtils();


    /**
     * Reads and checks the form, then starts the transfer task; each rejection re-enables the send
     * button and shows a message. The empty check trims the text, so "   " counts as empty. The
     * space check uses the raw text, so "12 34" or " 50" is refused as invalid.
     */
    private void buildAccount() {

        destinationNumber = mTransferNumberEdit.getText().toString();

        transferAmount = mTransferAmountEdit.getText().toString();


        if(destinationNumber.trim().length() == 0 || transferAmount.trim().length() ==0)
        {
            mTransferSendButton.setEnabled(true);
            MethodHelper.inform(BalanceTransfer.this, "Please enter the required details to transfer");

        }
        else if(transferAmount.contains(" ") || destinationNumber.contains(" "))
        {
            mTransferSendButton.setEnabled(true);
            MethodHelper.inform(BalanceTransfer.this, "Please enter the valid details to transfer");
        }

        else
         {
			// Connectivity is checked again here as well as in the click handler. Without a
			// connection, this branch only shows a message and leaves the button state unchanged.
			if (Utils.getNetwork(BalanceTransfer.this)) {
				// The button stays disabled until the response arrives.
				new requestForTransferingBalance().execute();
				mTransferSendButton.setEnabled(false);

			} else {
				MethodHelper.inform(BalanceTransfer.this,
						"Please check internet connection");
			}
		}


    }

    /**
     * Hides the keyboard using the window token of the currently focused view. Any Throwable
     * raised on the way, including one from having no focused view, is printed and ignored, so
     * callers never see a failure.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try{
            if(activity != null) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if(inputMethodManager != null && activity.getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            activity.getCurrentFocus().getWindowToken(), 0);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    /**
     * onPreExecute shows a blocking progress dialog, and doInBackground posts the request off the
     * main thread. onPostExecute parses the reply, shows the outcome, dismisses the progress
     * dialog and re-enables the send button.
     */
    private class requestForTransferingBalance extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {

            // The body is form-style "request=" followed by JSON. The API secret is sent as its
            // SHA-1 digest, and AMOUNT is sent as a JSON string, so 25 arrives as "25" rather than
            // as a number.
            String uName = preferenceProvider
                    .getPrefString("login_username");
            // user-entered values are quoted so they cannot inject extra JSON fields
            String request = "request={\"LOGINUSER\":\"" + DataParser.api_usr
                    + "\",\"LOGINSECRET\":\"" + MethodHelper.encrypt_SHA1(DataParser.api_pwd)
                    + "\",\"SECTION\":\"BALANCE\",\"ACTION\":\"PIN2PIN\","
                    + "\"DATA\":{\"USERNAME\":\"" + uName
                    + "\",\"AMOUNT\":" + JSONObject.quote(transferAmount) + "," + "\"DSTUN\":"
                    + JSONObject.quote(destinationNumber) + "}}";

            Log.e("Balance Transfer BODY ", DataParser.api_url);
            // Whatever setUpHttpPost returns is passed straight through; a null result leads
            // onPostExecute to the "Invalid Response" alert.
            String response = mconnection.setUpHttpPost(DataParser.api_url,
                    request);
            Log.e(" OTP response=====", "response value " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);


            // The reply is expected to hold a top-level STATUS and a DATA object with MESSAGE. A
            // missing key or text that is not JSON goes to the catch block.
            if (response != null) {
                try {
                    JSONObject root = new JSONObject(response);
                    responseStatus = root.getString("STATUS");
                    JSONObject data = root.getJSONObject("DATA");
                    responseMessage = data.getString("MESSAGE");

                    // Only SUCCESS, in any letter case, opens the dialog whose OK button refreshes
                    // the balance and closes the screen. Every other status shows its message in
                    // the shared alert and leaves the form open for another attempt.
                    if(responseStatus.equalsIgnoreCase("SUCCESS")) {
                        invokeAlertDialog(responseMessage);
                    }
                    else
                        appUtils.invokeAlertMessagetDialog(responseMessage, BalanceTransfer.this);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed is shown as-is in the same dialog used for
                    // success, so OK there also refreshes the balance and finishes the screen.
                    invokeAlertDialog(response);
                }
            } else {
                appUtils.invokeAlertMessagetDialog("Invalid Response", BalanceTransfer.this);
            }

            // Runs after every branch, so the button works again even after an error. The null
            // check guards against the case where the progress dialog was never assigned.
            if(progressDialog!=null)
                progressDialog.dismiss();
            mTransferSendButton.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(BalanceTransfer.this, "",
                    "Transfering Talk-time Please wait...", true);
        }
    }

    /**
     * Shows a non-cancelable dialog with its cancel button hidden, so OK is the only way out. Any
     * failure while building the dialog is printed, and then no dialog appears.
     */
    private void invokeAlertDialog(String message){
        try{
            final Dialog dialog = new Dialog(BalanceTransfer.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirmation);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(false);

            TextView tvAlertMessage = (TextView)dialog.findViewById(R.id.tv_alert_message);
            Button btnOk = (Button)dialog.findViewById(R.id.btn_alert_ok);
            Button cancel = (Button)dialog.findViewById(R.id.btn_alert_cancel);
            cancel.setVisibility(View.GONE);
            btnOk.setText("OK");

            tvAlertMessage.setText(message);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // The balance lookup is a network call, so it runs on its own thread. The
                    // result is saved under "dialer_balance" and then posted to Home on the main
                    // looper because that call updates views.
                    new Thread() {
                        public void run() {

                            String uName = preferenceProvider
                                    .getPrefString("login_username");
                            String pass = preferenceProvider
                                    .getPrefString("login_password");

                            final String balance = DataParser.getBalance(DataParser.bal_url, uName, pass);

                            preferenceProvider.setPrefString("dialer_balance", balance);
                            Handler h = new Handler(Looper.getMainLooper());
                            h.post(new Runnable() {
                                @Override
                                public void run() {

                                    Home.updateDialerBalance(balance);

                                }
                            });
                        }
                    }.start();
                    // Finishes without waiting for the thread. The thread keeps running and posts
                    // to Home after this screen is gone.
                    BalanceTransfer.this.finish();
                }
            });

            if(dialog!=null)
                dialog.show();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_balance_transfer);

        // Installs a thread policy that permits every operation on the calling thread from here
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        preferenceProvider = new PreferenceProvider(BalanceTransfer.this);

        mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Keeps the keyboard closed when the screen opens, so it appears only after a field is
        // tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        mTransferNumberEdit = (EditText)findViewById(R.id.transfer_mobile_number);
        mTransferAmountEdit = (EditText)findViewById(R.id.transfer_balance);
        mTransferSendButton = (Button)findViewById(R.id.transfer_send_button);
        mBackButton =(ImageView)findViewById(R.id.balance_transfer_back);

        // Attaches the keyboard-hiding touch handlers to every view under the root layout.
        setupUI(findViewById(R.id.transfer_parant));

        mTransferSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // Uses the amount field's window token, which belongs to the same window as the
                // rest of the form.
                if (mInputMethodManager != null) {
                    mInputMethodManager.hideSoftInputFromWindow(mTransferAmountEdit.getWindowToken(),0);

                }

				if (Utils.getNetwork(BalanceTransfer.this)) {
					buildAccount();
				} else {
					MethodHelper.inform(BalanceTransfer.this,
							"Please check your internet connection");
				}
			}
		});

        mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    /**
     * Walks the view tree depth-first and gives every view except EditText a touch listener that
     * hides the keyboard; a ViewGroup gets one too before the walk enters its children. Returning
     * false leaves the touch unconsumed, so buttons still receive it, and touching a text field
     * leaves the keyboard up.
     */
    public void setupUI(View view) {
        try{

            if(view!=null) {
                if(!(view instanceof EditText)) {
                    view.setOnTouchListener(new View.OnTouchListener() {

                        public boolean onTouch(View v, MotionEvent event) {
                            hideSoftKeyboard(BalanceTransfer.this);
                            return false;
                        }

                    });
                }

                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        View innerView = ((ViewGroup) view).getChildAt(i);
                        setupUI(innerView);
                    }
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
        }

    }
}
