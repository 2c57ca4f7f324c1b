/*
 * Base activity for the pages: onCreate records the class name as TAG, keeps the activity as
 * mContext, registers it with KQApplication and reads the display size, and onDestroy unregisters
 * it. onResume gives any view with id back_btn a listener that finishes the activity, and
 * getUserInfo loads the user from the application's cache when first needed.
 */
package brisaro.primary.school.com.pager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.User;
import brisaro.primary.school.com.util.KQUtils;
import brisaro.primary.school.com.viewBean.RemarkNavBarView;

public class ParentsActivity extends Activity {
    protected int screenWidth,screenHeight;
    protected View mBack;
    protected String TAG;
    protected User userInfo;
    protected RemarkNavBarView mRemarkNavBarView;
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getName();
        mContext = this;
        addActivityList();
        screenWidth = KQUtils.getDisplayWidth(mContext);
        screenHeight = KQUtils.getDisplayHeight(mContext);
    }

    /**
     * Empty hook for subclasses; the pages call it themselves from onCreate after their views are
     * injected.
     */
    protected void initView(){

    }
    protected void getUserInfo(){
        // Does nothing once userInfo is set or while the application has no user cache.
        if(userInfo==null&&KQApplication.getInstance().getUsrCache() != null)
            userInfo = KQApplication.getInstance().getUsrCache().getUserInfo();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mBack = findViewById(R.id.back_btn);
        if(mBack!=null) mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();  //返回按钮作为基类的属性时，在最顶层的返回权限为设置为finish(),子类可覆写，按钮事件
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivityFromList();
    }

    private void addActivityList() {
        KQApplication.getInstance().addActivity(this);
    }

    private void removeActivityFromList(){
        KQApplication.getInstance().removeActivity(this);
    }
}
