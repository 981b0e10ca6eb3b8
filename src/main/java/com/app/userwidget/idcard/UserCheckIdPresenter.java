/*
 * Drives the ID card form's submission. It shows progress, sends the form through
 * UserService.authIdcard, and on the main-thread reply hides the progress and toasts the server's
 * reason. When the error is 0, it marks the cached user's ID card as pending (0), redisplays the
 * user and reports success. A null reply goes to the view's onNetworkUnavailable through
 * checkResult(obj, false), and a nonzero error to onSubmitFail.
 */
package com.app.userwidget.idcard;

import com.app.activity.presenter.BasePresenter;
import com.app.core.AppManager;
import com.app.core.ResultCallback;
import com.app.core.UserService;
import com.app.model.net.HttpProgress;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.IdcardInfoB;
import com.app.ui.IView;

/**
 * Reads the current user once, when constructed; getCurrentUser returns that same object
 * afterwards.
 */
public class UserCheckIdPresenter extends BasePresenter {

	private UserCheckIdView view;
	private UserService userService;
	private UserDetailP currentUser;

	public UserCheckIdPresenter(UserCheckIdView iview) {
		view = iview;
		userService = AppManager.getUserService();
		// Captured once: a later setCurrentUser is not seen here, and changes made below alter the
		// object UserService held at that moment.
		currentUser = userService.getCurrentUser();
	}

	@Override
	public void onInit() {

	}

	@Override
	public IView getIView() {
		return view;
	}

	public void submitIdcardAuth(IdcardInfoB info, HttpProgress progress) {
		view.showProgress();
		userService.authIdcard(info, new ResultCallback<GeneralResultP>() {

			@Override
			public void onResult(GeneralResultP obj) {
				view.hideProgress();
				if (checkResult(obj, false)) {
					// The server's reason is toasted for both acceptance and refusal.
					view.showToast(obj.getError_reason());
					if (obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
						// A user without ID card data gets a new bean so the pending status has
						// somewhere to go.
						if (currentUser.getIdcard_info() == null)
							currentUser.setIdcard_info(new IdcardInfoB());
						currentUser.getIdcard_info().setIdcard_auth(0);
						view.showUserDetail(currentUser);
						view.onSubmitSuccess();
					} else {
						// Any nonzero error code ends here.
						view.onSubmitFail();
					}
				}
			}
		}, progress);
	}

	public UserDetailP getCurrentUser() {
		return currentUser;
	}

	public String getSid() {
		return currentUser.getSid();
	}
}
