/*
 * Loads an image from any URL that java.net.URL can open, such as http or file. Each call starts a
 * new thread, and the result is applied to the ImageView through a Handler on the main looper.
 */
package com.app.activity.presenter;

import java.io.InputStream;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads images from http or file URLs off the main thread. defaultImage is shown when loading
 * fails; -1 shows nothing.
 */
public class ProgressHelper {
	private final int defaultImage;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ProgressHelper(int defaultImage) {
		this.defaultImage = defaultImage;
	}

	public void displayImage(final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// An exception, or data decodeStream cannot decode (it returns null), both leave
				// bitmap null.
				try (InputStream in = new URL(url).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap loaded = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null bitmap falls back to defaultImage, and -1 leaves the view's
						// current content untouched.
						if (loaded != null)
							imageView.setImageBitmap(loaded);
						else if (defaultImage != -1)
							imageView.setImageResource(defaultImage);
					}
				});
			}
		}).start();
	}
}
