/*
 * Everything the ID card presenter calls on its screen: IView, redisplay of the user, image
 * picking and the outcome of a submission.
 */
package com.app.userwidget.idcard;

import com.app.core.ResultCallback;
import com.app.model.protocol.UserDetailP;
import com.app.ui.IView;

public interface UserCheckIdView extends IView {
	void showUserDetail(UserDetailP currUser);

	void selectImage(ResultCallback<String> callback);

	void finish();

	void onSubmitSuccess();

	void onSubmitFail();

	void nextProcess();
}
