/*
 * Builds a screen for composing a message to one or more typed or picked numbers and sending it
 * through an HTTP service. Text in the number field becomes a removable chip in
 * mNewMessageNumbersLayout when the user presses Enter, types a comma, moves focus to the message
 * field, or taps send. Numeric entries, and every picked contact number, also go into
 * mNewMessageNumberList. The send button checks the recipients, registration, message text and
 * network, then runs sendNewMessage, which calls sendMessage once per listed number off the UI
 * thread. On success it stores a row in SmsDBManager, refreshes the history list and refreshes the
 * balance shown on Home.
 */
package com.vx.ui.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.labere.app.R;
import com.vx.core.android.db.SmsDBManager;
import com.vx.core.android.model.MessageModel;
import com.vx.core.android.utils.MethodHelper;
import com.vx.ui.Home;
import com.vx.ui.sections.MessageSectionListAdapter;
import com.vx.utils.DataParser;
import com.vx.utils.PreferenceProvider;
import com.vx.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class NewMessageActivity extends Activity implements OnClickListener {
	private ListView mNewMessageListView;
	private EditText mNewMessageEditText, mNewMessageNumberEditText;
	private ImageView mNewMessageBack, mAddContactNumber,mSendMessageImage;
	private LinearLayout mNewMessageNumbersLayout;
	/**
	 * Rows shown in the history list; updateMessageHistory clears and refills this one instance,
	 * which the adapters then read.
	 */
	private ArrayList<MessageModel> mNewMessageList = new ArrayList<MessageModel>();
	private NewMessageAdapter mNewMessageAdapter;
	private SmsDBManager mNewMessageDB;
	/**
	 * mSentNumber and mNewMessageResults are written by sendMessage on the background thread and
	 * read in onPostExecute, so both hold only the values from the last number sent.
	 */
	private String mNewMessageNumber,mSentNumber,mNewMessageResults;
	private PreferenceProvider mPrefence;
	private MessageSectionListAdapter mNewMessageSectionAdapter;
	/**
	 * Recipient numbers used by sendNewMessage; each chip's tag holds its number, so deleting a
	 * chip drops that number from this list.
	 */
	private ArrayList<String> mNewMessageNumberList = new ArrayList<String>();
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_message);
		mNewMessageListView = (ListView) findViewById(R.id.new_message_listview);
		mNewMessageEditText = (EditText) findViewById(R.id.new_message_edit_field);
		mNewMessageNumberEditText = (EditText) findViewById(R.id.new_message_sending_number);
		mNewMessageBack = (ImageView) findViewById(R.id.new_message_back);
		mAddContactNumber = (ImageView) findViewById(R.id.new_message_contact_image);
		mSendMessageImage = (ImageView) findViewById(R.id.new_message_send_image);
		mNewMessageNumbersLayout = (LinearLayout) findViewById(R.id.new_message_numbers_layout);
		mNewMessageDB = new SmsDBManager(this);
		mPrefence = new PreferenceProvider(this);
		mSendMessageImage.setOnClickListener(this);
		mNewMessageBack.setOnClickListener(this);
		mAddContactNumber.setOnClickListener(this);
        // Focus starts in the number field, so the first move into the message field fires the
        // listener below and turns any typed number into a chip.
        mNewMessageNumberEditText.requestFocus();

		
		// Fires on both gaining and losing focus; because the number field is cleared after a chip
		// is made, the second call finds empty text and does nothing.
		mNewMessageEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String number = mNewMessageNumberEditText.getText().toString();
				if(number.length() > 0)
        		{
        			String name = contactName(number);
                    appendNewSMSNumber(name,number);
                    

					// Digit-only text is listed, so "5551234" becomes a chip and a recipient,
					// while "Ann" or "+1555" gets a chip but no list entry.
					if( number.matches("[0-9]+") && !mNewMessageNumberList.contains(number))
		            {
		                mNewMessageNumberList.add(number);
		            }
					mNewMessageNumberEditText.setText("");
        		}

			}
		});
		
		mNewMessageNumberEditText.setOnKeyListener(new OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) 
	        {
	        	// Returning true here consumes Enter, so the field never receives a newline.
	        	if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
	        	{
	        		String number = mNewMessageNumberEditText.getText().toString();
	        		if(number.length() > 0)
	        		{
	        			String name = contactName(number);
	                    appendNewSMSNumber(name,number);
	                    // only numeric input is added to the recipient list
	                    try{
	                    // Long.parseLong throws on non-numeric text, so such entries get a chip
	                    // but no list entry. Unlike the regex checks elsewhere, it accepts a
	                    // leading sign and rejects digit runs beyond the long range.
	                    Long.parseLong(number);
	                    if(!mNewMessageNumberList.contains(number)){
	                    	mNewMessageNumberList.add(number);
	                    }
	                    }catch(Exception  ex)
	                    {
	                    	ex.printStackTrace();
	                    }
						mNewMessageNumberEditText.setText("");
	        		}
	        		return true;
	        	}
	        	else if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DEL))
	        	{ 
	        		int childcount = mNewMessageNumbersLayout.getChildCount();
	        		// At least two children are needed for a chip to sit before the last child.
	        		if(childcount>1){
	        			if(mNewMessageNumberEditText.getText().length()==0){
	        				if(mNewMessageNumbersLayout.getChildAt(childcount-2) instanceof EditText){
	        					
	        				} else {
	        					View chip = mNewMessageNumbersLayout.getChildAt(childcount-2);
	        					mNewMessageNumbersLayout.removeView(chip);
			        			if(mNewMessageNumberList.size()>0){
			        				// The removed chip's own number, kept in its tag, is dropped.
			        				mNewMessageNumberList.remove(chip.getTag());
			        			}
			        			System.out.println("sms numbers are "+String.valueOf(mNewMessageNumberList));
	        				}
	        			}
	        		}
		        } 
	        	// Returning false lets the field handle Backspace normally, so typed characters
	        	// are still deleted.
	        	return false;
	        }


	    });
	    
		
		mNewMessageNumberEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A trailing comma ends an entry: typing "5551234," makes a chip for "5551234" and
				// clears the field; a lone "," leaves an empty number and is ignored.
				int length = s.length();
				if(length !=0){
					String userData = s.toString();
					String lastLetter = ""+userData.charAt(userData.length()-1);
					if(lastLetter.equals(",")){
						s = mNewMessageNumberEditText.getText();
						String number = s.toString().substring(0,s.length()-1);
						
						if (number.length() > 0) {
							String name = contactName(number);
							
							appendNewSMSNumber(name,number);
							if( number.matches("[0-9]+") && !mNewMessageNumberList.contains(number))
				            {
				                mNewMessageNumberList.add(number);
				            }
							// Calling setText re-enters this watcher with empty text, which the
							// length check ignores.
							mNewMessageNumberEditText.setText("");
						}
					}
				}
			}	        
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_message_back:
			this.finish();
			break;
		case R.id.new_message_contact_image:
			Intent pickContactIntent = new Intent(Intent.ACTION_PICK);
			pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers 
			// Request code 2 is not checked in onActivityResult, which treats any result as a
			// contact pick.
			startActivityForResult(pickContactIntent, 2);
			break;
		case R.id.new_message_send_image:

			try {
				if(mNewMessageNumberEditText.getText().toString()!=null){
					// Pending text becomes a recipient only with at least 10 non-blank characters;
					// "12345" stays in the field and, if no chips exist, the user sees "Please
					// enter number".
					if(mNewMessageNumberEditText.getText().toString().trim().length()>=10){
						String number = mNewMessageNumberEditText.getText().toString();
						if (number.length() > 0) {
							String name = contactName(number);
							appendNewSMSNumber(name,number);
							if( number.matches("[0-9]+") && !mNewMessageNumberList.contains(number))
				            {
				                mNewMessageNumberList.add(number);
				            }
							mNewMessageNumberEditText.setText("");
						}
					}
				}
				
				if(mNewMessageNumberList!=null && mNewMessageNumberList.size()>0){
					// Sending requires a stored registration value equal to "Registered", ignoring
					// case and surrounding spaces.
					if (mPrefence.getPrefString("Registration").toString().trim().equalsIgnoreCase("Registered")) {
						if(mNewMessageEditText.getText().toString().trim().length()!=0){
							if(Utils.getNetwork(NewMessageActivity.this)){
								new sendNewMessage().execute();
							} else {
								MethodHelper.inform(NewMessageActivity.this, "Please check internet connection");
							}
						} else {
							MethodHelper.inform(NewMessageActivity.this, "Please enter the Message");
						}
					} else {
						MethodHelper.inform(NewMessageActivity.this, "Please Register");
					}
				} else { 
					MethodHelper.inform(NewMessageActivity.this, "Please enter number");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the draft message text as the screen is destroyed.
		if(mNewMessageEditText.getText().toString()!=null){
			mNewMessageEditText.getText().clear();
		}
	}
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		
		try {
			// A cancelled pick gives null data; the resulting exception is caught and printed, so
			// nothing is added.
			Uri contactData = data.getData();
			Cursor cur = managedQuery(contactData, null, null, null, null);
			cur.moveToFirst();

			String number = cur.getString(cur.getColumnIndexOrThrow(CommonDataKinds.Phone.NUMBER));
			// Spaces and the listed punctuation are removed, so a number such as "+1 (555)
			// 123-4567" becomes "15551234567".
			number = number.replaceAll(" ", "").replaceAll("[-+.^:,*#!)(%$}{?;@=-><'/]","");
			
			if (number != null) {
				mNewMessageNumber = number;
				Log.e("number is", mNewMessageNumber);	
				// Picked numbers are added without the duplicate or digit checks used for typed
				// entries, so the same contact picked twice is sent to twice.
				mNewMessageNumberList.add(mNewMessageNumber);
				String name = cur.
						getString(cur.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
				// A chip is made only when the contact has a display name, while the number is
				// already listed either way.
				if (name != null) {
					appendNewSMSNumber(name,mNewMessageNumber);
				}
			}
			Log.i("NewMessageActivity","sms numbers are "+mNewMessageNumberList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String contactName(String number){
		String name = MethodHelper.getContactName(number,NewMessageActivity.this);
	     // The helper's result is used as a name only when it contains this marker, taking the
	     // trimmed text before it; otherwise the number itself is shown.
	     if (name.contains("%24%yes")) {
	    	String[] names = name.split("%24%yes"); 
	    	name = names[0].toString().trim();
	     } else {
	    	 name = number;
	     }  
	     
	    return name;  
	}

	/**
	 * Shows a one-button message dialog with its cancel button hidden; it cannot be cancelled, so
	 * only OK dismisses it.
	 */
	private void invokeAlertDialog(String message) {
		try {
			final Dialog dialog = new Dialog(NewMessageActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_confirmation);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCancelable(false);
			TextView alertMessage = (TextView) dialog.findViewById(R.id.tv_alert_message);
			Button okButton = (Button) dialog.findViewById(R.id.btn_alert_ok);
			((Button) dialog.findViewById(R.id.btn_alert_cancel)).setVisibility(View.GONE);
			okButton.setText("OK");
			alertMessage.setText(message);
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			if (dialog != null) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Long-press menu for a history row: item 0 deletes the stored row by number and id, then
	 * reloads that number's history; item 1 copies the text.
	 */
	private void invokeCloseDialog(final String contactNumber,final String messageId,final String message) {
		try {
		CharSequence options[] = new CharSequence[] {"Delete Message","Copy Message"};
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NewMessageActivity.this);
		builder.setTitle("Make your selection");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					mNewMessageDB.open();
					mNewMessageDB.deletechatRow(contactNumber, messageId);
					mNewMessageDB.close();
					updateMessageHistory(contactNumber);
					break;
				case 1:
					// Before API 11 only the older text clipboard service exists, so the copy path
					// depends on the platform version.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager ckipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ckipboard.setText(message);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Copied Text",message);
						clipboard.setPrimaryClip(clip);
					}
					break;

				default:
					break;
				}
			}
		});
		builder.create().show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Supplies one history row per MessageModel and is wrapped by MessageSectionListAdapter; it
	 * reads the given list directly rather than a copy.
	 */
	public class NewMessageAdapter extends BaseAdapter {

		private LayoutInflater	mInflater;
		private ArrayList<MessageModel> originalData = null;

		public NewMessageAdapter(Context context, ArrayList<MessageModel> messagelist) {
			originalData = messagelist;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return originalData == null ? 0 : originalData.size();
		}
		@Override
		public Object getItem(int position) {
			return originalData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled rows reuse their Holder from the view tag, so the three child views are
			// looked up only when a row is first inflated.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.activity_new_message_list_item, null);
				holder.messageText = (TextView) convertView.findViewById(R.id.new_message_text);
				holder.messageTime = (TextView) convertView.findViewById(R.id.message_time);
				holder.messageLayout = (LinearLayout) convertView.findViewById(R.id.new_message_layout);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			try{
						final MessageModel model = originalData.get(position);
						
						holder.messageText.setSelected(true);
						holder.messageTime.setSelected(true);
						holder.messageText.setText(model.getMessage());
						// The stored sent date is epoch milliseconds kept as text, as written by
						// addRow; text that does not parse throws and is caught, leaving the time
						// view as it was.
						holder.messageTime.setText(MethodHelper.getDate(Long.parseLong(model.getMessageSentDate()), "hh:mm aaa"));
						holder.messageLayout.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								String messageID = model.getMessageID();
								String phoneNumber = model.getMessageContactNumber();
								invokeCloseDialog(phoneNumber,messageID,model.getMessage());
								// Returning false leaves the long click unconsumed after the menu
								// is shown.
								return false;
							}
						});
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return convertView;
		}
	}
	
	public static class Holder {
		TextView messageText,messageTime;
		LinearLayout messageLayout;
	}
	
	/**
	 * Reloads every stored message for a number; columns are read by position: 0 id, 1 number, 2
	 * sent time, 3 text.
	 */
	private void updateMessageHistory(String number) {
		mNewMessageDB.open();
		mNewMessageList.clear();
		ArrayList<ArrayList<Object>> data = mNewMessageDB.getAllRowsAsArraysAllNums(number);
		for (int i = 0; i < data.size(); i++) {
			ArrayList<Object> row = data.get(i);
			MessageModel model = new MessageModel();
			String messageID = row.get(0).toString();
			String num = row.get(1).toString();
			String messageSentDate = row.get(2).toString();
			String messageContent = row.get(3).toString();
			row.get(4).toString();
			
				// The contact name is cut at the first marker after removing a fixed suffix, so
				// only the leading part is kept.
				model.setMessageContactName(MethodHelper.getContactName(num, getApplicationContext()).
						replace(", MoSIP","").split("%24%")[0]);
				model.setMessage(messageContent);
				
				model.setMessageSentDate((messageSentDate));
				model.setMessageContactNumber(num);
				model.setMessageID(messageID);
				mNewMessageList.add(model);
		}
		// The database is closed before the view is rebuilt; the models already hold copies of the
		// strings they need.
		mNewMessageDB.close();
		updateMessageView(mNewMessageList);
	}
	
	private void updateMessageView(ArrayList<MessageModel> messageList) {
		// Both adapters are rebuilt on each refresh rather than notified of changes.
		mNewMessageAdapter = new NewMessageAdapter(NewMessageActivity.this, messageList);
		mNewMessageSectionAdapter = new MessageSectionListAdapter(NewMessageActivity.this, getLayoutInflater(), mNewMessageAdapter, messageList);
		mNewMessageListView.setAdapter(mNewMessageSectionAdapter);	
		// Scrolls to the newest row; an empty list gives a position of -1.
		mNewMessageListView.setSelection(messageList.size()- 1);
	}
	
	private void addRow(String contactNumber){
		try{
			mNewMessageDB.open();
			ContentValues contentValues = new ContentValues();
			contentValues.put("table_row_number", contactNumber);
			// Time is stored as milliseconds text, which the adapter later parses back with
			// Long.parseLong.
			contentValues.put("table_row_time",System.currentTimeMillis()+"");
			// Runs on the background thread during sending; the message field still holds the sent
			// text because it is cleared only in onPostExecute.
			contentValues.put("table_row_message", mNewMessageEditText.getText().toString());
			contentValues.put("table_row_type", "6");
			contentValues.put("table_row_user_id", "");
			mNewMessageDB.addRow("database_table_sms", contentValues);
			mNewMessageDB.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shows a blocking progress dialog, sends to each number in order, then reports the outcome on
	 * the UI thread.
	 */
	public class sendNewMessage extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			// The last two arguments make the dialog indeterminate and not cancellable, so the
			// user waits until sending ends.
			dialog = ProgressDialog.show(NewMessageActivity.this, null,"Sending Message Please wait...", true, false);
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The size is taken once, so the loop covers the numbers listed when it starts.
			int size = mNewMessageNumberList.size();
			for (int i = 0; i < size; i++) {
				String mNewNumber = mNewMessageNumberList.get(i);
				sendMessage(mNewNumber);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			showSendResult(result);
		}
		
		private void showSendResult(Void result) {
			super.onPostExecute(result);
			try {
				dialog.cancel();
				// Only the last number's result is checked, so with two numbers where only the
				// first succeeds, the field is kept and a failure toast is shown.
				if(mNewMessageResults.equals("Your Message Sent Successfully")){
					mNewMessageEditText.getText().clear();
					// The balance is fetched on a separate thread because it is a network call,
					// then posted to the main looper because Home updates a view.
					new Thread() {
						@Override
						public void run() {
							final String username, password, balance;
							username = mPrefence.getPrefString("login_username");
							password = mPrefence.getPrefString("login_password");
							balance = DataParser.getBalance(DataParser.bal_url, username,password);
							mPrefence.setPrefString("dialer_balance", balance);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Home.updateDialerBalance(balance);
								}
							});
						}
					}.start();
					// Refreshes history for mSentNumber, which is the last number in the loop.
					updateMessageHistory(mSentNumber);
				}
				Toast.makeText(NewMessageActivity.this, mNewMessageResults, Toast.LENGTH_SHORT).show();
			} catch (Throwable e) {
				e.printStackTrace();
				// Dismisses the progress dialog even when reporting the result throws.
				dialog.cancel();
			}
		}
	}

	private void sendMessage(String number) {
		mSentNumber = number;
		// Fills placeholder tokens in the service URL with the login username, the number stripped
		// of spaces, "+", ",", "#" and "*", and the URL-encoded message.
		String smsurl = DataParser.sms
				.replace("zz", "&").replace("u1s1er",mPrefence.getPrefString("login_username"))
				.replace("d1n2u3m",mSentNumber.trim().replace(" ", "").replace("+", "").replace(",", "").replace("#", "").replace("*", ""))
				.replace("smstext",URLEncoder.encode(mNewMessageEditText.getText().toString()));

		System.out.println("smsapi===" + smsurl);
		String resp = "";
		InputStream is = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet(smsurl);
			HttpResponse response;
			response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		
		// The reply is read line by line as ISO-8859-1 and rejoined with newlines before JSON
		// parsing.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"), 8);
		StringBuilder sb = new StringBuilder();
		String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			resp = sb.toString();
			JSONObject jObj = new JSONObject(resp);
			System.out.println("jObj==" + jObj);
			// An "error" key passes the service's text straight to the toast; otherwise
			// responsecode "0" means success and any other code means failure.
			if (jObj.has("error")) {
				mNewMessageResults = jObj.getString("error");
			} else {
				mNewMessageResults = jObj.getString("responsecode");
				if(mNewMessageResults.equals("0")){
					// A row is stored only for a number the service accepted.
					addRow(number);
					mNewMessageResults = "Your Message Sent Successfully";
				}else{
					mNewMessageResults = "Failed To send Message";
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mNewMessageResults = "Invalid Request";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			mNewMessageResults = "Invalid Request";
		} catch (IOException e) {
			e.printStackTrace();
			mNewMessageResults = "Invalid Request";
		} catch (Exception e) {
			// Any other failure, including malformed JSON or a missing key, is reported as
			// "Invalid Request".
			mNewMessageResults = "Invalid Request";
		} finally {
			// A new client is made per call, so its connection manager is shut down each time, on
			// success or failure.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Inflates a chip showing the name, or the number when the name is empty, and stores the
	 * number as its tag for the Backspace handler.
	 */
	private void appendNewSMSNumber(String name , final String number) {
		final View view = getLayoutInflater().inflate(
				R.layout.sms_number_layout, null);
		TextView numberOrName = (TextView) view.findViewById(R.id.smsNumberOrName);
		ImageView imgDel = (ImageView) view.findViewById(R.id.delete_Number);
		name = name.length() <= 0 ? number : name;
		view.setTag(number);
		numberOrName.setText(name);
		imgDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete icon removes its parent view and the first matching number from the
				// list.
				mNewMessageNumbersLayout.removeView((View) v.getParent());
				mNewMessageNumberList.remove(number);
				System.out.println("sms numbers are "+String.valueOf(mNewMessageNumberList));
			}
		});
		// Inserting at childCount - 1 places each chip just before the current last child, which
		// stays at the end.
		mNewMessageNumbersLayout.addView(view, mNewMessageNumbersLayout.getChildCount()-1);
	}
	
}
