/*
 * Shows an about screen with a credits line rendered from HTML, a fixed version label and two
 * address labels that each open an email composer. onCreate binds the views and then wires three
 * click handlers. The back icon finishes the activity. Each address label builds a mailto intent
 * whose subject carries the stored login username. Preferences are read only when a label is
 * tapped, so the subject uses whatever username is saved at that moment.
 */
package com.vx.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.labere.app.R;
import com.vx.utils.PreferenceProvider;

public class AboutActivity extends Activity {
	
	private TextView mTextDescription;
	private TextView mVersionText;
	private TextView mSupportEmailTextView;
	private TextView mSalesEmailTextView;
	private ImageView mAboutBack;
	
	private String mSupportemail="support@dialer.example";
	private String mSalesEmail="sales@dialer.example";
	PreferenceProvider preferenceProvider;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super .onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		
		mTextDescription = (TextView)findViewById(R.id.powered_by);
		mVersionText = (TextView)findViewById(R.id.dialer_version);
		
		mSupportEmailTextView = (TextView)findViewById(R.id.support_emial_address);
		mSalesEmailTextView = (TextView)findViewById(R.id.sales_emial_address);
		
		mAboutBack = (ImageView)findViewById(R.id.about_back);
		preferenceProvider = new PreferenceProvider(AboutActivity.this);
		// The string resource is parsed as HTML, so markup in it is rendered as styled text rather
		// than shown literally.
		mTextDescription.setText(Html.fromHtml(getString(R.string.powered_by_labere_app_2018)));
		// The version label is a fixed literal and is not read from the installed package, so it
		// must be edited by hand.
		mVersionText.setText("V 1.0.2");
		
		mAboutBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSupportEmailTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mSupportemail!=null){
					try{
						// ACTION_SENDTO with a mailto URI limits the choice to apps that handle
						// email addresses. The chooser lets the user pick one each time.
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mSupportemail, null));
						intent.putExtra(Intent.EXTRA_SUBJECT, "Android Acme App Dialer From: "+preferenceProvider.getPrefString("login_username"));
						startActivity(Intent.createChooser(intent, "Send email..."));
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		// Works the same way as the support label but uses the sales address.
		mSalesEmailTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mSalesEmail!=null){
					try{
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mSalesEmail, null));
						intent.putExtra(Intent.EXTRA_SUBJECT, "Android Acme App Dialer From: "+preferenceProvider.getPrefString("login_username"));
						startActivity(Intent.createChooser(intent, "Send email..."));
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
