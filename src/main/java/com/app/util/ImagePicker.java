package com.app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** Starts the image chooser; the view's Activity gets the result under REQUEST_CODE. */
public class ImagePicker {
	public static final int REQUEST_CODE = 0x1001;

	public static void pick(View view) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		((Activity) view.getContext()).startActivityForResult(intent, REQUEST_CODE);
	}
}
