package com.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.app.activity.presenter.BasePresenter;

/**
 * A form the host Activity shows. The host calls setWidgetView, then onCreate, never a
 * constructor, so subclass fields are initialised before the steps run.
 */
public abstract class BaseWidget extends FrameLayout {

	public BaseWidget(Context context) {
		super(context);
	}

	public BaseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onCreate() {
		onInitView();
		addViewAction();
		getPresenter().onInit();
		onAfterCreate();
	}

	public void onDestroy() {
	}

	protected void setLayoutContent(int layoutId) {
		LayoutInflater.from(getContext()).inflate(layoutId, this, true);
	}

	public abstract BasePresenter getPresenter();

	public abstract void setWidgetView(IView view);

	protected abstract void onInitView();

	protected abstract void addViewAction();

	protected abstract void onAfterCreate();
}
