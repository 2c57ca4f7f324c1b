/*
 * Collects feedback text and an optional phone number, then submits them with
 * RequestUtils.sendFeedBack. After the views are injected, initView prefills the phone field from
 * the cached user. A tap on btnSubmit runs checkInput, which also copies both fields into feedBack
 * and mobile. petJSON then reads those fields, so it depends on checkInput having run first.
 * requestCallBack clears the text on success and shows a toast for either outcome.
 */
package brisaro.primary.school.com.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sskz.library.utils.PhoneUitl;

import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.util.UserCache;
import brisaro.primary.school.com.view.KQToast;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.help_re_page)
public class HelpReFragment extends BaseFragment {
    private static String ARG_PARAM1 = "ARG_PARAM1";
    private static String ARG_PARAM2 = "ARG_PARAM2";
    @ViewInject(R.id.sendmesssage_edt)
    EditText sendmesssage_edt;
    @ViewInject(R.id.phone_num_id)
    EditText phone_num_id;
    /**
     * Request code passed to sendFeedBack and matched in requestCallBack.
     */
    private final int CREATEFEEDBACK = 1; //创建反馈
    /**
     * Written by checkInput and read by petJSON; they keep the last submitted values between taps.
     */
    String feedBack = "";
    String mobile = "";

    public HelpReFragment() {
        // Required empty public constructor
    }

    public static HelpReFragment newInstance() {
        HelpReFragment fragment = new HelpReFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
        }
        super.onCreate(savedInstanceState);
    }


    private void initView() {
        UserCache userCache = KQApplication.getInstance().getUsrCache();
        // Prefills only when both the cache and its user exist; otherwise the field keeps its
        // layout text.
        if (userCache != null && userCache.getUserInfo() != null)
            phone_num_id.setText(userCache.getUserInfo().getPhone());
    }

    @Event(R.id.btnSubmit)
    private void click(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                if (this.checkInput()) {
                    RequestUtils.sendFeedBack(requestCallBack, CREATEFEEDBACK, petJSON());
                }
                break;
            default:
                break;
        }
    }

    private boolean checkInput() {
        boolean flag = true;
        // The feedback text is not trimmed, so text made only of spaces passes the empty check;
        // the phone is trimmed.
        feedBack = sendmesssage_edt.getText().toString();
        mobile = phone_num_id.getText().toString().trim();
        if (TextUtils.isEmpty(feedBack)) {
            KQToast.makeText(mContext, mContext.getResources().getString(R.string.pleaseinput_feedback_alt)).show();
            flag = false;
        } else if (!TextUtils.isEmpty(mobile) && !PhoneUitl.isPhone(mobile)) {
            KQToast.makeText(mContext, mContext.getResources().getString(R.string.sms_phone_invalid_str)).show();
            flag = false;
        }
        return flag;
    }

    /**
     * Returns a one-element list holding {"feedback":{"text":...,"phone":...}}, leaving phone out
     * when it is empty. If a put throws before json.add, the list comes back empty.
     */
    private List<JSONObject> petJSON() {
        List<JSONObject> json = new ArrayList<JSONObject>();
        JSONObject object = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("text", feedBack);
            if (!TextUtils.isEmpty(mobile))
                jsonObj.put("phone", mobile);
            object.put("feedback", jsonObj);
            json.add(object);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return json;
    }

    RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void requestSuccess(int requestCode, Object result) {
            switch (requestCode) {
                case CREATEFEEDBACK:
                    // Only the message is cleared; the phone stays filled for another message.
                    sendmesssage_edt.setText("");
                    KQToast.makeText(mContext, mContext.getResources().getString(R.string.send_success)).show();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void requestFiald(int requestCode, Object result) {
            // Every failure shows the same toast, whatever the request code or result.
            KQToast.makeText(mContext, mContext.getResources().getString(R.string.send_fiald)).show();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields, which initView
        // needs later.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }
}
