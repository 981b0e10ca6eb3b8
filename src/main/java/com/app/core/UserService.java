/*
 * Sends the house and ID card forms to the server as URL-encoded POSTs, one new thread per
 * request. The reply's JSON error and error_reason fields are turned into a GeneralResultP, which
 * is passed to the callback through the main looper. Both submitters read the sid from
 * currentUser, so setCurrentUser must run first. post builds the body from name/value pairs, skips
 * null values and inlines image files as Base64.
 */
package com.app.core;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.app.model.net.HttpProgress;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.HouseInfoB;
import com.app.model.protocol.bean.IdcardInfoB;

/**
 * Holds the logged-in user and sends the forms to the server. Answers reach the callback on the main
 * thread, null when the request or reading a photo failed.
 */
public class UserService {
	private final String serverUrl;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set from outside; authHouse and authIdcard dereference it when called.
	 */
	private UserDetailP currentUser;

	UserService(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public UserDetailP getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(UserDetailP currentUser) {
		this.currentUser = currentUser;
	}

	public void authHouse(HouseInfoB info, ResultCallback<GeneralResultP> callback, HttpProgress progress) {
		post("/api/user/auth_house", callback, "sid", currentUser.getSid(), "house", info.getHouse(),
				"province", info.getProvince(), "city", info.getCity(), "image", info.getFile());
	}

	public void authIdcard(IdcardInfoB info, ResultCallback<GeneralResultP> callback, HttpProgress progress) {
		post("/api/user/auth_idcard", callback, "sid", currentUser.getSid(), "name", info.getName(),
				"idcard", info.getIdcard(), "whole_image", info.getWhole_image_file(),
				"face_image", info.getFace_image_file(), "back_image", info.getBack_image_file());
	}

	/**
	 * fields holds name, value pairs; those without a value are left out, and a "...image" field sends
	 * the file at its path, in Base64.
	 */
	private void post(final String path, final ResultCallback<GeneralResultP> callback, final String... fields) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GeneralResultP result = null;
				try {
					StringBuilder body = new StringBuilder();
					// Pairs sit at i and i+1, so fields needs an even length. For example,
					// ("sid","42","house",null,"image","/c/p") gives "sid=42&image=" followed by
					// the URL-encoded Base64 of /c/p's bytes.
					for (int i = 0; i < fields.length; i += 2) {
						String value = fields[i + 1];
						// The suffix test matches "image", "whole_image", "face_image" and
						// "back_image", so the path is replaced by the file's contents.
						if (value != null && fields[i].endsWith("image"))
							value = Base64.encodeToString(Files.readAllBytes(new File(value).toPath()), Base64.NO_WRAP);
						// A null value drops the whole field, so the server sees it as missing
						// rather than empty, and '&' only goes between fields that are kept.
						if (value != null)
							body.append(body.length() == 0 ? "" : "&").append(fields[i]).append('=')
									.append(URLEncoder.encode(value, "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// Writing the body first matters: getInputStream below completes the request,
					// and for HTTP error statuses it throws, which ends in a null result.
					conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
					// With the "\A" delimiter, next() returns the whole reply as one token; an
					// empty body throws and is treated as a failure.
					JSONObject json = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
					result = new GeneralResultP();
					// A missing "error" key throws JSONException, giving a null result, while a
					// missing error_reason becomes "" through optString.
					result.setError(json.getInt("error"));
					result.setError_reason(json.optString("error_reason"));
				} catch (Exception e) {
					// Any exception, whether an unreadable photo, a connection failure or a
					// non-JSON reply, yields null, which BasePresenter.checkResult reports as the
					// network being unavailable.
					result = null;
				}
				final GeneralResultP answer = result;
				// The callback runs on the main thread whether the request succeeded or ended in
				// an exception.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(answer);
					}
				});
			}
		}).start();
	}
}
