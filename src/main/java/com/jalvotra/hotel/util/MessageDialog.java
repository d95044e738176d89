package com.jalvotra.hotel.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class MessageDialog {

	/** Shows the message under the title, with an OK button that closes it. */
	public void MessageDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}
}
