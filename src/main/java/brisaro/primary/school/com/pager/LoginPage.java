/*
 * Collects a phone number or username and a password, and sends them through RequestUtils.doLogin
 * only after checkInput finds both non-empty. A success carrying request code LOGINCODE opens
 * StartPage and closes this screen. The register and change-password buttons open RegisterPage and
 * FindPwdPage. On create, the phone field is filled with the last phone number kept in the user
 * cache.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.Timer;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.view.KQToast;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 
 * 登陆界面
 * 
 */
public class LoginPage extends ParentsActivity {

	private final int CLOSEACTIVIEY = 102;
	private final int LOGINCODE = 0;
	@ViewInject(R.id.phone_num_id)
	private EditText phone_num_id;
	@ViewInject(R.id.pwd_id)
	private EditText pwd_id;
	private final int START = 0;
	/**
	 * checkInput writes the trimmed phone and pwd, and click reads them right after to send the
	 * login request, so they always hold the values of the latest attempt.
	 */
	String phone = "";
	String pwd = "";
	
	Timer start = new Timer();
	
	public static Intent newInstance() {
		return new Intent(IntentURI.LOGINPAGE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_page_view);
		x.view().inject(this);
		// This local variable hides the phone field, so prefilling the view does not change what
		// gets sent; only checkInput sets the field.
		String phone = KQApplication.getInstance().getUsrCache().getLastPhone();
		if (!TextUtils.isEmpty(phone)) {
			phone_num_id.setText(phone);
		}
	}

	@Event({ R.id.login_btn, R.id.register_btn, R.id.change_pwd_id })
	private void click(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// checkInput must run before doLogin because it is what copies the current text into
			// phone and pwd.
			if (checkInput()) {
				RequestUtils.doLogin(phone, pwd, requestCallBack, LOGINCODE);
			}
			break;
		case R.id.register_btn:
			this.startActivity(RegisterPage.newInstance());
			break;
		case R.id.change_pwd_id:
			this.startActivity(FindPwdPage.newInstance());
			break;
		}
	}

	private boolean checkInput() {
		boolean result = true;
		phone = phone_num_id.getText().toString().trim();
		pwd = pwd_id.getText().toString().trim();
		// The phone is checked first, so with both fields empty only the "enter phone number or
		// username" toast appears and the password is not checked.
		if (TextUtils.isEmpty(phone)) {
			KQToast.makeText(mContext, "请输入手机号或用户名").show();
			result = false;
		} else if (TextUtils.isEmpty(pwd)) {
			KQToast.makeText(mContext, "请输入密码").show();
			result = false;
		}
		return result;
	}

	RequestCallBack requestCallBack = new RequestCallBack() {

		@Override
		public void requestSuccess(int requestCode, Object result) {
			switch (requestCode) {
			case LOGINCODE:
				// finish() drops the login screen once StartPage is started, so Back from
				// StartPage does not return here.
				Intent i = new Intent(LoginPage.this.getBaseContext(), StartPage.class);
				LoginPage.this.startActivity(i);
				LoginPage.this.finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void requestFiald(int requestCode, Object result) {

		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception thrown by cancel() is caught and ignored, so it cannot break onDestroy.
		try {
			start.cancel();
		} catch (Exception e) {

		}
	}

}
