/*
 * Sends a house authentication request for the signed-in user and, on success, marks that user's
 * cached detail as pending before closing the view. The current user is captured once in the
 * constructor, and the widget reads it through getCurrentUser, so both share and change the same
 * object.
 */
package com.app.userwidget.authhouse;

import com.app.activity.presenter.BasePresenter;
import com.app.core.AppManager;
import com.app.core.ResultCallback;
import com.app.core.UserService;
import com.app.model.net.HttpProgress;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.HouseInfoB;
import com.app.ui.IView;

public class AuthHousePresenter extends BasePresenter {

	private AuthHouseView view;
	private UserService userService;
	private UserDetailP currentUser;

	public AuthHousePresenter(AuthHouseView iview) {
		view = iview;
		userService = AppManager.getUserService();
		currentUser = userService.getCurrentUser();
	}

	@Override
	public void onInit() {

	}

	@Override
	public IView getIView() {
		return view;
	}
	
	
	public void submitHouseAuth(HouseInfoB info, HttpProgress progress){
		view.showProgress();
		// The progress object goes to authHouse, and the callback hides the progress shown above
		// on every delivered result.
		userService.authHouse(info, new ResultCallback<GeneralResultP>() {
			
			@Override
			public void onResult(GeneralResultP obj) {
				view.hideProgress();
				if (checkResult(obj, false)) {
					if (obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
						view.showToast(obj.getError_reason());
						// A successful submission sets the local house auth status to 0, creating
						// house info first if it is absent, so showUserDetail renders the pending
						// state without refetching.
						if(currentUser.getHouse_info() == null)
							currentUser.setHouse_info(new HouseInfoB());
						currentUser.getHouse_info().setHouse_auth(0);
						view.showUserDetail(currentUser);
						view.finish();
					} else {
						view.showToast(obj.getError_reason());
					}
				}
			}
		},progress);
	}

	public UserDetailP getCurrentUser() {
		return currentUser;
	}

	
	
}
