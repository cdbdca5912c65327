/*
 * Collects a country dial code and a mobile number, sends an OTP request to the configured API on
 * a background task, and opens OTPValidation when the reply reads as a success. onCreate binds the
 * views and calls setmCountryCode, which presets the dial code from the network or SIM country and
 * falls back to India (+91). Tapping the country field opens ZoneSelectActivity, and
 * onActivityResult then replaces the dial code, flag and field text with the picked country. On
 * submit, onClick checks the input and builds phoneNumber from countryDialCode and the typed
 * digits. sendRequestForOtp reads that field, posts the request and hands the reply to
 * handleOtpResponse, which shows one of two dialogs.
 */
package com.vx.ui.signup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.labere.app.R;
import com.vx.core.android.service.OTPWebServicesCalling;
import com.vx.core.android.utils.MethodHelper;
import com.vx.ui.LoginActivity;
import com.vx.ui.ZoneSelectActivity;
import com.vx.utils.AppUtils;
import com.vx.utils.DataParser;
import com.vx.utils.PreferenceProvider;
import com.vx.utils.Utils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class OTPGeneration extends Activity implements View.OnClickListener {

    /**
     * Used only by handleOtpResponse, for the dialog shown on a non-success status or on a null
     * reply.
     */
    AppUtils appUtils = new AppUtils();
    /**
     * countryDialCode is "+91" style after setmCountryCode but "91" style after onActivityResult;
     * onClick strips every plus, so both forms give the same number. responseStatus and
     * responseMessage are overwritten by each reply.
     */
    String countryDialCode = "", countryName = "", responseMessage = "",
            responseStatus = "";
    EditText countryCodeEdit, mobileNumberEdit;
    private ImageView mCountryImage, mCountrySelectionButton;
    private Button mOtpSendButton, mAlreadyRegistered;
    private LinearLayout ll_otp_country_code_layout;
    private PreferenceProvider preferenceProvider;
    private TextView mAppVersionTextView;
    private final String TAG = OTPGeneration.class.getSimpleName();
    /**
     * Holds the ISO country code read from telephony until setmCountryCode swaps it for the
     * looked-up dial digits.
     */
    String countryIso;
    ProgressDialog progressDialog;
    /**
     * Set by onClick before the task starts; read on the background thread for the request and by
     * the success dialog for the next screen's extra.
     */
    String phoneNumber;
    Context context;
    private OTPWebServicesCalling mconnection = new OTPWebServicesCalling();

    private void codeSelection() {

        // Request code 2 is the value onActivityResult checks before it reads the picked country.
        Intent intent = new Intent(this, ZoneSelectActivity.class);
        intent.putExtra("activity", "OTPGeneration");
        startActivityForResult(intent, 2);
    }

    /**
     * Scans ZoneSelectActivity.country2Phone for a key equal to countryCode ignoring case and
     * returns its value, which setmCountryCode uses as dial digits; an unmatched code yields an
     * empty string.
     */
    private String getTwoCharCountryCode(String countryCode) {
        for (Map.Entry<String, String> mapObject : ZoneSelectActivity.country2Phone.entrySet()) {

            if (mapObject.getKey().equalsIgnoreCase(countryCode)) {
                return mapObject.getValue();
            }
        }

        return "";
    }

    /**
     * When no view has focus, getCurrentFocus returns null, the call throws, and the catch only
     * prints the trace, so the keyboard is left as it is.
     */
    public static void hideSoftKeyboard(Activity activity) {

        if (activity != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);

                if (inputMethodManager != null) {

                    if (activity.getCurrentFocus().getWindowToken() != null) {

                        inputMethodManager
                                .hideSoftInputFromWindow(activity
                                        .getCurrentFocus().getWindowToken(), 0);

                    }

                }
            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }

    /**
     * Shows a single-button dialog that can't be cancelled, with the cancel button hidden.
     */
    private void invokeAlertDialog(final String message) {

        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirmation);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            TextView contentTitle = (TextView) dialog
                    .findViewById(R.id.tv_alert_message);
            Button ok = (Button) dialog.findViewById(R.id.btn_alert_ok);
            final Button cancel = (Button) dialog
                    .findViewById(R.id.btn_alert_cancel);
            cancel.setVisibility(View.GONE);
            ok.setText("OK");
            contentTitle.setText(message);
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // A message counts as a success when it contains "successfully" in either
                    // capitalisation; only then does OK open OTPValidation with phoneNumber and
                    // close this screen, otherwise OK just closes the dialog.
                    if (message
                            .equalsIgnoreCase("Message sent successfully")
                            || message.contains("successfully")
                            || message.contains("Successfully")) {
                        Intent intent2 = new Intent(OTPGeneration.this, OTPValidation.class);
                        intent2.putExtra("complete_phNo", phoneNumber);
                        startActivity(intent2);
                        finish();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            if (data != null) {
                if (resultCode == RESULT_OK) {

                    // Expects the picker to return the text under "CountryCode" as name and dial
                    // code, such as "India(+91)".
                    Bundle bundle = data.getExtras();
                    String countryData = bundle.getString("CountryCode");

                    // Trace: "India(+91)" loses its brackets to give "India+91", and splitting on
                    // the plus gives ["India", "91"].
                    countryData = countryData.replaceAll("[()]", "");

                    String spilitCountryData[] = countryData.split("\\+");

                    Log.i("CallRatesActivity", "CountryName and country code: "
                            + spilitCountryData[0] + ","
                            + spilitCountryData[1]);

                    String[] countryCode = getResources().getStringArray(
                            R.array.CountryCodes);

                    String resName = "";
					/*
                     * Country info with code in countryinfo[0], country name in
					 * countryinfo[2] and country phone code in countryinfo[1]
					 */

                    for (int index = 0; index < countryCode.length; index++) {

                        // Per the comment above, each entry is split into drawable name, phone
                        // code and country name, in that order.
                        String[] countryinfo = countryCode[index].split(",");

                        // The name may match partly or fully, and the phone code by containment;
                        // the loop never breaks, so the last matching entry sets resName.
                        if ((countryinfo[2].contains(spilitCountryData[0]) || countryinfo[2]
                                .equalsIgnoreCase(spilitCountryData[0]))
                                && countryinfo[1].contains(spilitCountryData[1])) {
                            resName = countryinfo[0];

                        }
                    }

                    // Looks up the flag drawable named resName under the resource type held in
                    // dialpad_drawable_message.
                    int resID = getResources().getIdentifier(resName,
                            getString(R.string.dialpad_drawable_message),
                            getPackageName());
                    mCountryImage.setImageResource(resID);
                    // The field shows the bracket-free form, such as "India+91", unlike the
                    // "India(+91)" form setmCountryCode writes.
                    countryCodeEdit.setText(countryData);
                    countryCodeEdit.setSelection(countryCodeEdit.getText()
                            .toString().trim().length());
                    // Stored without the plus sign, for example "91".
                    countryDialCode = spilitCountryData[1];

                }

            }
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.country_code_edit:
                codeSelection();
                break;

            case R.id.ll_otp_country_code:
                codeSelection();
                break;

            case R.id.signup_submit:
                // Checks run in order: empty country code, empty number, then a number of six
                // characters or fewer; only input of seven or more characters reaches the request.
                if (countryCodeEdit.getText().toString().length() == 0) {
                    MethodHelper.inform(OTPGeneration.this, "Please enter the Country Code");
                } else if (mobileNumberEdit.getText().toString().length() == 0) {
                    MethodHelper.inform(OTPGeneration.this, "Please enter the Mobile Number");
                } else if (mobileNumberEdit.getText().toString().length() <= 6) {
                    MethodHelper.inform(OTPGeneration.this, "Please enter the Valid Phone Number");
                } else {
                    // Trace: "+91" plus "9876543210" becomes "+919876543210", and removing the
                    // plus gives "919876543210".
                    phoneNumber = (countryDialCode + mobileNumberEdit.getText()
                            .toString()).replace("+", "").toString().trim();
                    // The task starts only when Utils.getNetwork reports a connection; otherwise a
                    // notice is shown and nothing is sent.
                    if (Utils.getNetwork(context)) {
                        new sendRequestForOtp().execute();
                    } else {
                        MethodHelper.inform(OTPGeneration.this, "Please check your internet connection");
                    }
                }
                break;

            case R.id.login_submit:
                // Opens the login screen and closes this one, so Back does not return here.
                startActivity(new Intent(OTPGeneration.this, LoginActivity.class));
                finish();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_otp_generate);
        // Kept for Utils.getNetwork and for the dialogs shown from the background task's
        // callbacks.
        context = this;

        mOtpSendButton = (Button) this.findViewById(R.id.signup_submit);

        countryCodeEdit = (EditText) this
                .findViewById(R.id.country_code_edit);
        countryCodeEdit.setMovementMethod(new ScrollingMovementMethod());
        mobileNumberEdit = (EditText) this
                .findViewById(R.id.mobile_number_edit);
        mAlreadyRegistered = (Button) this
                .findViewById(R.id.login_submit);
        mCountryImage = (ImageView) this
                .findViewById(R.id.country_flag);
        mCountrySelectionButton = (ImageView) this
                .findViewById(R.id.country_code_button);

        ll_otp_country_code_layout = (LinearLayout) this
                .findViewById(R.id.ll_otp_country_code);
        mAppVersionTextView = (TextView) this
                .findViewById(R.id.otp_generation_version);
        preferenceProvider = PreferenceProvider
                .getPrefInstance(getApplicationContext());

        mAlreadyRegistered.setOnClickListener(this);
        mOtpSendButton.setOnClickListener(this);
        ll_otp_country_code_layout.setOnClickListener(this);
        countryCodeEdit.setOnClickListener(this);
        // Starts from the root layout so every non-text view in the tree hides the keyboard when
        // touched.
        setupUI(findViewById(R.id.otp_parant));


        try {

            mAppVersionTextView.setVisibility(View.VISIBLE);

            mAppVersionTextView.setText("Version : "
                    + "1.0.2"
					);

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Must run after the views are bound, since it writes countryCodeEdit and mCountryImage.
        setmCountryCode();

    }

    public void setmCountryCode() {

        String Short2DigitCountryName = "";

        try {

            // Wifi reads the network country and mobile data reads the SIM country; with any other
            // status countryIso stays unset.
            String netWorkDetails = MethodHelper.chkStatus(OTPGeneration.this);
            TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if (netWorkDetails.equals("Wifi")) {
                countryIso = tmgr.getNetworkCountryIso();
                Short2DigitCountryName = countryIso;
            } else if (netWorkDetails.equals("Data")) {
                countryIso = tmgr.getSimCountryIso();

                Short2DigitCountryName = countryIso;
            }
            // An empty ISO code falls back to India; an unset (null) code throws here and the
            // catch below applies the same fallback.
            if (countryIso.isEmpty()) {
                Short2DigitCountryName = "in";
                countryIso = "91";
                countryDialCode = "+" + countryIso;
                countryCodeEdit.setText("India" + "(" + countryDialCode + ")");
                countryName = "India";
            } else {
                // pass the current country to find the lookup_country is in
                Locale obj = new Locale("", countryIso);
                // The display name comes from the device locale, while the dial digits come from
                // the map lookup below.
                String countryLongName = obj.getDisplayCountry();
                // Upper-cased before the lookup, so "in" becomes "IN".
                countryIso = countryIso.toUpperCase();

                countryIso = getTwoCharCountryCode(countryIso);
                countryDialCode = "+" + countryIso;
                Log.i(TAG, "country code signup" + countryDialCode);

                countryCodeEdit.setText(countryLongName + "(" + countryDialCode + ")");
                countryName = countryLongName;
            }
        } catch (Throwable e) {
            // Any failure in detection, including a null service or null code, ends in the India
            // defaults with "in" as the flag name.
            Short2DigitCountryName = "in";
            countryIso = "91";
            countryDialCode = "+" + countryIso;
            countryCodeEdit.setText("India" + "(" + countryDialCode + ")");
            countryName = "India";
            e.printStackTrace();
        }

        // Short2DigitCountryName, the lower-case ISO code or "in", names the flag drawable.
        int resID = getResources().getIdentifier(Short2DigitCountryName,
                getString(R.string.dialpad_drawable_message), getPackageName());
        mCountryImage.setImageResource(resID);
        // Puts the cursor after the last character of the preset text.
        countryCodeEdit.setSelection(countryCodeEdit.getText().length());

    }

    /**
     * Walks the view tree depth-first, attaching to every view that is not an EditText a touch
     * listener that hides the keyboard.
     */
    public void setupUI(View view) {

        try {
            if (view != null) {
                if (!(view instanceof EditText)) {

                    view.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            hideSoftKeyboard(OTPGeneration.this);
                            // Returning false leaves the touch unconsumed, so clicks still reach
                            // the views' own listeners.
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
        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * Shows a progress dialog on the UI thread, sends the request off it, and handles the reply
     * back on the UI thread; execute() passes no parameters, so the request reads phoneNumber
     * instead.
     */
    private class sendRequestForOtp extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return postOtpRequest(params);
        }

        @Override
        protected void onPostExecute(String otpResponse) {

            handleOtpResponse(otpResponse);
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and titleless; handleOtpResponse dismisses it after choosing a dialog.
            progressDialog = ProgressDialog.show(OTPGeneration.this,
                    "", "Please wait....", true);

        }

        protected String postOtpRequest(String... param) {
            // Builds a body of the form request={...}, with the account name, the hashed secret,
            // the OTP section and action, and under DATA the phone number, a type of "1" and the
            // package id.
            String requestBody = "request={" + "\"LOGINUSER\":" + "\"" + DataParser.api_usr + "\","
                    + "\"LOGINSECRET\":" + "\"" + MethodHelper.encrypt_SHA1(DataParser.api_pwd) + "\","
                    + "\"SECTION\":" + "\"OTP\"," + "\"ACTION\":" + "\"OTPREQUEST\","
                    + "\"DATA\":{\"PIN\":" + "\"" + phoneNumber + "\"," + "\"TYPE\":" + "\"1\","
                    + "\"PACKAGEID\":" + "\"" + DataParser.package_id + "\"}}";
            // The request body carries the login secret, so only the URL is logged
            Log.e("SMS BODY ", DataParser.api_url);
            // Whatever setUpHttpPost returns, null included, goes straight to handleOtpResponse.
            String response = mconnection.setUpHttpPost(DataParser.api_url, requestBody);
            Log.e(" OTP response=====", "response value " + response);
            return response;
        }

        protected void handleOtpResponse(String response) {
            super.onPostExecute(response);

            if (response != null) {
                try {
                    // A reply must hold STATUS and a DATA object with MESSAGE; a missing key or
                    // bad JSON throws into the catch.
                    JSONObject jsonObject = new JSONObject(response);
                    responseStatus = jsonObject.getString("STATUS");
                    JSONObject data = jsonObject.getJSONObject("DATA");
                    responseMessage = data.getString("MESSAGE");

                    // Only a SUCCESS status, in any case, shows the dialog that may lead on to
                    // OTPValidation.
                    if (responseStatus.equalsIgnoreCase("SUCCESS")) {
                        invokeAlertDialog(responseMessage);
                    } else {
                        appUtils.invokeAlertMessagetDialog(responseMessage, context);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    // When parsing fails, the raw reply text is shown instead, and the dialog's
                    // success test then runs against that text.
                    invokeAlertDialog(response);
                }

            } else {
                // A null reply, such as from a failed connection, gets a fixed message.
                appUtils.invokeAlertMessagetDialog("Invalid Response", context);
            }

            // Runs after either dialog is shown, so the progress dialog closes on every path.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }

    }
}
