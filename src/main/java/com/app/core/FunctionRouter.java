package com.app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FunctionRouter {
	private final Context context;
	private final String serverUrl;

	FunctionRouter(Context context, String serverUrl) {
		this.context = context;
		this.serverUrl = serverUrl;
	}

	/**
	 * Opens the server page at path, e.g. "/m/products", in the browser.
	 */
	public void openWebView(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serverUrl + path));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
