/*
 * Runs the screen where a user confirms the one-time code sent by SMS to the phone number passed
 * in the "complete_phNo" intent extra. The code can be typed and submitted, or taken from an
 * incoming SMS, which also submits it. Either way a background task posts a TYPE "2" request and,
 * on success, stores the returned SIP credentials and opens Home. A 90-second countdown keeps the
 * resend button disabled. Resend posts a TYPE "1" request and restarts the countdown. The SMS
 * receiver registered in onCreate and the timer callbacks are both released in onDestroy.
 */
package com.vx.ui.signup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.labere.app.R;
import com.vx.core.android.db.AccountsDB;
import com.vx.core.android.service.OTPWebServicesCalling;
import com.vx.core.android.utils.MethodHelper;
import com.vx.ui.Home;
import com.vx.ui.SplashActivity;
import com.vx.utils.AppUtils;
import com.vx.utils.DataParser;
import com.vx.utils.PreferenceProvider;
import com.vx.utils.Utils;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Both background tasks and the SMS receiver read and write this activity's fields, so those
 * fields act as shared state between the UI thread and the tasks.
 */
public class OTPValidation extends Activity {
		ProgressDialog progressDialog;
		Context activityContext;
		Button submitButton,resendButton;
		private TextView mAppVersionTextView,mHelpText;
		TextView expiredTimeView;
		public EditText mOneTimePassowrd;
		AccountsDB accountsDb;
		private PreferenceProvider prefProviderWrapper;
		AppUtils appUtils = new AppUtils();
		/**
		 * The verify and resend tasks both overwrite these two fields from the most recent server
		 * response.
		 */
		String statusMessage="";
		String status="";
		/**
		 * Filled only from a successful verify response; a key missing from DATA leaves the
		 * earlier value, which starts as null.
		 */
		String sipUser, sipPassword, sipProxy;
	    private Handler mHandler = new Handler();
		/**
		 * Must be set by the submit click or the SMS receiver before sendRequestForVerify runs,
		 * because doInBackground reads it into the request.
		 */
		String otpCode;
		String phoneNumber;
	    private Runnable timerRunnable;
	    
	    //OTP Response Calling
	    private OTPWebServicesCalling mconnection = new OTPWebServicesCalling();
	   
	    //Converting into SHA-1
	    public static String encrypt_SHA1(String stringToEncode) {
			// Hashes the ISO-8859-1 bytes of the input and returns 40 lowercase hex characters;
			// any exception, including a null input, makes it return null.
			MessageDigest messageDigest = null;
			try {
			    messageDigest = MessageDigest.getInstance("SHA-1");
			    messageDigest.update(stringToEncode.getBytes("iso-8859-1"), 0, stringToEncode.length());
			    byte[] sha1hash = messageDigest.digest();
			    return convertToHex(sha1hash);
			} catch (Exception e) {
			}
		return null;
		}
	    
	    /**
	     * Writes each byte as two lowercase hex digits, high nibble first, so a 20-byte digest
	     * gives 40 characters.
	     */
	    public static String convertToHex(byte[] data) {
	    	StringBuffer buf = new StringBuffer();
	    	for (byte b : data) {
	    	    // The byte is sign-extended to int, but masking with 0x0F keeps only the nibble:
	    	    // (byte)0xA5 becomes 0xFFFFFFA5, then >>>4 and &0x0F give 0xA.
	    	    int halfbyte = (b >>> 4) & 0x0F;
	    	    int two_halfs = 0;
	    	    // The do-while runs exactly twice, because two_halfs++ < 1 is true at 0 and false
	    	    // at 1; for 0xA5 it appends 'a' and then '5'.
	    	    do {
	    	        buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) :
	    	                       (char) ('a' + (halfbyte - 10)));
	    	        halfbyte = b & 0x0F;
	    	    } while(two_halfs++ < 1);
	    	}
	    	return buf.toString();
	    }
	    
	    /**
	     * Escapes the value and wraps it in quotes so it can be placed into the hand-built JSON; a
	     * null value becomes the quoted text "null".
	     */
	    private static String jsonString(Object value) {
	    	return JSONObject.quote(String.valueOf(value));
	    }
	    
	    /**
	     * When no view has focus, getCurrentFocus() returns null; the resulting exception is
	     * caught and printed, so the keyboard simply stays as it is.
	     */
	    public static void hideSoftKeyboard(Activity activity) {
	        if(activity != null){
		    	try {
			    	InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			        if(inputMethodManager != null && activity.getCurrentFocus().getWindowToken() != null) {
			        	inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			        }
		       } catch (Exception e) {
				e.printStackTrace();
			}
	        }
	    }
	    
	    /**
	     * Sets the SplashActivity static flags before Home starts, then finishes so Back from Home
	     * cannot return to this screen.
	     */
	    private void closeActivity() {
	    	SplashActivity.islogin = true;
	    	SplashActivity.isloadcontacts = true;
	    	Intent intent = new Intent(this, Home.class);
	    	SplashActivity.isregisterhit = true;
	    	startActivity(intent);
	    	finish();
	    }
	    
	    @Override
	    public void onBackPressed()
	    {
	    	super.onBackPressed();
	    	// super.onBackPressed() already finishes this activity; the explicit start sends the
	    	// user back to the OTP generation screen instead of whatever was below.
	    	startActivity(new Intent(this,OTPGeneration.class));
	    	finish();
	    }
	    
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_otp_confirm);
			
			activityContext = this;
			
			prefProviderWrapper = PreferenceProvider.getPrefInstance(getApplicationContext());
			
			accountsDb = new AccountsDB(this);
			
			submitButton = (Button) findViewById(R.id.next_submit);
			resendButton = (Button) findViewById(R.id.resend_submit);
			expiredTimeView = (TextView) findViewById(R.id.expired_time); 
			
			mOneTimePassowrd = (EditText) findViewById(R.id.onetime_password_edit);
			mAppVersionTextView = (TextView) findViewById(R.id.otp_validation_version);
			mHelpText = (TextView) findViewById(R.id.otp_validation_helptext);
			
			// Walks the whole layout from its root, so a touch on any non-input view hides the
			// keyboard.
			setupUI(findViewById(R.id.validation_parant));
			
			mOneTimePassowrd.getText().clear();
			
			// The countdown starts on every creation; its first tick is posted one second later.
			showTimer();
			
			phoneNumber = getIntent().getStringExtra("complete_phNo");
			
			String numberString = "<font color=#00a6ed>"+ phoneNumber +"</font>";
			String validation_help = "<font color=#303030>"+ getString(R.string.validation_help) +"</font>";
			String fullText = validation_help + " "+"<b>"+numberString+"</b>";
			mHelpText.setText(Html.fromHtml(fullText));
			
			// Registered here and unregistered in onDestroy; the pairing keeps the receiver from
			// outliving the activity.
			IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		    registerReceiver(smsReceiver, filter);
			
			try{
				mAppVersionTextView.setVisibility(View.VISIBLE);
				mAppVersionTextView.setText("Version : "+"1.0.2");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			submitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The check only rejects empty or shorter codes: "12345" gets the valid-code
					// message, while seven or more characters are accepted.
					otpCode = mOneTimePassowrd.getText().toString().trim();
					if(otpCode.length() == 0){
						MethodHelper.inform(OTPValidation.this,"Please enter the OTP code");
					}else if(otpCode.length() < 6){
						MethodHelper.inform(OTPValidation.this,"Please enter the valid OTP code");
					}else{
						if(Utils.getNetwork(activityContext))
						{
							new sendRequestForVerify().execute("");
						}else{
							MethodHelper.inform(OTPValidation.this,"Please check your internet connection");
						}
					}
				}
			});
			
			resendButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Unlike submit, a missing network here shows a dialog through AppUtils rather
					// than the MethodHelper message.
					if(Utils.getNetwork(activityContext))
					{
						new reSendRequestForOTP().execute("");
					}
					else{
						appUtils.invokeAlertMessagetDialog("Please check your internet connection is ON",activityContext);
					}
				}
			});
		}
	    
	    @Override
		protected void onDestroy() {
			 super.onDestroy();
			 try {
				// Removing the timer callbacks stops the self-reposting countdown from touching
				// views after the activity is gone.
				if(mHandler!=null){
					 mHandler.removeCallbacks(timerRunnable);
					}
				 if(smsReceiver != null){
					 unregisterReceiver(smsReceiver);
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    
	    //Fetching OTP from Incoming Message
	    private BroadcastReceiver smsReceiver =  new BroadcastReceiver(){
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            Bundle bundle = intent.getExtras();
	            SmsMessage[] msgs = null;
	            if (bundle != null){
	                try{
	                    // Each entry in the "pdus" extra is one raw PDU; a multi-part SMS arrives
	                    // as several PDUs and is handled part by part in the loop.
	                    Object[] pdus = (Object[]) bundle.get("pdus");
	                    msgs = new SmsMessage[pdus.length];
	                    for(int i=0; i<msgs.length; i++){
	                        msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
	                        String msgBody = msgs[i].getDisplayMessageBody();
	                        Log.e("OTP Message is:", ""+msgBody);
	                        
	                        try {
	                        	// Only a body that contains "One Time Password" is used; other
	                        	// messages are logged and ignored.
	                        	if(msgBody.contains("One Time Password")){
	                        		Log.e("OTP Message is:", ""+msgBody);
	                        		// Removes every non-digit, so "One Time Password is 482910"
	                        		// gives "482910"; digits elsewhere in the body would be joined
	                        		// into the code.
	                        		String number = msgBody.replaceAll("\\D+","");
	                        		mOneTimePassowrd.setText(number);
	                        		otpCode  = mOneTimePassowrd.getText().toString().trim();
		    						// This path submits directly and skips the empty and
		    						// six-character checks that the submit button applies.
		    						if(Utils.getNetwork(context))
		    						{
		    							new sendRequestForVerify().execute("");
		    						}else{
		    							MethodHelper.inform(OTPValidation.this,"Please check your internet connection");
		    						}
			                     }
	                        } catch (Exception e) {
								e.printStackTrace();
							}
	                    }
	                }catch(Exception e){
	                        e.printStackTrace();
	                }
	            }
	        }
	    };
	    
	    /**
	     * Recurses depth-first through every ViewGroup child; EditText views get no listener, so
	     * touching them still opens the keyboard.
	     */
	    public void setupUI(View view) {
	    	if (view != null) {
	    	try {
	    		if (!(view instanceof EditText)) {
					view.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							hideSoftKeyboard(OTPValidation.this);
							// Returning false leaves the touch unconsumed, so the view's normal
							// click and scroll handling still runs.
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
			}catch(Exception ex) {
				ex.printStackTrace();
			}
	    	}
		}
	    
	    //OTP Confirmation 
	    private class sendRequestForVerify extends AsyncTask<String, Void, String> {
			/**
			 * This task keeps its own dialog, separate from the activity-level progressDialog that
			 * reSendRequestForOTP uses.
			 */
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(OTPValidation.this, "", "Please wait....", true);
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				
				// The body is form-style "request=" followed by JSON; only PIN and OTP go through
				// jsonString, while the other values are inserted as they are.
				String postData = "request={"
						+"\"LOGINUSER\":\""+DataParser.api_usr+"\","
						+"\"LOGINSECRET\":\""+encrypt_SHA1(DataParser.api_pwd)+"\","
						+"\"SECTION\":\"OTP\","
						+"\"ACTION\":\"OTPREQUEST\","
						+"\"DATA\":{\"PIN\":"+jsonString(phoneNumber)+","
						+"\"TYPE\":\"2\"," +"\"OTP\":"+jsonString(otpCode)+","
						+"\"PACKAGEID\":\""+DataParser.package_id+"\"}}";
					
					result = mconnection.setUpHttpPost(DataParser.api_url, postData);
				
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				// An empty or whitespace-only reply counts the same as no reply.
				if (result == null || result.toString().trim().isEmpty()) {
					appUtils.invokeAlertMessagetDialog("Invalid Response",activityContext);
					Log.e("","Couldn't get any data from the url");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						status = jsonObject.getString("STATUS");
						// STATUS and DATA are both required; if either is missing, getString or
						// getJSONObject throws and the catch shows "Invalid Response".
						JSONObject data = jsonObject.getJSONObject("DATA");
						if(data.has("MESSAGE")){
							statusMessage = data.getString("MESSAGE");
						}
						if(status.equalsIgnoreCase("SUCCESS")){
							
							if (data.has("SIPUSER")) {
								sipUser = data.getString("SIPUSER");
							}
							if (data.has("PASSWORD")) {
								sipPassword = data.getString("PASSWORD");
							}
							if (data.has("SIPPROXY")) {
								sipProxy = data.getString("SIPPROXY");
							}
							
							
							// The ""+ prefix turns a null credential into the text "null" rather
							// than passing null to the preferences.
							prefProviderWrapper.setPrefString("login_username", ""+ sipUser);
							prefProviderWrapper.setPrefString("login_password", ""+ sipPassword);
							
							prefProviderWrapper.setPrefBoolean("isbalancehit", true);
							prefProviderWrapper.setPrefString("sipusername",""+sipUser);
							prefProviderWrapper.setPrefString("sippassword",""+sipPassword);
							
							DataParser.setstaticData(sipUser,sipPassword, accountsDb,prefProviderWrapper);
							
							// Runs only after the credentials are stored, so Home starts with them
							// already in preferences and DataParser.
							closeActivity();
						}else{
							appUtils.invokeAlertMessagetDialog(statusMessage,activityContext);
							// Clearing the field after a rejected code makes the user enter a
							// fresh one.
							mOneTimePassowrd.getText().clear();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						appUtils.invokeAlertMessagetDialog("Invalid Response",activityContext);
					}
				}
				// Reached on every path, including empty and unparsable replies, so the progress
				// dialog never stays on screen.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	    //Timer Calling
	    public void showTimer()
		{   
	        try {
	        	// Each call creates a new Runnable with its own counter starting at 90 and stores
	        	// it in timerRunnable, which later removals act on.
	        	timerRunnable = new Runnable() {
					
					int timer_seconds = 90;
					
					@Override
					public void run() {
						// The next tick is posted before the views are updated, so an exception in
						// the update does not stop the countdown.
						mHandler.postDelayed(this, 1000);
		                  try
		                  {
		                	  	resendButton.setEnabled(false);
		                	  	resendButton.setTextColor(Color.GRAY);
		  		                expiredTimeView.setVisibility(View.VISIBLE);
		                        
		                        // The value is shown before it is decremented: the first tick
		                        // shows 90, giving minute 1 and seconds 30, displayed as "01:30".
		                        int secondsLeft = timer_seconds--;
		                        
		                        int minute = secondsLeft/60;
		                        int seconds = secondsLeft % 60;
		            
		                        String timeText = "";
		            
		                        // Minutes and seconds are each padded to two digits; 9 seconds
		                        // left shows "00:09".
		                        if (minute < 10) {
				                	timeText = "0";
				                    timeText += String.valueOf(minute);
				                } else {
				                	timeText += String.valueOf(minute);
				                }
				                timeText += ":";
				            
				                if (seconds < 10) {
				                	timeText += "0";
				                    timeText += String.valueOf(seconds);
				                } else {
				                	timeText += String.valueOf(seconds);
				                }
			                
		                        expiredTimeView.setText(timeText);
		            
		                        } catch (Exception e) {
		                            e.printStackTrace();
		                        }
		                      
		                        try
  		                        {
		                        	runOnUiThread(new Runnable() {  
				              		public void run() {
				                        // After "00:01" is shown, timer_seconds is 0, so the tick
				                        // already posted is removed and resend becomes enabled;
				                        // the handler is on the main thread, so this block runs at
				                        // once.
				                        if (timer_seconds <= 0 ) {
				                        	mHandler.removeCallbacks(timerRunnable);
				                        	resendButton.setEnabled(true);
				                        	resendButton.setTextColor(getResources().getColor(R.color.background_top));
				                        	expiredTimeView.setVisibility(View.INVISIBLE);
				                        }
				                      }
			                    });
  		                        } 
  		                        catch(Exception e) {
  		                          e.printStackTrace();
  		                        }
					}
				};
				
				mHandler.postDelayed(timerRunnable, 1000);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	    
	    //Alert Dailog Calling
	    private void invokeAlertDialog(String alertMessage){
		  	try {
				final Dialog dialog = new Dialog(OTPValidation.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_confirmation);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setCancelable(false);
				TextView alertTitle = (TextView) dialog.findViewById(R.id.tv_alert_title);
				Button okButton = (Button) dialog.findViewById(R.id.btn_alert_ok);
				Button cancelButton = (Button) dialog.findViewById(R.id.btn_alert_cancel);
				alertTitle.setText(""+alertMessage);
				cancelButton.setVisibility(View.GONE);
				okButton.setText("OK");
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOneTimePassowrd.getText().clear();
						dialog.dismiss();
					}
				});
				if(dialog != null)
					dialog.show();
		       }catch(Exception ex) {
			  	ex.printStackTrace();
			  }
		 }
	    
	    //Resend Request for OTP Calling
	    public class reSendRequestForOTP extends AsyncTask<String, Void, String> {
	    	@Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(OTPValidation.this, "", "Please wait....", true);
            }

            @Override
            protected String doInBackground(String... arg) {
                String result = "";

                // Same envelope as verification, but TYPE "1" and no OTP field.
                String postData = "request={"
                		+"\"LOGINUSER\":\""+DataParser.api_usr+"\","
    						+"\"LOGINSECRET\":\""+encrypt_SHA1(DataParser.api_pwd)+"\","
    						+"\"SECTION\":\"OTP\","
    						+"\"ACTION\":\"OTPREQUEST\","
    						+"\"DATA\":{\"PIN\":"+jsonString(phoneNumber)+","
    						+"\"TYPE\":\"1\","
    						+"\"PACKAGEID\":\""+DataParser.package_id+"\"}}";
                result = mconnection.setUpHttpPost(DataParser.api_url, postData);
                Log.e(" OTP response=====", ""+result);

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (result == null || result.toString().trim().isEmpty()) {
                	appUtils.invokeAlertMessagetDialog("Invalid Response",activityContext);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        status = jsonObject.getString("STATUS");
                        JSONObject data = jsonObject.getJSONObject("DATA");
                        // Unlike verification, MESSAGE is required here; a reply without it throws
                        // and the catch shows "Invalid Response".
                        statusMessage = data.getString("MESSAGE");
                        if(status.equalsIgnoreCase("SUCCESS")){
                        	invokeAlertDialog(statusMessage);
                        	// Restarting the countdown disables resend again for another 90
                        	// seconds.
                        	showTimer();
                        }else{
                        	appUtils.invokeAlertMessagetDialog(statusMessage,activityContext);
                        }
                    } catch (Exception e) {
                    	appUtils.invokeAlertMessagetDialog("Invalid Response",activityContext);
                        e.printStackTrace();
                    }
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        }
}
