/*
 * Hosts one of two verification forms in a single Activity and is also the view that form calls
 * back into. onCreate chooses the form from the "widget" extra, wires it with setWidgetView and
 * starts it. For the house form it adds a submit button underneath. Image picking is split in two:
 * selectImage stores the callback, and onActivityResult copies the chosen content into the cache
 * folder and passes the new file's path to that stored callback. Progress, toasts and network
 * prompts are shown here, and a successful submission or nextProcess ends the Activity.
 */
package com.app.activity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.core.ResultCallback;
import com.app.ui.BaseWidget;
import com.app.userwidget.authhouse.AuthHouseActions;
import com.app.userwidget.authhouse.AuthHouseWidget;
import com.app.userwidget.idcard.UserCheckIdActions;
import com.app.userwidget.idcard.UserCheckIdWidget;
import com.app.util.ImagePicker;

/** Hosts the form that extra "widget" names: "house", else the ID card; needs AppManager set up. */
public class UserWidgetActivity extends Activity implements AuthHouseActions, UserCheckIdActions {
	/**
	 * The form built in onCreate; its runtime type decides back-press, image-picking and submit
	 * behaviour below.
	 */
	private BaseWidget widget;
	/**
	 * Only the latest callback is kept, so a second selectImage before a result arrives replaces
	 * the first and only the later caller gets the path.
	 */
	private ResultCallback<String> imageCallback;
	/**
	 * Created on the first showProgress and reused by every later call.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Any other value, including a missing extra, gives the ID card form.
		if ("house".equals(getIntent().getStringExtra("widget")))
			widget = new AuthHouseWidget(this);
		else
			widget = new UserCheckIdWidget(this);
		// The view must be set before widget.onCreate, because onCreate runs the presenter's
		// onInit and the later setup steps.
		widget.setWidgetView(this);
		widget.onCreate();
		// The form is the root's first child and the submit button, when present, its second; the
		// tests find the button by that position.
		root.addView(widget);
		if (widget instanceof AuthHouseWidget) {
			Button submit = new Button(this);
			submit.setText("提交");
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AuthHouseWidget) widget).submit();
				}
			});
			root.addView(submit);
		}
		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		// The ID card form asks through a dialog instead of leaving at once.
		if (widget instanceof UserCheckIdWidget)
			((UserCheckIdWidget) widget).showCloseDialog();
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The form is torn down before the Activity itself.
		widget.onDestroy();
		super.onDestroy();
	}

	@Override
	public void selectImage(ResultCallback<String> callback) {
		// The callback is stored for both forms, because in either case the chooser's answer
		// arrives in onActivityResult.
		imageCallback = callback;
		// The ID card form starts the chooser itself; the house form leaves it to the host.
		if (widget instanceof AuthHouseWidget)
			ImagePicker.pick(widget);
	}

	/** The chosen image is copied to the cache folder, and its path goes to the waiting callback. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled picks return early, leaving imageCallback in place for
		// a later pick.
		if (requestCode != ImagePicker.REQUEST_CODE || resultCode != RESULT_OK)
			return;
		// The millisecond timestamp gives each pick its own file, e.g. picked_1700000000000, so
		// earlier copies the form still points at are not overwritten.
		File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis());
		// The content resolver opens both content: and file: Uris, which is how the tests hand in
		// a temporary file.
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			// On a read or copy failure only the toast appears; the waiting callback is not
			// called.
			showToast("图片读取失败");
			return;
		}
		// getCacheDir is absolute, so the callback receives an absolute path that UserService can
		// later read.
		imageCallback.onResult(file.getPath());
	}

	@Override
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showProgress() {
		// The first call creates and shows the dialog; later calls show that same instance again.
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(this, null, "正在提交...");
		else
			progressDialog.show();
	}

	@Override
	public void hideProgress() {
		// Does nothing if showProgress never ran.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public void showNetworkUnavailablePrompt() {
		showToast("网络不可用，请检查网络设置");
	}

	@Override
	public void onNetworkUnavailable() {
		// Both network callbacks end in the same toast, so here it makes no difference which one
		// checkResult chooses.
		showNetworkUnavailablePrompt();
	}

	@Override
	public void onSubmitSuccess() {
		// Finishes without setting a result, unlike nextProcess.
		finish();
	}

	@Override
	public void onSubmitFail() {
	}

	@Override
	public void nextProcess() {
		// RESULT_OK is set before finish so the caller sees this step as completed.
		setResult(RESULT_OK);
		finish();
	}
}
