/*
 * A LinearLayout feedback form with message, phone and email fields and a send button. Send
 * validates the input into fields, builds a one-element JSON list and passes it to
 * RequestUtils.sendFeedBack under CREATEFEEDBACK. The reply shows a toast and, on success for that
 * code, asks the owner to dismiss the form. The phone field is prefilled from the cached user info
 * when a user cache exists.
 */
package brisaro.primary.school.com.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sskz.library.utils.PhoneUitl;

import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.linstener.GoBackIinstener;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.util.UserCache;

import org.json.JSONObject;

public class FeedBackActionView extends LinearLayout {

    Context mContext;

    GoBackIinstener dismisCallback;
    private EditText email_id, sendmesssage_edt, phone_num_id;
    /**
     * Tags the request so that requestSuccess can recognise its own reply.
     */
    private final int CREATEFEEDBACK = 1; //发送意见
    private String phoneNum = "";

    public FeedBackActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    private void initView(Context mContext) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.send_message_view, this);
        sendmesssage_edt = (EditText) findViewById(R.id.sendmesssage_edt);
        phone_num_id = (EditText) findViewById(R.id.phone_num_id);
        email_id = (EditText) findViewById(R.id.email_id);
        findViewById(R.id.send_btn).setOnClickListener(click);
        UserCache userCache = KQApplication.getInstance().getUsrCache();
        if (userCache != null) {
            phone_num_id.setText(userCache.getUserInfo().getPhone());
        }
    }

    View.OnClickListener click = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send_btn:
                    // Nothing is sent when checkInput fails; it has already shown the reason as a
                    // toast.
                    if (checkInput()) {
                        RequestUtils.sendFeedBack(requestCallBack, CREATEFEEDBACK, petJSON());
                    }
                    break;
            }

        }


    };

    /**
     * These are filled by checkInput and read by petJSON, so checkInput must run first on each
     * send.
     */
    String feedBack = "", mobile = "", email = "";

    /**
     * The feedback text must be non-empty and is not trimmed. The phone is optional but, when
     * given, must pass PhoneUitl.isPhone. The email is only trimmed. Only the first failing rule
     * is shown.
     */
    private boolean checkInput() {
        boolean result = false;
        feedBack = sendmesssage_edt.getText().toString();
        mobile = phone_num_id.getText().toString().trim();
        email = email_id.getText().toString().trim();
        if (TextUtils.isEmpty(feedBack)) {
            KQToast.makeText(mContext, mContext.getResources().getString(R.string.pleaseinput_feedback_alt)).show();
        } else if (!TextUtils.isEmpty(mobile) && !PhoneUitl.isPhone(mobile)) {
            KQToast.makeText(mContext, mContext.getResources().getString(R.string.sms_phone_invalid_str)).show();
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Builds a list holding one object whose "feedback" key maps to text plus phone and email,
     * leaving out whichever of those two is empty. If a put throws, the list comes back empty.
     */
    private List<JSONObject> petJSON() {
        List<JSONObject> json = new ArrayList<JSONObject>();
        JSONObject object = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("text", feedBack);
            if (!TextUtils.isEmpty(mobile))
                jsonObj.put("phone", mobile);
            if (!TextUtils.isEmpty(email))
                jsonObj.put("email", email);
            object.put("feedback", jsonObj);
            json.add(object);
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Success with any other code is ignored. Every failure shows the same toast and leaves the
     * form open, so the user can send again.
     */
    RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void requestSuccess(int retCode, Object message) {
            switch (retCode) {
                case CREATEFEEDBACK:
                    KQToast.makeText(mContext, mContext.getResources().getString(R.string.send_success)).show();
                    dismis();
                    break;
            }

        }

        @Override
        public void requestFiald(int retCode, Object message) {
            KQToast.makeText(mContext, mContext.getResources().getString(R.string.send_fiald)).show();
        }
    };

    /**
     * Without a callback the form stays visible after a successful send.
     */
    private void dismis() {
        if (dismisCallback != null) {
            dismisCallback.goBack();
        }
    }

    public void setDismisCallback(GoBackIinstener dismisCallback) {
        this.dismisCallback = dismisCallback;
    }
}
