package com.jalvotra.hotel.util;

import android.app.Dialog;
import android.content.Context;

/** The type of CekRoomActivity's progress field; the screen shows its loading indicator instead. */
public class TransparentProgressDialog extends Dialog {

	public TransparentProgressDialog(Context context) {
		super(context);
	}
}
