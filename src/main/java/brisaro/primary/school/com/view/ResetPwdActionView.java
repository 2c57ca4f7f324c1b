/*
 * Lets a signed-in user set a new password with an SMS code, using the phone number read from the
 * cached user profile. Tapping the send-code button requests an SMS. When that request succeeds, a
 * Timer ticks once a second into a Handler, which counts 60 seconds down on the button and keeps
 * it disabled. Tapping submit validates the form, then posts the phone, code and new password.
 * Both requests share one RequestCallBack, which tells them apart by the request code it was
 * given. A successful change calls the dismiss callback set by the host.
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
import brisaro.primary.school.com.bean.User;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.linstener.GoBackIinstener;
import brisaro.primary.school.com.linstener.RequestCallBack;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ResetPwdActionView extends LinearLayout {
    /**
     * Request codes handed to RequestUtils and passed back to requestCallBack, so one callback can
     * tell which request finished.
     */
    private final int GETCHECKCODE = 0;
    private final int CHANGEPWDCODE = 1;
    private EditText codeEdt, newPwdEdt, newPwdId_agin;
    /**
     * Stays empty when no user is cached, and then checkPhone blocks both actions.
     */
    private String phoneNum = "";//用户的手机号

    /**
     * Only the two-argument constructor exists, so the view is created through layout inflation.
     */
    public ResetPwdActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.changepwd_view, this);
        codeEdt = (EditText) findViewById(R.id.code_id);
        newPwdEdt = (EditText) findViewById(R.id.newPwdId);
        newPwdId_agin = (EditText) findViewById(R.id.newPwdId_agin);
        getcheckcodetxtBtn = (TextView) findViewById(R.id.send_check_code);
        findViewById(R.id.send_btn).setOnClickListener(click);
        findViewById(R.id.send_check_code).setOnClickListener(click);
        // The phone number is read once here, so if the cached user changes later this view keeps
        // the old number.
        User user = KQApplication.getInstance().getUsrCache().getUserInfo();
        if (user != null) {
            phoneNum = user.getPhone();
            TextView mobile_number_id = (TextView) findViewById(R.id.mobile_number_id);
            mobile_number_id.setText("将向您绑定的手机号 " + phoneNum + " 发送验证码");
        }
    }

    OnClickListener click = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send_check_code:
                    //发送验证码
                    if (checkPhone()) {
                        // The countdown is not started here; it starts in requestSuccess, and only
                        // after the SMS request succeeds.
                        RequestUtils.getCheckSMS(getPhone(), requestCallBack, GETCHECKCODE);
                    }
                    break;
                case R.id.send_btn:
                    if (checkInput()) {
                        changePwd();
                    }
                    break;
            }
        }
    };

    private void changePwd() {
        if (codeEdt == null || newPwdEdt == null) {
            return;
        }
        // The request takes a list, so the single payload is wrapped in a one-element list.
        List<JSONObject> jsonObjects = new ArrayList<>();
        jsonObjects.add(petToJson());
        RequestUtils.changePwd(requestCallBack, jsonObjects, CHANGEPWDCODE);
    }

    private String getPhone() {
        return phoneNum;
    }

    /**
     * 手机号码是否已填写
     */
    private boolean checkPhone() {
        if (TextUtils.isEmpty(getPhone())) {
            KQToast.makeText(mContext, "请输入手机号码").show();
            return false;
        }
        return true;
    }

    /**
     * Checks run in this order: phone, new password, repeated password, match, code. The first
     * failure shows its toast and returns false. Both passwords are compared after trimming, so
     * leading and trailing spaces are ignored.
     */
    private boolean checkInput() {
        if (!checkPhone()) {
            return false;
        }
        if (TextUtils.isEmpty(newPwdEdt.getText().toString().trim())) {
            KQToast.makeText(mContext, mContext.getString(R.string.inputnewpwd_str)).show();
            return false;
        }if (TextUtils.isEmpty(newPwdId_agin.getText().toString().trim())) {
            KQToast.makeText(mContext, mContext.getString(R.string.inputpwd_agin_str)).show();
            return false;
        }
        if(!newPwdId_agin.getText().toString().trim().equals(newPwdEdt.getText().toString().trim())){
            KQToast.makeText(mContext, mContext.getString(R.string.pwd_not_equals)).show();
            return false;
        }
        if (TextUtils.isEmpty(codeEdt.getText().toString().trim())) {
            KQToast.makeText(mContext, mContext.getString(R.string.getthecheckcode_str)).show();
            return false;
        }

        return true;
    }

    Context mContext;

    RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void requestSuccess(int requestCode, Object obj) {
            switch (requestCode) {
                case GETCHECKCODE:
                    readSeond();
                    break;
                case CHANGEPWDCODE:
                    KQToast.makeText(mContext, mContext.getString(R.string.updateinfo_success_str)).show();
                    // The host may never set a dismiss callback, so it is null-checked.
                    if(dismisCallback!=null) {
                        dismisCallback.goBack();
                    }
                    break;
            }
        }

        @Override
        public void requestFiald(int requestCode, Object obj) {
            // A request code of 104 shows the generic failure toast. Otherwise a RequestResult
            // result code of 106 or 104 selects a specific message, and any other code or a null
            // obj shows nothing.
            if (requestCode == 104) {
                KQToast.makeText(mContext, mContext.getString(R.string.actionfiald_str)).show();
            } else if (obj != null) {
                RequestResult resultObj = (RequestResult) obj;
                if (resultObj.getResultCode() == 106) {
                    KQToast.makeText(mContext, mContext.getString(R.string.not_user_str)).show();
                } else if (resultObj.getResultCode() == 104) {//验证码错误或过期
                    KQToast.makeText(mContext, mContext.getString(R.string.checkcode_error)).show();
                }
            }
        }
    };

    /**
     * Builds {"sms": {"src", "phone", "sms_code", "password"}} from the trimmed field text. If a
     * put throws, the exception is swallowed and whatever was already added is returned.
     */
    private JSONObject petToJson() {
        JSONObject resultJson = new JSONObject();
        JSONObject dataJSon = new JSONObject();
        String checkCode = codeEdt.getText().toString().trim();
        String pwd = newPwdEdt.getText().toString().trim();
        try {
            dataJSon.put("src", "and");
            dataJSon.put("phone", getPhone());
            dataJSon.put("sms_code", checkCode);
            dataJSon.put("password", pwd);
            resultJson.put("sms", dataJSon);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return resultJson;
    }

    private TextView getcheckcodetxtBtn;//获取验证码
    TimerTask task;
    Timer timer;

    /**
     * Cancels any running Timer before making a new one, because a cancelled Timer cannot be
     * scheduled again. The task fires at once and then every 1000 ms on the Timer's background
     * thread, so it only posts a message and leaves all view work to changeTimeHandler.
     */
    private void readSeond() {
        task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 123;
                message.obj = System.currentTimeMillis();
                changeTimeHandler.sendMessage(message);
            }
        };
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(task, 0, 1000);
    }

    /**
     * Seconds left in the countdown; set back to 60 when it reaches zero.
     */
    int totalSecond = 60;
    /**
     * Bound to the Looper of the thread that constructs the view, so button updates run there and
     * not on the Timer thread. Trace: the first tick shows "60S" and moves to 59, and so on until
     * a tick shows "0S". That tick stops the timer and task, re-enables the button, restores its
     * label and resets the count, giving 61 ticks, about 60 seconds. While disabled, the button's
     * click listener does not fire.
     */
    final Handler changeTimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 123:
                    getcheckcodetxtBtn.setEnabled(false);
                    getcheckcodetxtBtn.setText(totalSecond + "S");
                    if (totalSecond == 0) {
                        timer.cancel();
                        task.cancel();
                        getcheckcodetxtBtn.setEnabled(true);
                        getcheckcodetxtBtn.setText("获取验证码");
                        totalSecond = 60;
                    } else {
                        totalSecond--;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    GoBackIinstener dismisCallback;

    /**
     * Sets the callback run after a successful password change.
     */
    public void setDismisCallback(GoBackIinstener dismisCallback) {
        this.dismisCallback = dismisCallback;
    }
}
