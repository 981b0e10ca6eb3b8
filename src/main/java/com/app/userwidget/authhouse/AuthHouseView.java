/*
 * What the house form's presenter needs from its screen: IView plus showing the user, picking an
 * image and closing.
 */
package com.app.userwidget.authhouse;

import com.app.core.ResultCallback;
import com.app.model.protocol.UserDetailP;
import com.app.ui.IView;

public interface AuthHouseView extends IView {
	void showUserDetail(UserDetailP currUser);

	void selectImage(ResultCallback<String> callback);

	void finish();
}
