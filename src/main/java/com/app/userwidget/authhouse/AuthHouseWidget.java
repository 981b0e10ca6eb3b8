/*
 * Lets the user pick a house option, a province and city, and an image file, then collects them
 * into a HouseInfoB and submits it through AuthHousePresenter. The current user's house auth
 * status drives both display and submission: -1 leaves the form editable, 0 and 1 lock it, and 2
 * re-enables the image and shows a failure hint. Toasts, progress, image selection and finishing
 * are forwarded to the AuthHouseActions host given to setWidgetView, which must be set before any
 * of them is used.
 */
package com.app.userwidget.authhouse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.presenter.BasePresenter;
import com.app.activity.presenter.ProgressHelper;
import com.app.core.ResultCallback;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.HouseInfoB;
import com.app.ui.BaseWidget;
import com.app.ui.IView;
import com.framework.base.R;

public class AuthHouseWidget extends BaseWidget implements TextWatcher,
		View.OnClickListener, AuthHouseView {
	private AuthHousePresenter presenter;
	private View houseLayout;
	private View pendingLayout;
	
	private TextView houseText;
	private View cityLayout;
	private TextView cityText;
	private ImageView authImage;
	private TextView authHintText;

	private String[] houseOptions;
	private AuthHouseActions actions;

	private ProgressHelper progress;

	/**
	 * Starts empty, but onAfterCreate replaces it with the current user's own house info when
	 * present, so later picks write straight into that shared object.
	 */
	private HouseInfoB houseInfo = new HouseInfoB();

	public AuthHouseWidget(Context context) {
		super(context);
	}

	public AuthHouseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AuthHouseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public BasePresenter getPresenter() {
		// Lazily creates the presenter; onAfterCreate reads the presenter field directly, so this
		// must have run before then.
		if (presenter == null)
			presenter = new AuthHousePresenter(this);
		return presenter;
	}


	@Override
	protected void onAfterCreate() {
		// The ProgressHelper must exist before showUserDetail, which uses it to load the stored
		// image for statuses 0, 1 and 2.
		progress = new ProgressHelper(-1);
		showUserDetail(presenter.getCurrentUser());
		if(presenter.getCurrentUser()!=null && presenter.getCurrentUser().getHouse_info()!=null)
			houseInfo = presenter.getCurrentUser().getHouse_info();
	}

	@Override
	protected void onInitView() {
		setLayoutContent(R.layout.user_center_authhouse);
		houseLayout = findViewById(R.id.layout_choose_education);
		houseText = findViewById(R.id.txt_usercenter_highest_xueli);
		cityLayout = findViewById(R.id.layout_usercenter_college);
		cityText = findViewById(R.id.txt_usercenter_college);
		authImage = findViewById(R.id.upload_auth_img);
		pendingLayout = findViewById(R.id.layout_renzheng_shenhezhong);
		authHintText = findViewById(R.id.auth_txt_show_hint);
	}

	@Override
	protected void addViewAction() {
		houseLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		authImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int index = v.getId();
		if (index == R.id.layout_choose_education) {
			houseOptions = getResources().getStringArray(
					R.array.array_user_house_auth);
			// The dialog's chosen index is looked up in the same array loaded just above, so
			// houseOptions must stay the array that the dialog shows.
			new AlertDialog.Builder(getContext())
					.setItems(houseOptions, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							houseText.setText(houseOptions[which]);
							houseText.setTextColor(Color.parseColor("#2b2b2b"));
							houseInfo.setHouse(houseOptions[which]);
						}
					}).create().show();
		}

		else if (R.id.layout_usercenter_college == index) {
			// Province and city are stored separately, while the label joins them with a hyphen;
			// for example, picking province P and city C shows "P-C".
			new CityPicker().createDialog(getContext(), new CityPicker.OnCityPickListener() {
				@Override
				public void onPick(String provinces, String city) {
					cityText.setText(provinces + "-" + city);
					cityText.setTextColor(Color.parseColor("#2b2b2b"));
					houseInfo.setProvince(provinces);
					houseInfo.setCity(city);
					
				}
			}, "请选择城市", CityData.provinceData, CityData.cityData).show();
		}

		else if (index == R.id.upload_auth_img) {
			// The picked path is previewed at once but recorded in houseInfo only if BitmapFactory
			// can decode it. The decoded bitmap is recycled right away because it serves only as a
			// readability check.
			actions.selectImage(new ResultCallback<String>() {
				@Override
				public void onResult(String result) {
					// 拿到返回值之后
					Uri uri = Uri.parse(result);
					authImage.setImageURI(uri);
					Bitmap bmp = BitmapFactory.decodeFile(result);
					if (null != bmp) {
						if (!bmp.isRecycled()) {
							bmp.recycle(); // 回收图片所占的内存
						}
						houseInfo.setFile(result);
					}	
					
				}
			});
		}

	}
	
	@Override
	public void setWidgetView(IView view) {
		// The cast throws ClassCastException if the host does not implement AuthHouseActions.
		this.actions = (AuthHouseActions) view;
	}
	
	@Override
	public void showNetworkUnavailablePrompt() {
		actions.showNetworkUnavailablePrompt();
	}


	@Override
	public void onNetworkUnavailable() {
		actions.onNetworkUnavailable();
	}


	@Override
	public void showToast(String msg) {
		actions.showToast(msg);
	}


	@Override
	public void hideProgress() {
		actions.hideProgress();
	}


	@Override
	public void showProgress() {
		actions.showProgress();
	}


	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void selectImage(ResultCallback<String> callback) {
		actions.selectImage(callback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void submit(){
		// Checks run in order: a stored status of 0 or 1 stops resubmission with a toast, then an
		// incomplete form stops it. Only after both is houseInfo sent, with no progress object.
		if(presenter.getCurrentUser().getHouse_info()!=null && presenter.getCurrentUser().getHouse_info().getHouse_auth()==0){
			showToast("正在审核中");
			return ;
		}else if(presenter.getCurrentUser().getHouse_info()!=null && presenter.getCurrentUser().getHouse_info().getHouse_auth()==1){
			showToast("已认证成功！");
			return ;
		}else if(!isInfoComplete()){
			showToast("认证资料不完整！");
			return ;
		}
		presenter.submitHouseAuth(houseInfo, null);
	}

	private boolean isInfoComplete() {
		// City is not checked; when it is empty, showUserDetail substitutes a fixed placeholder
		// text for it.
		return  !TextUtils.isEmpty(houseInfo.getHouse()) && !TextUtils.isEmpty(houseInfo.getProvince()) &&
				!TextUtils.isEmpty(houseInfo.getFile()) ;
	}
	
	@Override
	public void showUserDetail(UserDetailP currUser) {
		if(currUser!=null && currUser.getHouse_info()!=null){
			if(!TextUtils.isEmpty(currUser.getHouse_info().getHouse())){
				houseText.setText(currUser.getHouse_info().getHouse());
				houseText.setTextColor(Color.parseColor("#2b2b2b"));
			}
			if(!TextUtils.isEmpty(currUser.getHouse_info().getProvince())){
				// With an empty city, the label becomes the province, a hyphen and the placeholder
				// text.
				cityText.setText(currUser.getHouse_info().getProvince()+"-"+
						(TextUtils.isEmpty(currUser.getHouse_info().getCity())?"不限":currUser.getHouse_info().getCity()));
				cityText.setTextColor(Color.parseColor("#2b2b2b"));
			}
	
			// Each status changes only the controls it names. Statuses -1 and 2 re-enable the
			// image but leave the house and city layouts in whatever state they were already in.
			int authStatus = currUser.getHouse_info().getHouse_auth();
			if (authStatus == -1) {
				authImage.setEnabled(true);
				pendingLayout.setVisibility(View.GONE);
				authImage.setImageResource(R.drawable.upload_auth_img);
			} else if (authStatus == 0) {
				pendingLayout.setVisibility(View.VISIBLE);
				authHintText.setText("审核等待中");
				authImage.setEnabled(false);
				houseLayout.setEnabled(false);
				houseText.setEnabled(false);
				cityLayout.setEnabled(false);
				// The remote image loads only when a URL is present; otherwise the layout's
				// default image stays.
				if(!TextUtils.isEmpty(currUser.getHouse_info().getImage_url()))
				  progress.displayImage(currUser.getHouse_info().getImage_url(), authImage);
			} else if (authStatus == 1) {
				pendingLayout.setVisibility(View.GONE);
				authImage.setEnabled(false);
				houseLayout.setEnabled(false);
				houseText.setEnabled(false);
				cityLayout.setEnabled(false);
				if (!TextUtils.isEmpty(currUser.getHouse_info().getImage_url()))
					progress.displayImage(currUser.getHouse_info().getImage_url(), authImage);
			} else if (authStatus == 2) {
				authImage.setEnabled(true);
				if(!TextUtils.isEmpty(currUser.getHouse_info().getImage_url()))
				progress.displayImage(currUser.getHouse_info().getImage_url(), authImage);
				pendingLayout.setVisibility(View.VISIBLE);
				authHintText.setText("认证失败");
			}
		}
	}

	@Override
	public void finish() {
		actions.finish();
	}

}
