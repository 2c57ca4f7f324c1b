/*
 * Lets a logged-in user reset the password with an SMS code. initView shows the cached user's
 * phone number. A tap on send_check_code requests an SMS for that number, and a tap on send_btn
 * checks the fields and submits the code with the new password. Both requests report to the one
 * requestCallBack, told apart by GETCHECKCODE or CHANGEPWDCODE. A successful SMS request starts a
 * Timer whose ticks go through changeTimeHandler, which counts the button label down while the
 * button is disabled; a successful change clears the user cache and calls loginAgin.
 */
package brisaro.primary.school.com.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.view.KQToast;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.change_pwd_page)
public class ChangePwdFragment extends BaseFragment {
    private static String ARG_PARAM1 = "ARG_PARAM1";
    private static String ARG_PARAM2 = "ARG_PARAM2";

    @ViewInject(R.id.send_check_code)
    TextView getcheckcodetxtBtn;
    /**
     * Request codes handed to RequestUtils and given back to requestCallBack; they are the only
     * way the shared callback can tell which request finished.
     */
    private final int GETCHECKCODE = 0;
    private final int CHANGEPWDCODE = 1;
    @ViewInject(R.id.mobile_number_id)
    TextView mobile_number_id;
    /**
     * Filled from the cached user in initView; if no user is cached it stays empty, and then
     * checkPhone stops both requests.
     */
    private String phoneNum = "";
    @ViewInject(R.id.code_id)
    EditText codeEdt;
    @ViewInject(R.id.newPwdId)
    EditText newPwdEdt;
    @ViewInject(R.id.newPwdId_agin)
    EditText newPwdId_agin;
    /**
     * readSeond replaces both of these for each countdown; they are cancelled by the handler when
     * the count reaches zero, or by onDestroy.
     */
    Timer timer;
    TimerTask task;

    public static ChangePwdFragment newInstance() {
        ChangePwdFragment fragment = new ChangePwdFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On success, GETCHECKCODE starts the countdown. CHANGEPWDCODE clears the cached user, calls
     * loginAgin and then shows the success toast.
     */
    RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void requestSuccess(int requestCode, Object result) {
            if (requestCode == GETCHECKCODE) {
                readSeond();
            } else if (requestCode == CHANGEPWDCODE) {
                KQApplication.getInstance().getUsrCache().clearCache();
                KQApplication.getInstance().loginAgin();
                KQToast.makeText(mContext, mContext.getString(R.string.updateinfo_success_str)).show();
            }
        }

        @Override
        public void requestFiald(int requestCode, Object result) {
            // A request code of 104 shows the generic failure toast without looking at result. For
            // any other code, a null result shows nothing. Otherwise the RequestResult's result
            // code picks the toast: 106 or 104 each have one, and any other code is silent.
            if (requestCode == 104) {
                KQToast.makeText(mContext, mContext.getString(R.string.actionfiald_str)).show();
            } else {
                if (result == null)
                    return;
                // The cast expects the failure result to be a RequestResult; any other type throws
                // ClassCastException here.
                RequestResult obj = (RequestResult) result;
                if (obj.getResultCode() == 106) {
                    KQToast.makeText(mContext, mContext.getString(R.string.not_user_str)).show();
                } else if (obj.getResultCode() == 104) {
                    KQToast.makeText(mContext, mContext.getString(R.string.checkcode_error)).show();
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields, so
        // those views can be used only after this returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after onCreateView, so the injected mobile_number_id already exists when initView
        // writes to it.
        initView();
    }

    private void initView() {
        User userInfo = KQApplication.getInstance().getUsrCache().getUserInfo();
        if (userInfo != null) {
            phoneNum = userInfo.getPhone();
            // The line names the number the code will go to; with no cached user the label keeps
            // its layout text.
            mobile_number_id.setText("将向您绑定的手机号 " + phoneNum + " 发送验证码");
        }

    }

    /**
     * xUtils routes clicks on both buttons here, and the view id picks the branch.
     */
    @Event({R.id.send_check_code, R.id.send_btn})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.send_check_code:
                if (checkPhone()) {
                    RequestUtils.getCheckSMS(getPhone(), requestCallBack, GETCHECKCODE);
                }
                break;

            case R.id.send_btn:
                if (checkInput()) {
                    changePwd();
                }
                break;
            default:
                break;
        }
    }

    private void changePwd() {
        // Guards against the injected fields being absent before they are read in petToJson.
        if (codeEdt == null || newPwdEdt == null)
            return;
        // RequestUtils.changePwd takes a list; this request sends a single object of the shape
        // {"sms": {...}} built by petToJson.
        List<JSONObject> sms = new ArrayList<>();
        sms.add(petToJson());
        RequestUtils.changePwd(requestCallBack, sms, CHANGEPWDCODE);
    }

    private String getPhone() {
        return phoneNum;
    }


    private boolean checkPhone() {
        boolean flag = true;
        if (TextUtils.isEmpty(getPhone())) {
            KQToast.makeText(mContext, "请输入手机号码").show();
            flag = false;
        }
        return flag;
    }

    /**
     * Checks run in order: phone, new password, confirmation, equality of the two after trimming,
     * and finally the code. Only the first failure is toasted. For example, "abc " and "abc" are
     * equal here, since both trim to "abc".
     */
    private boolean checkInput() {
        boolean flag = false;
        if (checkPhone()) {
            if (TextUtils.isEmpty(newPwdEdt.getText().toString().trim())) {
                KQToast.makeText(mContext, mContext.getString(R.string.inputnewpwd_str)).show();
            } else if (TextUtils.isEmpty(newPwdId_agin.getText().toString().trim())) {
                KQToast.makeText(mContext, mContext.getString(R.string.inputpwd_agin_str)).show();
            } else if (!newPwdId_agin.getText().toString().trim().equals(newPwdEdt.getText().toString().trim())) {
                KQToast.makeText(mContext,mContext.getString(R.string.pwd_not_equals)).show();
            } else if (TextUtils.isEmpty(codeEdt.getText().toString().trim())) {
                KQToast.makeText(mContext, mContext.getString(R.string.getthecheckcode_str)).show();
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Builds {"sms":{"src":"and","phone":...,"sms_code":...,"password":...}} from the trimmed
     * fields, so the password sent is the same trimmed value that checkInput compared.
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

    /***
     * 获取验证码时间倒计时
     ***/
    int totalSecond = 60;
    /**
     * Created without a Looper argument, so it handles messages on the looper of the thread that
     * builds the fragment; the TimerTask runs on the Timer's own thread and reaches the views only
     * through this handler.
     */
    final Handler changeTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 123:
                    // Each tick shows the count and then lowers it. The first tick shows 60S, and
                    // the 61st shows 0S, cancels timer and task, enables the button again with its
                    // label and resets the count to 60 for the next request.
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

    /**
     * Ticks immediately, then every 1000 ms. Each call cancels the earlier timer first, so a second
     * reply before the countdown ends restarts it instead of running two.
     */
    private void readSeond() {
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
        // A new Timer is made each time because a cancelled java.util.Timer rejects any further
        // schedule call with IllegalStateException.
        timer = new Timer();
        timer.schedule(task, 0, 1000);
    }
}
