/*
 * Registers a new account from a phone number, an SMS check code and a password entered twice.
 * Tapping the code button checks the phone and requests an SMS; only a successful reply to that
 * request starts a once-per-second Timer, whose ticks go through a Handler to the UI thread to
 * count the button down and then re-enable it. Tapping send checks every field in order, wraps the
 * form in a JSON object and posts it; any successful register reply shows a toast and replaces
 * this screen with StartPage. One callback object serves both requests, told apart by the request
 * code passed in.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.RequestResult;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.view.KQToast;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterPage extends ParentsActivity {

    private final int CLOSEACTIVIEY = 102;
    @ViewInject(R.id.send_check_code)
    private TextView getcheckcodetxtBtn;
    @ViewInject(R.id.phone_num_id)
    private EditText phone_num_id;
    @ViewInject(R.id.check_code_id)
    private EditText codeEdt;
    @ViewInject(R.id.pwd_id)
    private EditText newPwdEdt;
    @ViewInject(R.id.pwd_agin_id)
    private EditText newPwdId_agin;
    private final int LOGINCODE = 0;
    private final int START = 0;
    private final int GETCHECKCODE = 0;
    private final int REGISTERCODE = 1;
    private String phoneNum = "";

    public static Intent newInstance() {
        return new Intent(IntentURI.REGISTERPAGE);
    }

    /**
     * Shared by both requests. requestCode is the value given to RequestUtils, so GETCHECKCODE (0)
     * starts the countdown and REGISTERCODE (1) ends registration. Either register outcome, new
     * user or existing user, opens StartPage and calls finish(), so the user cannot go back to the
     * form.
     */
    RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void requestSuccess(int requestCode, Object result) {
            if (requestCode == GETCHECKCODE) {
                readSeond();
            } else if (requestCode == REGISTERCODE) {
                RequestResult requestResult = (RequestResult) result;
                if (requestResult != null && requestResult.isUser_exists()) {
                    KQToast.makeText(mContext, mContext.getString(R.string.user_is_registered)).show();
                } else {
                    KQToast.makeText(mContext, mContext.getString(R.string.register_success_str)).show();
                }
                Intent i = new Intent(getBaseContext(), StartPage.class);
                startActivity(i);
                finish();
            }
        }

        @Override
        public void requestFiald(int requestCode, Object result) {
            // Only failure code 104 produces a toast; any other failure returns without feedback.
            if (requestCode == 104) {
                KQToast.makeText(mContext, mContext.getString(R.string.actionfiald_str)).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_page_view);
        x.view().inject(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so it does not keep posting ticks after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Event({R.id.send_check_code, R.id.send_btn, R.id.back_login_btn})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.back_login_btn:
                finish();
                break;
            case R.id.send_check_code:
                // The countdown does not start here; it waits until the server accepts the SMS
                // request.
                if (checkPhone()) {
                    RequestUtils.getCheckSMS(getPhone(), requestCallBack, GETCHECKCODE);
                }
                break;
            case R.id.send_btn:
                if (checkInput()) {
                    register();
                }
                break;
        }
    }

    private void register() {
        if (codeEdt != null && newPwdEdt != null) {
            // RequestUtils.register takes a list, so the single form object is wrapped in a
            // one-element list.
            List<JSONObject> sms = new ArrayList<JSONObject>();
            sms.add(petToJson());
            RequestUtils.register(requestCallBack, sms, REGISTERCODE);
        }
    }

    /**
     * Reads the phone field afresh and trimmed on each call, and also stores it in phoneNum as a
     * side effect.
     */
    private String getPhone() {
        phoneNum = phone_num_id.getText().toString().trim();
        return phoneNum;
    }

    private boolean checkPhone() {
        if (TextUtils.isEmpty(getPhone())) {
            KQToast.makeText(mContext, "请输入手机号码").show();
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order (phone, password, repeat, match, code) and stop at the first
     * failure, which shows its own toast; true only when all pass. Both passwords are trimmed
     * before comparing, so "abc " and "abc" count as equal.
     */
    private boolean checkInput() {
        if (checkPhone()) {
            if (TextUtils.isEmpty(newPwdEdt.getText().toString().trim())) {
                KQToast.makeText(mContext, mContext.getString(R.string.inputnewpwd_str)).show();
            } else if (TextUtils.isEmpty(newPwdId_agin.getText().toString().trim())) {
                KQToast.makeText(mContext, mContext.getString(R.string.inputpwd_agin_str)).show();
            } else if (!newPwdId_agin.getText().toString().trim().equals(newPwdEdt.getText().toString().trim())) {
                KQToast.makeText(mContext, mContext.getString(R.string.pwd_not_equals)).show();
            }

            else if (TextUtils.isEmpty(codeEdt.getText().toString().trim())) {
                KQToast.makeText(mContext, mContext.getString(R.string.getthecheckcode_str)).show();
            }

            else {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds {"sms": {src, phone, sms_code, password, nick_name}}, with the trimmed phone number
     * also used as nick_name. Any exception from put is swallowed, so the caller gets whatever was
     * filled in up to that point.
     */
    private JSONObject petToJson() {
        JSONObject object = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        String checkCode = codeEdt.getText().toString().trim();
        String pwd = newPwdEdt.getText().toString().trim();
        try {
            jsonObj.put("src", "and");
            jsonObj.put("phone", getPhone());
            jsonObj.put("sms_code", checkCode);
            jsonObj.put("password", pwd);
            jsonObj.put("nick_name", getPhone());
            object.put("sms", jsonObj);
        } catch (Exception e) {
        } catch (Throwable e) {
        }

        return object;
    }

    /**
     * Seconds left on the countdown. handleMessage decrements it and resets it to 60 when it
     * reaches 0.
     */
    int totalSecond = 60;
    /**
     * Created on the UI thread together with the activity, so handleMessage runs there and may
     * touch views even though the ticks come from the Timer's thread. Trace: ticks show 60S, 59S,
     * … 1S; the 61st tick, about 60 seconds after the first, shows 0S, cancels timer and task,
     * restores the button text and sets the count back to 60.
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

        };
    };
    Timer timer;
    TimerTask task;

    private void readSeond() {
        // A second reply (send tapped twice) replaces the countdown instead of running two.
        if (timer != null) {
            timer.cancel();
        }
        // Each tick posts a message with what = 123, the only value handleMessage acts on;
        // handleMessage does not read the timestamp in obj. totalSecond is not reset here, so a
        // replaced countdown continues from its current value.
        task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 123;
                message.obj = System.currentTimeMillis();
                changeTimeHandler.sendMessage(message);
            }
        };
        timer = new Timer();
        // The first tick runs at once, then one every 1000 ms.
        timer.schedule(task, 0, 1000);
    }

}
