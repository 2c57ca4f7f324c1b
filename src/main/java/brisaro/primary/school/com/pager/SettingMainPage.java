/*
 * Hosts the settings screen: a title bar and a content area that shows one of four fragments (user
 * centre, change password, help, about), switched by the side buttons. The user centre is added at
 * start. Each of the others is added the first time it is selected and after that only hidden and
 * shown, with mIndex tracking the visible one. Avatar changes come back through onActivityResult
 * and go to RequestUtils.requestUploadAvatar. On success, the returned Intent goes to doPhoto,
 * which uploads the image file and then asks the server for fresh user data, broadcast through the
 * event bus.
 */
package brisaro.primary.school.com.pager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.EventMessage;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.constant.Consts;
import brisaro.primary.school.com.constant.Consts.RequestHttPCode;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.fragment.AboutUsFragment;
import brisaro.primary.school.com.fragment.BaseFragment;
import brisaro.primary.school.com.fragment.ChangePwdFragment;
import brisaro.primary.school.com.fragment.HelpReFragment;
import brisaro.primary.school.com.fragment.UserCenterFragment;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.util.EventBusUtils;
import brisaro.primary.school.com.util.KQUtils;
import brisaro.primary.school.com.util.QINiuUploadManager;
import brisaro.primary.school.com.view.KQToast;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettingMainPage extends FragmentActivity{
    /**
     * Index into mFragments of the fragment now showing. It starts at 0 because initFragment adds
     * the user centre first.
     */
    private int mIndex = 0;
    /**
     * Order matters: positions 0 to 3 are the indexes used by clickBtn, and setIndexSelected casts
     * every element to BaseFragment.
     */
    private Fragment[] mFragments;
    UserCenterFragment userCenterFragment;
    ChangePwdFragment changePwdFragment;
    HelpReFragment helpReFragment;
    AboutUsFragment aboutUsFragment;
    public static Intent newInstance() {
        return new Intent(IntentURI.SETTINGMAINPAGE);
    }
    @ViewInject(R.id.title_id)
    TextView title_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are made afresh below, so none is restored over them (e.g. after a rotation).
        super.onCreate(null);
        setContentView(R.layout.setting_main_page);
        x.view().inject(this);
        title_id.setText("设置");
        // Set before initFragment. The toasts and the upload dialog use this field.
        mContext = this;
        initFragment();
        addActivityList();
    }

    private void addActivityList(){
        // Registers this activity with the application's activity list.
        KQApplication.getInstance().addActivity(this);
    }

    Context mContext;
    private void initFragment(){
        userCenterFragment = UserCenterFragment.newInstance();
        changePwdFragment = ChangePwdFragment.newInstance();
        helpReFragment = HelpReFragment.newInstance();
        aboutUsFragment = AboutUsFragment.newInstance();
        mFragments = new Fragment[] { userCenterFragment, changePwdFragment, helpReFragment, aboutUsFragment };
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only the first fragment is added now; setIndexSelected adds the rest when they are first
        // chosen.
        ft.add(R.id.fl_main_content, userCenterFragment).commit();
    }

    @Event({R.id.close_btn, R.id.change_pwd_id, R.id.detail_info_id,R.id.help_re_id,R.id.about_us_id})
    private void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                // Clears the field references before finishing; mFragments still holds the same
                // four objects.
                userCenterFragment =  null;
                changePwdFragment = null;
                helpReFragment = null;
                aboutUsFragment = null;
                finish();
                break;
            case R.id.change_pwd_id:
                setIndexSelected(1);
                break;
            case R.id.detail_info_id:
                setIndexSelected(0);
                break;
            case R.id.help_re_id:
                setIndexSelected(2);
                break;
            case R.id.about_us_id:
                setIndexSelected(3);
                break;
        }
    }

    /**
     * 切换主页面
     * 
     * @param index
     */
    private void setIndexSelected(int index) {
        // Selecting the visible page again does nothing, so its video is neither removed nor
        // restarted.
        if (mIndex == index) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // if the target fragment is not added, then add it
        ft.hide(mFragments[mIndex]);
        // onPause is called directly because hiding a fragment does not move it through its
        // lifecycle.
        mFragments[mIndex].onPause();
        // The first visit adds the fragment; later visits only show it. commitAllowingStateLoss
        // lets the switch go through even after state has been saved. Example: going from 0 to 1
        // the first time hides the user centre and adds ChangePwdFragment; going from 1 back to 0
        // just shows the user centre again.
        if (!mFragments[index].isAdded()) {
            ft.add(R.id.fl_main_content, mFragments[index]).show(mFragments[index]).commitAllowingStateLoss();
        } else {
            ft.show(mFragments[index]).commitAllowingStateLoss();
        }

        // Video is removed from every page, the new one included, before playVideo starts it on
        // the selected page alone.
        for (int i = 0; i < mFragments.length; i++) {
            ((BaseFragment) mFragments[i]).removeVideo();
        }

        ((BaseFragment) mFragments[index]).playVideo();

        mIndex = index;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Gallery and camera results both go to requestUploadAvatar with their request code, which
        // later picks the branch in requestCallBack and in doPhoto.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Consts.SELECT_PIC_BY_PICK_PHOTO: // 在相册中获取
                    requestUploadAvatar(requestCode, data);
                    Log.e("TAG", "相册来了。。。。。。。。。");
                    break;
                case Consts.SELECT_PIC_BY_CREAMRE_PHOTO: // 拍照获取
                    requestUploadAvatar(requestCode, data);
                    Log.e("TAG", "相机来了。。。。。。。。。");
                    break;
            }
        }else if(resultCode == RequestHttPCode.BINGPHONE){
            try{
                Bundle b = data.getExtras();
                if(null != b){
                    String phone = b.getString("bindPhone");
                    if(!TextUtils.isEmpty(phone));;
                }
            }catch(Exception e){}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestUploadAvatar(int requestCode, Intent data) {
        // RequestUtils reports back through requestCallBack with the same requestCode, carrying an
        // Intent as the result.
        RequestUtils.requestUploadAvatar(requestCallBack, requestCode, data);
    }

    /***
     * 上传头像处理
     * 
     * @param requestCode
     * @param data
     */
    private void doPhoto(int requestCode, Intent data) {
        // Resolves the picture path from the picked URI for the gallery, or from
        // KQApplication.arvtrPath for the camera. Any other requestCode leaves it null, and the
        // upload then stops at the type check.
        String picPath = null;
        if (requestCode == Consts.SELECT_PIC_BY_PICK_PHOTO) {
            if (data == null) {
                Toast.makeText(mContext, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            Uri photoUri = data.getData();
            if (photoUri == null) {
                Toast.makeText(mContext, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            picPath = KQUtils.getImageAbsolutePath(this, photoUri);
        } else if (requestCode == Consts.SELECT_PIC_BY_CREAMRE_PHOTO) {
            picPath = KQApplication.arvtrPath;
        }
        // Only these four exact endings pass; for example "a.jpeg" or "a.Png" is rejected.
        if (picPath == null || !(picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
            Toast.makeText(mContext, "选择图片文件不正确", Toast.LENGTH_LONG).show();
            return;
        }

        // Tapping outside the dialog dismisses it; the completion handler dismisses it when the
        // status equals RequestHttPCode.HTTPOK.
        final ProgressDialog pd = ProgressDialog.show(mContext, null, "正在上传图片，请稍候...");
        pd.setCanceledOnTouchOutside(true);
        // The only option set is a progress handler, and it ignores the reported percentage.
        UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
            public void progress(String key, double percent) {
                // 上传进度
            }
        }, null);
        // Uploads the file under the key KQApplication.res_name with the token
        // KQApplication.uptoken, both read at call time. The completion handler refreshes the user
        // data on success.
        QINiuUploadManager.newInstance().put(picPath, KQApplication.res_name, KQApplication.uptoken, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (RequestHttPCode.HTTPOK == info.statusCode) {
                    if (pd != null)
                        pd.dismiss();

                    KQToast.makeText(mContext, "上传头像成功！").show();
                    // 刷新用户信息
                    refershUserData();
                } else {
                    KQToast.makeText(mContext, "上传头像失败！").show();
                }

            }
        }, uploadOptions);

    }

    /**
     * Must differ from both Consts picture codes, because all three are case labels in the same
     * switch statements and Java rejects duplicate labels.
     */
    private final int REFRESHUSERINFO = 0;
    RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void requestSuccess(int requestCode, Object result) {
            switch (requestCode) {
                case REFRESHUSERINFO:
                    // Tag 19 is both set on the message and passed to refreshUserInfo.
                    EventMessage e = new EventMessage();
                    e.setTag(19);
                    EventBusUtils.newInstance().refreshUserInfo(e,19);
                    break;
                case Consts.SELECT_PIC_BY_PICK_PHOTO:
                    // The result of an avatar request is the Intent from onActivityResult, which
                    // is handed on to doPhoto.
                    Intent data = (Intent) result;
                    doPhoto(requestCode, data);
                break;
                case Consts.SELECT_PIC_BY_CREAMRE_PHOTO:
                    Intent dataCremre = (Intent) result;
                    doPhoto(requestCode, dataCremre);
                    break;
            }
        }

        @Override
        public void requestFiald(int requestCode, Object result) {
            // A failed camera request matches no case, so it shows no toast.
            switch (requestCode) {
                case REFRESHUSERINFO:
                    KQToast.makeText(mContext, getString(R.string.actionfiald_str)).show();
                    break;
                case Consts.SELECT_PIC_BY_PICK_PHOTO:
                    KQToast.makeText(mContext, getString(R.string.actionfiald_str)).show();
                    break;
            }
        }
    };

    private void refershUserData() {
        RequestUtils.refershUserData(requestCallBack, REFRESHUSERINFO);
    }
}
