package com.app.userwidget.idcard;

import com.app.core.ResultCallback;
import com.app.ui.IView;

/** What the ID card form asks of its host Activity; the form starts the image chooser itself. */
public interface UserCheckIdActions extends IView {
	void selectImage(ResultCallback<String> callback);

	void finish();

	void onSubmitSuccess();

	void onSubmitFail();

	/** Moves the current multi-step process to its next step. */
	void nextProcess();
}
