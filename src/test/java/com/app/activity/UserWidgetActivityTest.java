/*
 * Drives UserWidgetActivity under Robolectric against a local HTTP stub, covering both forms:
 * display of stored status, the pickers, photo choice, accepted submissions, local refusals,
 * server refusals and a dropped connection. Before each test a fresh stub starts, AppManager.init
 * points at it, and one shared UserDetailP with sid "42" becomes the current user. Tests set up
 * that user before calling open, because the form reads it when created. Background loading and
 * posting are awaited with waitFor, which also runs the main looper's queued work.
 */
package com.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.app.core.AppManager;
import com.app.model.ProcessInfo;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.HouseInfoB;
import com.app.model.protocol.bean.IdcardInfoB;
import com.app.stub.ApiServerStub;
import com.app.userwidget.authhouse.CityData;
import com.framework.base.R;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class UserWidgetActivityTest {
	/**
	 * A new stub per test; some tests stop it early to simulate a lost connection.
	 */
	private HttpServer server;
	private String serverUrl;
	/**
	 * The same object is handed to UserService, so changes the form makes to it can be asserted on
	 * directly.
	 */
	private UserDetailP user = new UserDetailP();
	private UserWidgetActivity activity;

	@Before
	public void logIn() throws Exception {
		// The port is read back from the running server on the next line rather than fixed.
		server = ApiServerStub.start(0);
		serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		// Re-running init each time gives a fresh AppController, so temp data and a current
		// process set by one test do not reach the next.
		AppManager.init(RuntimeEnvironment.getApplication(), serverUrl);
		user.setSid("42");
		AppManager.getUserService().setCurrentUser(user);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void open(String widget) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserWidgetActivity.class);
		// setup() drives the Activity through create, start and resume, so the form is built
		// before any lookup; each call replaces activity.
		activity = Robolectric.buildActivity(UserWidgetActivity.class, intent.putExtra("widget", widget)).setup().get();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void pickImage(int id) throws Exception {
		view(id).performClick();
		// Both forms start the chooser through this Activity, so the shadow records the request
		// here whichever form asked.
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		// Three bytes are enough, since the Activity only copies the file and passes its path on.
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// Delivered with the recorded intent so the request code matches ImagePicker.REQUEST_CODE
		// and onActivityResult copies the file and calls the stored callback.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	private static String storedImageUrl() throws Exception {
		// An empty temporary file as a file: URL, so ProgressHelper can open the stored image
		// without any network.
		return File.createTempFile("stored", ".jpg").toURI().toString();
	}

	private void waitForImageShown(int id) throws InterruptedException {
		final ImageView image = (ImageView) view(id);
		// Done once the drawable no longer comes from the upload_auth_img placeholder, i.e. the
		// loader has set a bitmap.
		waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.upload_auth_img);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 seconds, each followed by running the main looper so
		// callbacks posted from background threads get to run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so a timeout fails the test instead of passing silently.
		assertTrue(done.getAsBoolean());
	}

	// House form

	private void openHouseWith(int status, String house, String province) throws Exception {
		HouseInfoB info = new HouseInfoB();
		info.setHouse_auth(status);
		info.setHouse(house);
		info.setProvince(province);
		// Gives the form a stored image to load, which waitForImageShown later checks.
		info.setImage_url(storedImageUrl());
		user.setHouse_info(info);
		// The user is complete before open, as the form reads it while being created.
		open("house");
	}

	/**
	 * The content view's first child is the Activity's root layout, whose second child is the
	 * submit button added after the form in onCreate.
	 */
	private void submitHouse() {
		((ViewGroup) ((ViewGroup) view(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
	}

	@Test
	public void houseShowsStoredStatus() throws Exception {
		// -1, never submitted: the review banner is hidden and the photo can be chosen.
		openHouseWith(-1, null, null);
		assertTrue(!shown(R.id.layout_renzheng_shenhezhong) && view(R.id.upload_auth_img).isEnabled());

		// 0, pending: the hint reads 审核等待中 and the photo, type and region inputs are all locked.
		openHouseWith(0, "租房", "北京");
		assertEquals("审核等待中", text(R.id.auth_txt_show_hint));
		assertFalse(view(R.id.upload_auth_img).isEnabled() || view(R.id.layout_choose_education).isEnabled()
				|| view(R.id.layout_usercenter_college).isEnabled());
		assertEquals("租房", text(R.id.txt_usercenter_highest_xueli));
		// With a province but no city, the region shows as 北京-不限.
		assertEquals("北京-不限", text(R.id.txt_usercenter_college));
		// A chosen region is drawn in #2b2b2b.
		assertEquals(Color.parseColor("#2b2b2b"), ((TextView) view(R.id.txt_usercenter_college)).getCurrentTextColor());
		waitForImageShown(R.id.upload_auth_img);

		// 1, verified: no banner and the photo stays locked.
		openHouseWith(1, null, null);
		assertFalse(shown(R.id.layout_renzheng_shenhezhong) || view(R.id.upload_auth_img).isEnabled());

		// 2, failed: the failure hint shows and the photo can be chosen again.
		openHouseWith(2, null, null);
		assertEquals("认证失败", text(R.id.auth_txt_show_hint));
		assertTrue(view(R.id.upload_auth_img).isEnabled());
	}

	@Test
	public void houseChoosesType() {
		open("house");
		view(R.id.layout_choose_education).performClick();
		// Picks the fourth entry of the list dialog; the shown text must match index 3 of
		// array_user_house_auth.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		String[] options = activity.getResources().getStringArray(R.array.array_user_house_auth);
		assertEquals(options[3], text(R.id.txt_usercenter_highest_xueli));
	}

	@Test
	public void housePicksProvinceAndCity() {
		open("house");
		view(R.id.layout_usercenter_college).performClick();
		// Cancelling leaves the placeholder 请选择.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("请选择", text(R.id.txt_usercenter_college));

		view(R.id.layout_usercenter_college).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup wheels = (ViewGroup) shadowOf(dialog).getView();
		NumberPicker province = (NumberPicker) wheels.getChildAt(0);
		NumberPicker city = (NumberPicker) wheels.getChildAt(1);
		// setValue does not notify the listener, so the test calls it with old 0 and new 2 as a
		// user scroll would.
		province.setValue(2);
		shadowOf(province).getOnValueChangeListener().onValueChange(province, 0, 2);
		// The city wheel now lists CityData.cityData[2], which shows the form feeds CityData to
		// the picker.
		assertArrayEquals(CityData.cityData[2], city.getDisplayedValues());
		city.setValue(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Province index 2 with city index 1 is expected to read 河北-唐山, joined with '-'.
		assertEquals("河北-唐山", text(R.id.txt_usercenter_college));
	}

	@Test
	public void housePicksPhoto() throws Exception {
		open("house");
		pickImage(R.id.upload_auth_img);
		waitForImageShown(R.id.upload_auth_img);
	}

	@Test
	public void houseSubmitsToServer() throws Exception {
		// Status 2 permits resubmission, and type plus province fill the remaining inputs.
		openHouseWith(2, "租房", "河北");
		pickImage(R.id.upload_auth_img);
		submitHouse();
		// Finishing signals the success path ran after the stub's reply.
		waitFor(() -> activity.isFinishing());
		assertEquals("提交成功，等待审核", toast());
		// After success the hint switches to the pending text.
		assertEquals("审核等待中", text(R.id.auth_txt_show_hint));
	}

	@Test
	public void houseSubmitIsBlockedOrRefused() throws Exception {
		// Statuses 0 and 1 are refused before any request is sent, each with its own toast.
		openHouseWith(0, null, null);
		submitHouse();
		assertEquals("正在审核中", toast());
		openHouseWith(1, null, null);
		submitHouse();
		assertEquals("已认证成功！", toast());
		// Type and province without a photo are refused as incomplete.
		openHouseWith(-1, "租房", "河北");
		submitHouse();
		assertEquals("认证资料不完整！", toast());

		// A null sid is left out of the POST, and the toast then shows the stub's refusal reason.
		user.setSid(null);
		openHouseWith(2, "租房", "河北");
		pickImage(R.id.upload_auth_img);
		submitHouse();
		waitFor(() -> "缺少 sid".equals(toast()));
		// With the stub gone, the connection fails, the result is null and the network prompt
		// appears.
		server.stop(0);
		submitHouse();
		waitFor(() -> "网络不可用，请检查网络设置".equals(toast()));
		// A failed submission keeps the Activity open, and the progress dialog was dismissed.
		assertFalse(activity.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
	}

	// ID card form

	private void openIdcardWith(int status) throws Exception {
		IdcardInfoB info = new IdcardInfoB();
		info.setIdcard_auth(status);
		info.setName("张三");
		// Gives the form a stored image that waitForImageShown can wait for.
		info.setWhole_image_url(storedImageUrl());
		user.setIdcard_info(info);
		// A null extra selects the ID card form.
		open(null);
	}

	private void submitIdcard() {
		view(R.id.btn_user_center_idcard_submit).performClick();
	}

	/**
	 * A back press opens the leave dialog, and the button is looked up by id inside it.
	 */
	private void closeDialog(int button) {
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void idcardShowsStoredStatus() throws Exception {
		// 0, pending: the stored name shows, and both the hint and the button read 审核等待中.
		openIdcardWith(0);
		assertEquals("张三", text(R.id.edittxt_user_center_idcard_name));
		assertEquals("审核等待中", text(R.id.auth_txt_show_hint1));
		assertEquals("审核等待中", text(R.id.btn_user_center_idcard_submit));
		assertFalse(view(R.id.edittext_user_center_idcard_number).isEnabled()
				|| view(R.id.img_upload_idcard_withhand).isEnabled());
		// The stored hand-held photo is loaded into its slot.
		waitForImageShown(R.id.img_upload_idcard_withhand);

		openIdcardWith(1);
		assertEquals("认证成功", text(R.id.btn_user_center_idcard_submit));
		assertFalse(shown(R.id.layout_renzheng_shenhezhong2) || view(R.id.edittxt_user_center_idcard_name).isEnabled());

		openIdcardWith(2);
		assertEquals("认证失败", text(R.id.auth_txt_show_hint2));
		assertEquals("认证失败，请重新上传", text(R.id.btn_user_center_idcard_submit));

		// With this flag set, even a verified record reopens editable with a 提交 button.
		AppManager.getAppController().setTempData("checkIdcardAuth", true);
		openIdcardWith(1);
		assertEquals("提交", text(R.id.btn_user_center_idcard_submit));
		assertTrue(view(R.id.edittxt_user_center_idcard_name).isEnabled());
		// The flagged form still lacks a number and photos, so it is refused as incomplete.
		submitIdcard();
		assertEquals("认证资料不完整！", toast());
	}

	@Test
	public void idcardNameIsTrimmed() {
		open(null);
		EditText name = (EditText) view(R.id.edittxt_user_center_idcard_name);
		// Ten letters are cut to eight.
		name.setText("abcdefghij");
		assertEquals("abcdefgh", name.getText().toString());
		// The '!' is dropped and the Chinese characters kept.
		name.setText("张三!");
		assertEquals("张三", name.getText().toString());
	}

	@Test
	public void idcardPicksPhotos() throws Exception {
		openIdcardWith(2);
		// In a failed record, picking the hand-held photo shows it and swaps banner 1 for banner
		// 2.
		pickImage(R.id.img_upload_idcard_withhand);
		waitForImageShown(R.id.img_upload_idcard_withhand);
		assertTrue(!shown(R.id.layout_renzheng_shenhezhong1) && shown(R.id.layout_renzheng_shenhezhong2));
		// This slot is only text, which becomes 已上传 once a photo is chosen.
		pickImage(R.id.txt_upload_authid3);
		assertEquals("已上传", text(R.id.txt_upload_authid3));
		// The two picks land in whole_image_file and back_image_file on the shared user.
		assertNotNull(user.getIdcard_info().getWhole_image_file());
		assertNotNull(user.getIdcard_info().getBack_image_file());
	}

	@Test
	public void idcardSubmitsToServer() throws Exception {
		open(null);
		((EditText) view(R.id.edittxt_user_center_idcard_name)).setText("张三");
		((EditText) view(R.id.edittext_user_center_idcard_number)).setText("110101199001011234");
		// The hand-held photo plus one more photo make the form complete enough to send.
		pickImage(R.id.img_upload_idcard_withhand);
		pickImage(R.id.txt_upload_authid2);
		submitIdcard();
		// The accepted reply reaches onSubmitSuccess, which finishes the Activity.
		waitFor(() -> activity.isFinishing());
		assertEquals("提交成功，等待审核", toast());
		// The presenter set the status to 0 and redisplayed the user, so the button reads 审核等待中.
		assertEquals("审核等待中", text(R.id.btn_user_center_idcard_submit));
	}

	@Test
	public void idcardSubmitIsBlockedOrRefused() throws Exception {
		openIdcardWith(0);
		submitIdcard();
		assertEquals("正在审核中", toast());
		openIdcardWith(1);
		submitIdcard();
		assertEquals("已认证成功！", toast());

		// The sid field is dropped from the POST, so the stub answers with its refusal.
		user.setSid(null);
		openIdcardWith(2);
		((EditText) view(R.id.edittext_user_center_idcard_number)).setText("1");
		// Two photos and a one-digit number are enough for the form to send.
		pickImage(R.id.img_upload_idcard_withhand);
		pickImage(R.id.img_upload_idcard_front);
		submitIdcard();
		waitFor(() -> "缺少 sid".equals(toast()));
		// A refusal goes to onSubmitFail, which leaves the Activity open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void idcardPayOpensProductsPage() {
		open(null);
		view(R.id.btn_user_center_idcard_pay).performClick();
		// The router starts the page from the application context, so the request is recorded on
		// the application's shadow.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The new-task flag is required when starting an Activity from a non-Activity context.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The form appends fee_type and the user's sid to the products path, after the server URL.
		assertEquals(serverUrl + "/m/products?fee_type=money&sid=42", intent.getDataString());
	}

	@Test
	public void idcardBackPressAsksBeforeLeaving() {
		open(null);
		// Choosing to go on closes the dialog and keeps the Activity.
		closeDialog(R.id.txt_idcheck_goon);
		assertFalse(ShadowDialog.getLatestDialog().isShowing() || activity.isFinishing());
		// Choosing to leave with no process running just finishes.
		closeDialog(R.id.txt_idcheck_leave);
		assertTrue(activity.isFinishing());

		// With a running process, leaving goes through nextProcess, so RESULT_OK is set before
		// finishing.
		AppManager.getAppController().setCurrentProcess(new ProcessInfo());
		open(null);
		closeDialog(R.id.txt_idcheck_leave);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
