/*
 * Password reset screen driven by an SMS code. Tapping the send-code button checks that a phone
 * number was entered and requests an SMS through RequestUtils. A success reply starts a countdown:
 * a Timer fires every second on its own thread and posts message 123 to a Handler, which updates
 * the button on the UI thread. The submit button validates every field, builds a JSON body and
 * sends the change-password request. Both requests report back through the one shared
 * requestCallBack, which tells them apart by action code, and the timer is cancelled when the
 * activity is destroyed.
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

public class FindPwdPage extends ParentsActivity {

    private final int CLOSEACTIVIEY = 102;
    private final int LOGINCODE = 0 ;
    private final int START =0;
    /**
     * GETCHECKCODE and CHANGEPWDCODE are passed to RequestUtils and handed back to
     * requestCallBack, so they must stay distinct for the reply branches to work.
     */
    private final int GETCHECKCODE = 0;
    private final int CHANGEPWDCODE = 1;

    @ViewInject(R.id.phone_num_id)
    private EditText phone_num_id;

    @ViewInject(R.id.send_check_code)
    private TextView getcheckcodetxtBtn;

    @ViewInject(R.id.check_code_id)
    private EditText codeEdt;

    @ViewInject(R.id.pwd_id)
    private EditText newPwdEdt;

    @ViewInject(R.id.pwd_agin_id)
    private EditText newPwdId_agin;

    TimerTask task;
    Timer timer;

    /**
     * Overwritten on every getPhone call, so it holds the last trimmed value read from the phone
     * field.
     */
    private String phoneNum = "";

    public static Intent newInstance() {
        return new Intent(IntentURI.FINDPWDPAGE);
    }

    /**
     * One callback serves both requests. A successful SMS request starts the countdown, and a
     * successful password change shows a toast and closes the screen.
     */
    RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void requestSuccess(int actionCode, Object obj) {

            /******************获取验证码成功*************************/
            if (actionCode == GETCHECKCODE) {
                readSeond();

            } else if (actionCode == CHANGEPWDCODE) {
                KQToast.makeText(mContext, mContext.getString(R.string.updateinfo_success_str)).show();
                finish();
            }
        }

        @Override
        public void requestFiald(int actionCode, Object obj) {
            // Action code 104 gets a generic failure toast. Otherwise obj is cast to
            // RequestResult, where result code 106 and result code 104 each pick a message. Any
            // other code, or a null obj, shows nothing.
            if (actionCode == 104) {
                KQToast.makeText(mContext, mContext.getString(R.string.actionfiald_str)).show();
            } else {
                if (obj != null) {
                    RequestResult result = (RequestResult) obj;
                    if (result.getResultCode() == 106) {
                        KQToast.makeText(mContext, mContext.getString(R.string.not_user_str)).show();
                    } else if (result.getResultCode() == 104) {
                        KQToast.makeText(mContext, mContext.getString(R.string.checkcode_error)).show();
                    }
                }
            }
        }
    };

    /**
     * Seconds left on the countdown. It is reset to 60 only when the count reaches zero.
     */
    int totalSecond = 60;

    /**
     * Created on the main thread, so handleMessage runs there. This lets Timer ticks, which run on
     * a background thread, change the button safely.
     */
    final Handler changeTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 123:
                    getcheckcodetxtBtn.setEnabled(false);
                    // The current value is shown before it is decremented. The first tick shows
                    // "60S" and the count drops to 59. Ticks continue down to the one showing
                    // "0S", for 61 ticks roughly one second apart.
                    getcheckcodetxtBtn.setText(totalSecond + "S");
                    // At zero both the timer and the task stop, the button is re-enabled with its
                    // original label, and the count is restored for the next request.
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
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pwd_page_view);
        // Injection has to come after setContentView, so that the @ViewInject fields and the
        // @Event handler bind to views that already exist.
        x.view().inject(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so ticks no longer reach the handler after the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * xUtils routes clicks on these three view ids to this method.
     */
    @Event(value = {R.id.send_check_code, R.id.send_btn, R.id.back_login_btn})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.send_check_code:
                // The only check is that the phone field is not blank. The number's format is
                // never checked.
                if (checkPhone()) {
                    RequestUtils.getCheckSMS(getPhone(), requestCallBack, GETCHECKCODE);
                }
                break;

            case R.id.send_btn:
                if (checkInput()) {
                    changePwd();
                }
                break;

            case R.id.back_login_btn:
                finish();
                break;
        }
    }


    /**
     * The request body is sent as a list holding one JSON object.
     */
    private void changePwd() {
        if (codeEdt != null && newPwdEdt != null) {
            List<JSONObject> sms = new ArrayList<>();
            sms.add(petToJson());
            RequestUtils.changePwd(requestCallBack, sms, CHANGEPWDCODE);
        }
    }

    /**
     * 获取手机号
     */
    private String getPhone() {
        phoneNum = phone_num_id.getText().toString().trim();
        return phoneNum;
    }

    private boolean checkPhone() {
        boolean isSuccess = true;
        if (TextUtils.isEmpty(getPhone())) {
            KQToast.makeText(mContext, "请输入手机号码").show();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Checks run in a fixed order: phone, new password, confirmation, whether the two match, then
     * the SMS code. The first failure shows its toast and returns false.
     */
    private boolean checkInput() {
        boolean isSuccess = false;
        if (checkPhone()) {
            if(TextUtils.isEmpty(newPwdEdt.getText().toString().trim())){
                KQToast.makeText(mContext, mContext.getString(R.string.inputnewpwd_str)).show();
            }else if(TextUtils.isEmpty(newPwdId_agin.getText().toString().trim())){
                KQToast.makeText(mContext, mContext.getString(R.string.inputpwd_agin_str)).show();
            }else if(!newPwdId_agin.getText().toString().trim().equals(newPwdEdt.getText().toString().trim())){
                KQToast.makeText(mContext, mContext.getString(R.string.pwd_not_equals)).show();
            }else if(TextUtils.isEmpty(codeEdt.getText().toString().trim())){
                KQToast.makeText(mContext, mContext.getString(R.string.getthecheckcode_str)).show();
            }else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }


    /**
     * Produces {"sms": {"src": "and", "phone": ..., "sms_code": ..., "password": ...}} from the
     * trimmed field values.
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
            object.put("sms", jsonObj);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return object;
    }


    private void readSeond() {
        // A second reply (send tapped twice) replaces the countdown instead of running two.
        if (timer != null) {
            timer.cancel();
        }

        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 123;
                message.obj = System.currentTimeMillis();
                changeTimeHandler.sendMessage(message);
            }
        };

        timer = new Timer();
        // Delay 0 makes the first tick run immediately, followed by one every 1000 ms.
        timer.schedule(task, 0, 1000);
    }

}
