package com.app.userwidget.authhouse;

import com.app.core.ResultCallback;
import com.app.ui.IView;

/** What the house form asks of its host Activity. */
public interface AuthHouseActions extends IView {
	/** Starts the image chooser and hands the chosen image's file path to callback. */
	void selectImage(ResultCallback<String> callback);

	void finish();
}
