package com.vx.ui.messages;

import android.os.Bundle;
import android.widget.EditText;

import com.labere.app.R;

/** The new-message screen with the number of the "smsnumber" extra already a recipient. */
public class SendMessageActivity extends NewMessageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a trailing "," commits the number, as typing one does
		((EditText) findViewById(R.id.new_message_sending_number))
				.setText(getIntent().getStringExtra("smsnumber") + ",");
	}
}
