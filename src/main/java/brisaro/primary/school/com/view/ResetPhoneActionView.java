/*
 * Lets a user change their phone number. The view inflates a layout with phone and code fields,
 * asks for an SMS code for the entered number, then submits the number, the code and the cached
 * user id. One click listener handles all three buttons. One RequestCallBack handles both requests
 * and tells them apart by the request code passed with each call. After a successful code request,
 * a one-second Timer posts ticks to a Handler that counts the send button down from 60 and then
 * re-enables it. The host registers a GoBackIinstener through setDismisCallback, which runs on
 * cancel and after a successful change.
 */
package brisaro.primary.school.com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.RequestResult;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.linstener.GoBackIinstener;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.util.UserCache;

import org.json.JSONObject;

public class ResetPhoneActionView extends LinearLayout {

	Context mContext;
	/**
	 * Request codes handed to RequestUtils and returned to requestCallBack so it can tell which
	 * request finished.
	 */
	private final int GETCHECKCODE = 0;
	private final int CHANGEPHONECODE = 1;
	UserCache userCache;
	private EditText codeEdt;
	private EditText newphone_id;
	GoBackIinstener dismisCallback;
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_btn:
				if (dismisCallback != null) {
					dismisCallback.goBack();
				}
				break;
			case R.id.sure_change_name_btn:// 确定
				if (checkInput()) {
					changePhone();
				}
				break;
			case R.id.send_check_code:
				// Only emptiness is checked here; the number's format is not validated before the
				// code request.
				if (checkPhone()) {
					RequestUtils.getCheckSMS(getPhone(), requestCallBack,
							GETCHECKCODE);
				}
				break;
			}

		}
	};

	RequestCallBack requestCallBack = new RequestCallBack() {

		@Override
		public void requestSuccess(int requestCode, Object result) {
			if (requestCode == GETCHECKCODE) {
				readSeond();
			} else if (requestCode == CHANGEPHONECODE) {
				KQToast.makeText(
						mContext,
						mContext.getString(R.string.updateinfo_success_str))
						.show();
				if (dismisCallback != null) {
					dismisCallback.goBack();
				}
			}

		}

		@Override
		public void requestFiald(int requestCode, Object result) {

			// A request code of 104 is tested before the result is looked at. Otherwise only
			// result codes 106 and 104 show a message, and any other failure is silent.
			if (requestCode == 104) {
				KQToast.makeText(mContext,
						mContext.getString(R.string.actionfiald_str)).show();
			} else if (result != null) {
				// The cast assumes every non-null failure result is a RequestResult.
				RequestResult obj = (RequestResult) result;

				if (obj.getResultCode() == 106) {
					KQToast.makeText(mContext,
							mContext.getString(R.string.not_user_str)).show();
				} else if (obj.getResultCode() == 104) {
					KQToast.makeText(mContext,
							mContext.getString(R.string.checkcode_error))
							.show();
				}
			}

		}
	};
	private TextView getcheckcodetxtBtn;

	public ResetPhoneActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.change_phone_view, this);
		codeEdt = (EditText) findViewById(R.id.code_id);
		newphone_id = (EditText) findViewById(R.id.newphone_id);
		findViewById(R.id.cancel_btn).setOnClickListener(click);
		findViewById(R.id.sure_change_name_btn).setOnClickListener(click);
		getcheckcodetxtBtn = (TextView) findViewById(R.id.send_check_code);
		getcheckcodetxtBtn.setOnClickListener(click);
		// The cache is read once at construction; petToJson returns null if it was null then.
		userCache = KQApplication.getInstance().getUsrCache();
	}

	/**
	 * 修改手机号
	 */
	private void changePhone() {
		if (codeEdt != null) {
			List<JSONObject> sms = new ArrayList<JSONObject>();
			sms.add(petToJson());
			RequestUtils.changePwd(requestCallBack, sms, CHANGEPHONECODE);
		}

	}

	private String getPhone() {
		return newphone_id == null ? "" : newphone_id.getText().toString();
	}

	private boolean checkPhone() {
		boolean flag = true;
		if (TextUtils.isEmpty(getPhone())) {
			KQToast.makeText(mContext, "请输入手机号码").show();
			flag = false;
		}
		return flag;
	}

	private boolean checkInput() {
		boolean flag = false;
		if (checkPhone()) {
			// checkPhone already rejects an empty raw value; this trimmed check also catches input
			// that is only whitespace.
			if (TextUtils.isEmpty(newphone_id.getText().toString().trim())) {
				KQToast.makeText(mContext, "请输入正确的手机号！").show();
			} else if (TextUtils.isEmpty(codeEdt.getText().toString().trim())) {
				KQToast.makeText(mContext, "请输入验证码！").show();
			} else {
				flag = true;
			}
		}
		return flag;
	}

	private JSONObject petToJson() {
		if (userCache == null) {
			return null;
		}

		// Builds {"sms": {uid, phone, sms_code, utype}}. The code is trimmed but the phone is sent
		// as typed. Exceptions are swallowed, so a partly filled object can be returned.
		JSONObject object = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		String checkCode = codeEdt.getText().toString().trim();
		try {

			jsonObj.put("uid", userCache.getUserId());// 用户ID
			jsonObj.put("phone", getPhone());// 手机号码
			jsonObj.put("sms_code", checkCode);// 验证码
			jsonObj.put("utype", "0");
			object.put("sms", jsonObj);

		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return object;
	}

	TimerTask task;
	Timer timer;
	/**
	 * Countdown state shared by the Handler and readSeond; it goes back to 60 only when the count
	 * reaches zero.
	 */
	int totalSecond = 60;
	final Handler changeTimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each tick shows the value, then decrements it. Starting at 60, the label reads 60 S
			// down to 0 S over 61 ticks. On the 0 tick the timer is cancelled and the label and
			// count are restored.
			case 123:
				getcheckcodetxtBtn.setEnabled(false);
				getcheckcodetxtBtn.setText(totalSecond + " S");
				if (totalSecond == 0) {
					timer.cancel();
					task.cancel();
					getcheckcodetxtBtn.setEnabled(true);
					getcheckcodetxtBtn.setText("获取验证码");
					totalSecond = 60;
				} else {
					totalSecond = totalSecond - 1;
				}
				break;

			default:
				break;
			}

		}

	};

	/**
	 * 每隔一秒取一次当前系统时间
	 */
	private void readSeond() {
		// The task runs on the Timer's thread and only posts message 123, so the TextView is
		// changed on the Handler's thread; message.obj is never read by the Handler.
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 123;
				message.obj = System.currentTimeMillis();
				changeTimeHandler.sendMessage(message);
			}
		};
		// Cancels any earlier timer so two tickers never decrement totalSecond together; the count
		// itself is not reset here.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(task, 0, 1000);
	}

	public void setDismisCallback(GoBackIinstener dismisCallback) {
		this.dismisCallback = dismisCallback;
	}
}
