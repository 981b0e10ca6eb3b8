package com.app.activity.presenter;

import com.app.core.AppController;
import com.app.core.AppManager;
import com.app.model.protocol.BaseProtocol;
import com.app.ui.IView;

public abstract class BasePresenter {

	public abstract void onInit();

	public abstract IView getIView();

	public AppController getAppController() {
		return AppManager.getAppController();
	}

	/**
	 * A null result means the request failed: the view is told, with a prompt when showPrompt is
	 * set, and false is returned.
	 */
	public boolean checkResult(BaseProtocol result, boolean showPrompt) {
		if (result != null)
			return true;
		if (showPrompt)
			getIView().showNetworkUnavailablePrompt();
		else
			getIView().onNetworkUnavailable();
		return false;
	}
}
