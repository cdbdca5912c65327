/*
 * Builds and shows a custom alert from the confirmation layout, with the cancel button hidden and
 * one OK button that dismisses it. Any exception, for example from a context that cannot show a
 * window, is printed and no dialog appears.
 */
package com.vx.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.labere.app.R;

public class AppUtils {

	/** The app's alert: the message with an OK that closes it. */
	public void invokeAlertMessagetDialog(String message, Context context) {
		try {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_confirmation);
			// The transparent window background lets the layout's own shape show instead of the
			// default frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Back and taps outside the dialog do not close it, so the OK button is the only way
			// out.
			dialog.setCancelable(false);
			TextView contentTitle = (TextView) dialog.findViewById(R.id.tv_alert_message);
			Button ok = (Button) dialog.findViewById(R.id.btn_alert_ok);
			dialog.findViewById(R.id.btn_alert_cancel).setVisibility(View.GONE);
			ok.setText("OK");
			contentTitle.setText(message);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
