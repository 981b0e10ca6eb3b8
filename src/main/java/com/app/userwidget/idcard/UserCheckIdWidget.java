/*
 * Builds an ID card verification form with name and ID number fields, two image slots, three
 * upload labels, a submit button and a pay button. Image paths returned by the host's selectImage
 * are collected, together with the typed text, into an IdcardInfoB, which submitIdcard validates
 * and passes to UserCheckIdPresenter. The current user's ID card status decides both what
 * showUserDetail displays and whether submission is allowed, unless the checkIdcardAuth flag read
 * in onInitView overrides it. Toasts, progress, image selection, finishing and advancing to the
 * next process are forwarded to the UserCheckIdActions host set by setWidgetView.
 */
package com.app.userwidget.idcard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.presenter.BasePresenter;
import com.app.activity.presenter.ProgressHelper;
import com.app.core.ResultCallback;
import com.app.model.ProcessInfo;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.IdcardInfoB;
import com.app.ui.BaseWidget;
import com.app.ui.IView;
import com.app.util.ImagePicker;
import com.framework.base.R;

public class UserCheckIdWidget extends BaseWidget implements TextWatcher,
		View.OnClickListener, UserCheckIdView {
	private LinearLayout payLayout;
	private Button submitButton;
	private Button payButton;
	private LinearLayout postLayout;
	
	private EditText idNumberEdit;
	private EditText nameEdit;
	
	private ImageView wholeImage;
	private ImageView faceImage;
	private View pendingLayoutWhole;
	private TextView pendingHintWhole;
	private View pendingLayoutFace;
	private TextView pendingHintFace;

	
	private TextView uploadWholeHint;
	private TextView uploadFaceHint;
	private TextView uploadBackHint;
	
	
	private UserCheckIdPresenter presenter;
	private UserCheckIdActions view;

	private ProgressHelper progress;
	
	/**
	 * Replaced in onAfterCreate by the user's own ID card info when present, so edits to the form
	 * write into that shared object.
	 */
	private IdcardInfoB idcardInfo = new IdcardInfoB();

	/**
	 * When true, a stored status of 0 or 1 no longer blocks submission, and showUserDetail
	 * re-enables the inputs.
	 */
	private boolean checkIdcardAuth=false;

	public UserCheckIdWidget(Context context) {
		super(context);
	}

	public UserCheckIdWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserCheckIdWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	protected void addViewAction() {
		submitButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		// Only the name field gets this watcher, so the length and character filter in
		// afterTextChanged applies to it alone.
		nameEdit.addTextChangedListener(this);
		uploadWholeHint.setOnClickListener(this);
		uploadFaceHint.setOnClickListener(this);
		uploadBackHint.setOnClickListener(this);
		wholeImage.setOnClickListener(this);
		faceImage.setOnClickListener(this);
	}

	@Override
	public BasePresenter getPresenter() {
		if (presenter == null)
			presenter = new UserCheckIdPresenter(this);
		return presenter;
	}

	@Override
	protected void onAfterCreate() {
		// Create the ProgressHelper before showUserDetail, which uses it to load the stored face
		// and whole images.
		progress = new ProgressHelper(-1);
		showUserDetail(presenter.getCurrentUser());
		if(presenter.getCurrentUser() != null && presenter.getCurrentUser().getIdcard_info()!=null)
			idcardInfo = presenter.getCurrentUser().getIdcard_info();
	}

	@Override
	protected void onInitView() {
		setLayoutContent(R.layout.user_center_authidcard);
		payLayout = findViewById(R.id.layout_user_center_idcard_pay);
		submitButton = findViewById(R.id.btn_user_center_idcard_submit);
		payButton = findViewById(R.id.btn_user_center_idcard_pay);
		postLayout = findViewById(R.id.user_center_idcard_post_layout);
		idNumberEdit = findViewById(R.id.edittext_user_center_idcard_number);
		nameEdit = findViewById(R.id.edittxt_user_center_idcard_name);
		wholeImage = findViewById(R.id.img_upload_idcard_withhand);
		faceImage = findViewById(R.id.img_upload_idcard_front);
		pendingLayoutWhole = findViewById(R.id.layout_renzheng_shenhezhong1);
		pendingHintWhole = findViewById(R.id.auth_txt_show_hint1);
		pendingLayoutFace = findViewById(R.id.layout_renzheng_shenhezhong2);
		pendingHintFace = findViewById(R.id.auth_txt_show_hint2);
		uploadWholeHint = findViewById(R.id.txt_upload_authid1);
		uploadFaceHint = findViewById(R.id.txt_upload_authid2);
		uploadBackHint = findViewById(R.id.txt_upload_authid3);
		
		// The result is null-checked before unboxing, so a null yields false instead of a
		// NullPointerException. This must run before showUserDetail, which reads checkIdcardAuth.
		Boolean checkAuth = (Boolean) getPresenter().getAppController().getTempData("checkIdcardAuth", false);
		checkIdcardAuth = checkAuth==null?false:checkAuth.booleanValue();
	}

	@Override
	public void setWidgetView(IView view) {
		this.view = (UserCheckIdActions) view;
	}

	@Override
	public void showNetworkUnavailablePrompt() {
		view.showNetworkUnavailablePrompt();
	}

	@Override
	public void onNetworkUnavailable() {
		view.onNetworkUnavailable();
	}

	@Override
	public void showToast(String msg) {
		view.showToast(msg);
	}

	@Override
	public void hideProgress() {
		view.hideProgress();
	}

	@Override
	public void showProgress() {
		view.showProgress();
	}

	@Override
	public void onSubmitSuccess() {
		view.onSubmitSuccess();
	}

	@Override
	public void onSubmitFail() {
		view.onSubmitFail();
	}

	@Override
	public void onClick(View v) {
		int index = v.getId();
		if (index == R.id.btn_user_center_idcard_submit) {
			// Text fields are copied into idcardInfo only on submit, whereas image paths are
			// stored as soon as they are picked.
			idcardInfo.setName(nameEdit.getText().toString());
			idcardInfo.setIdcard(idNumberEdit.getText().toString());
			submitIdcard();
		}  else if (index == R.id.img_upload_idcard_withhand) {
			// Each image click calls both ImagePicker.pick and the host's selectImage; the stored
			// path comes only from the selectImage callback.
			ImagePicker.pick(this);
			uploadImageView(wholeImage);		
		}else if(index == R.id.img_upload_idcard_front){
			ImagePicker.pick(this);
			uploadImageView(faceImage);
		}else if(index == R.id.txt_upload_authid1){
			ImagePicker.pick(this);
			uploadImageFor(uploadWholeHint);
		}else if(index == R.id.txt_upload_authid2){
			ImagePicker.pick(this);
			uploadImageFor(uploadFaceHint);
		}else if(index == R.id.txt_upload_authid3){
			ImagePicker.pick(this);
			uploadImageFor(uploadBackHint);
		}else if(index == R.id.btn_user_center_idcard_pay){
			pay(presenter.getSid());
		}
	}

	private void submitIdcard() {
		// Order matters here. Unless checkIdcardAuth is set, status 0 or 1 stops with a toast;
		// then an incomplete form stops with a toast. Otherwise the info is sent with no progress
		// object.
		if(!checkIdcardAuth && presenter.getCurrentUser().getIdcard_info()!=null && presenter.getCurrentUser().getIdcard_info().getIdcard_auth()==0){
			showToast("正在审核中");
		}else if(!checkIdcardAuth && presenter.getCurrentUser().getIdcard_info()!=null && presenter.getCurrentUser().getIdcard_info().getIdcard_auth()==1){
			showToast("已认证成功！");
			}else if(!isFormComplete()){
				showToast("认证资料不完整！");
			}else presenter.submitIdcardAuth(idcardInfo,null);
	}

	/**
	 * The identity of the tapped label decides which of the three paths is set. For example,
	 * tapping the third label stores a back image path and relabels it, although isFormComplete
	 * does not require the back image.
	 */
	private void uploadImageFor(final TextView uploadButton) {
		view.selectImage(new ResultCallback<String>() {
			@Override
			public void onResult(String result) {
				// 拿到返回值之后
				// Decoding only checks that the file is a readable image. The bitmap is freed at
				// once, and nothing is stored if decoding fails.
				Bitmap bmp = BitmapFactory.decodeFile(result);
				if (null != bmp) {
					if (!bmp.isRecycled()) {
						bmp.recycle(); // 回收图片所占的内存
					}
					if(uploadButton == uploadWholeHint){
						idcardInfo.setWhole_image_file(result);
						uploadWholeHint.setText("已上传");
					}else if(uploadButton == uploadFaceHint){
						idcardInfo.setFace_image_file(result);
						uploadFaceHint.setText("已上传");
					}else if(uploadButton == uploadBackHint){
						idcardInfo.setBack_image_file(result);
						uploadBackHint.setText("已上传");
					}
					
				}
			}
		});
	}
	
	/**
	 * Unlike uploadImageFor, this previews the file in the tapped ImageView immediately. Once the
	 * file decodes, it stores the path and hides that slot's pending overlay.
	 */
	private void uploadImageView(final ImageView upload_auth_img){
		view.selectImage(new ResultCallback<String>() {
			@Override
			public void onResult(String result) {
				// 拿到返回值之后
				Uri uri = Uri.parse(result);
				upload_auth_img.setImageURI(uri);
				Bitmap bmp = BitmapFactory.decodeFile(result);
				if (null != bmp) {
					if (!bmp.isRecycled()) {
						bmp.recycle(); // 回收图片所占的内存
					}
					if(upload_auth_img == wholeImage){
						idcardInfo.setWhole_image_file(result);
						pendingLayoutWhole.setVisibility(View.GONE);
					}else if(upload_auth_img == faceImage){
						idcardInfo.setFace_image_file(result);
						pendingLayoutFace.setVisibility(View.GONE);
					}
					
				}
			}
		});
	}
	
	@Override
	public void finish() {
		view.finish();
	}
	
	public void pay(String sid) {
		// Appends sid as the last query parameter of a fixed relative path and opens it in the
		// app's web view.
		presenter.getAppController().getFunctionRouter().openWebView("/m/products?fee_type=money&sid="+sid);
	}
	
	public void onCloseLeave() {
		// When there is no current process the host finishes; otherwise the host moves to its next
		// process.
		ProcessInfo process = getPresenter().getAppController().getCurrentProcess();
		if(process==null)view.finish();
		else view.nextProcess();
	}
	
	/**
	 * The continue option only dismisses the dialog. The leave option cancels it first, so it is
	 * gone before onCloseLeave finishes or advances the host.
	 */
	public void showCloseDialog(){
		final Dialog dialog = new Dialog(getContext(), R.style.dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		View contentView = View.inflate(getContext(),
				R.layout.user_cardidcheck_close_dialog, null);
		dialog.setContentView(contentView);
		
		TextView txt_idcheck_goon = contentView
				.findViewById(R.id.txt_idcheck_goon);
		TextView txt_idcheck_leave = contentView
				.findViewById(R.id.txt_idcheck_leave);
		
		txt_idcheck_goon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		txt_idcheck_leave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				onCloseLeave();
			}
		});
		
		dialog.show();
	}
	
	// Keeps the name at most 8 characters long and drops a trailing ASCII punctuation character
	@Override
	public void afterTextChanged(Editable s) {
		// Only the last character is removed per call, but editing s re-enters this method, so
		// trimming repeats. For example, pasting ten letters deletes the tenth, then the ninth,
		// and stops at 8; typing "Ann!" drops the '!' (33). A rejected character in the middle of
		// the text is left alone.
		if (s.length() > 0 && (s.length() > 8 || !isAllowedChar(s.charAt(s.length() - 1)))) {
			s.delete(s.length() - 1, s.length());
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	private boolean isAllowedChar(char last) {
		// Rejects ASCII 32 to 47, 58 to 64, 91 to 96 and 123 to 126, which are space, punctuation
		// and symbols. Digits, letters and all non-ASCII characters, such as CJK, pass.
		return !(last >= 32 && last <= 47 || last >= 58 && last <= 64
				|| last >= 91 && last <= 96 || last >= 123 && last <= 126);
	}

	@Override
	public void selectImage(ResultCallback<String> callback) {
		view.selectImage(callback);
	}

	@Override
	public void showUserDetail(UserDetailP currUser) {
		if(currUser != null && currUser.getIdcard_info()!=null){
			if(!TextUtils.isEmpty(currUser.getIdcard_info().getName()))
				nameEdit.setText(currUser.getIdcard_info().getName());
			if(!TextUtils.isEmpty(currUser.getIdcard_info().getIdcard()))
				idNumberEdit.setText(currUser.getIdcard_info().getIdcard());
			
			int authStatus = currUser.getIdcard_info().getIdcard_auth();
			// Status -1 is tested before checkIdcardAuth, so for an unsubmitted user only the
			// button label is reset, and the enabled states stay as they were.
			if (authStatus == -1) {
				submitButton.setText("提交");
			} else if(checkIdcardAuth){
				submitButton.setText("提交");
				idNumberEdit.setEnabled(true);
				nameEdit.setEnabled(true);
				faceImage.setEnabled(true);
				wholeImage.setEnabled(true);
			}else if (authStatus == 0) {
				pendingLayoutWhole.setVisibility(View.VISIBLE);
				pendingHintWhole.setText("审核等待中");
				pendingLayoutFace.setVisibility(View.VISIBLE);
				pendingHintFace.setText("审核等待中");
				submitButton.setText("审核等待中");
				idNumberEdit.setEnabled(false);
				nameEdit.setEnabled(false);
				faceImage.setEnabled(false);
				wholeImage.setEnabled(false);
				if (!TextUtils.isEmpty(currUser.getIdcard_info().getFace_image_url()))
					progress.displayImage(currUser.getIdcard_info().getFace_image_url(), faceImage);
				if (!TextUtils.isEmpty(currUser.getIdcard_info().getWhole_image_url()))
					progress.displayImage(currUser.getIdcard_info().getWhole_image_url(), wholeImage);
				
			} else if (authStatus == 1) {
				pendingLayoutWhole.setVisibility(View.GONE);
				pendingLayoutFace.setVisibility(View.GONE);
				submitButton.setText("认证成功");
				idNumberEdit.setEnabled(false);
				nameEdit.setEnabled(false);
				faceImage.setEnabled(false);
				wholeImage.setEnabled(false);
				if (!TextUtils.isEmpty(currUser.getIdcard_info().getFace_image_url()))
					progress.displayImage(currUser.getIdcard_info().getFace_image_url(), faceImage);
				if (!TextUtils.isEmpty(currUser.getIdcard_info().getWhole_image_url()))
					progress.displayImage(currUser.getIdcard_info().getWhole_image_url(), wholeImage);
				
			} else if (authStatus == 2) {
				// Status 2 shows failure hints and the stored images but leaves the enabled states
				// unchanged.
				pendingLayoutWhole.setVisibility(View.VISIBLE);
				pendingHintWhole.setText("认证失败");
				pendingLayoutFace.setVisibility(View.VISIBLE);
				pendingHintFace.setText("认证失败");
				submitButton.setText("认证失败，请重新上传");
				if (!TextUtils.isEmpty(currUser.getIdcard_info().getFace_image_url()))
					progress.displayImage(currUser.getIdcard_info().getFace_image_url(), faceImage);
				if (!TextUtils.isEmpty(currUser.getIdcard_info().getWhole_image_url()))
					progress.displayImage(currUser.getIdcard_info().getWhole_image_url(), wholeImage);
			}
		}
	}
	
	private boolean isFormComplete() {
		// The back image is not checked, and each of the four required values only has to be
		// non-empty.
		return  !TextUtils.isEmpty(idcardInfo.getFace_image_file()) && !TextUtils.isEmpty(idcardInfo.getWhole_image_file()) &&
				!TextUtils.isEmpty(idcardInfo.getIdcard()) && !TextUtils.isEmpty(idcardInfo.getName()) ;
	}

	@Override
	public void nextProcess() {
		view.nextProcess();
	}

}
