/*
 * Screen callbacks a presenter uses; checkResult calls the two network ones.
 */
package com.app.ui;

public interface IView {
	void showToast(String msg);

	void showProgress();

	void hideProgress();

	void showNetworkUnavailablePrompt();

	void onNetworkUnavailable();
}
