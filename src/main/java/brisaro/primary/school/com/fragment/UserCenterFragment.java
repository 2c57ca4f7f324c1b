/*
 * Shows the cached user's profile (full name, name, phone, school and avatar) and routes taps to
 * editing dialogs, the school info page or logout. The fields are filled in onActivityCreated.
 * They are filled again whenever an EventBus message with tag 19 and a non-null bundle arrives
 * between register in onCreate and unregister in onDestroy. Logout clears the user cache, stores
 * the app version code and calls loginAgin.
 */
package brisaro.primary.school.com.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.EventMessage;
import brisaro.primary.school.com.bean.User;
import brisaro.primary.school.com.connection.Xutils;
import brisaro.primary.school.com.pager.ShowSchoolInfoPage;
import brisaro.primary.school.com.util.DialogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.user_center_page)
public class UserCenterFragment extends BaseFragment {
    private static String ARG_PARAM1 = "ARG_PARAM1";
    private static String ARG_PARAM2 = "ARG_PARAM2";
    /**
     * The last user that refreshUserInfo read from the cache; it is null before the first read or
     * when no user is cached.
     */
    User userinfo = null;

    @ViewInject(R.id.name_id)
    private TextView name_id;
    @ViewInject(R.id.user_name_id)
    private TextView user_name_id;
    @ViewInject(R.id.phone_num_id)
    private TextView phone_num_id;
    @ViewInject(R.id.school_id)
    private TextView school_id;
    @ViewInject(R.id.head_img_id)
    ImageView head_img_id;

    public static UserCenterFragment newInstance() {
        UserCenterFragment fragment = new UserCenterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
        }
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; doMessage receives events only between these
        // two calls.
        EventBus.getDefault().register(this);
    }

    /**
     * All seven ids share this handler. school_layout_id and school_id open the same page, while
     * change_name_btn and user_name_view pass different arguments to changeName.
     */
    @Event({R.id.arvtar_view_id, R.id.user_phone_id, R.id.change_name_btn, R.id.school_layout_id, R.id.school_id, R.id.logout_btn, R.id.user_name_view})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.arvtar_view_id:
                DialogUtils.getInstance(mContext).changeAvatar(getActivity());
                break;
            case R.id.change_name_btn:
                DialogUtils.getInstance(mContext).changeName(0);
                break;
            case R.id.user_name_view:
                DialogUtils.getInstance(mContext).changeName(1);
                break;
            case R.id.user_phone_id:
                DialogUtils.getInstance(mContext).changePhone();
                break;
            case R.id.school_layout_id:
                startActivity(ShowSchoolInfoPage.newInstance());
                break;
            case R.id.school_id:
                startActivity(ShowSchoolInfoPage.newInstance());
                break;
            case R.id.logout_btn:
                // The version code is saved after the cache is cleared, so this clear cannot
                // remove it. A failure while saving is ignored, and logout still goes on to
                // loginAgin.
                KQApplication.getInstance().getUsrCache().clearCache();
                try {
                    KQApplication.getInstance().getUsrCache().saveCurrentVersion(KQApplication.getInstance().getAppVersionCode());
                } catch (Exception e) {
                }
                KQApplication.getInstance().loginAgin();
                break;
            default:
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the views can be updated. Null
     * messages, messages with no bundle and tags other than 19 are ignored, and the bundle's
     * contents are never read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doMessage(EventMessage eventMessage) {
        if (eventMessage == null)
            return;
        int tag = eventMessage.getTag();
        Bundle b = eventMessage.getBundle();
        if (b == null)
            return;
        switch (tag) {
            case 19:
                //更新UI
                refreshUserInfo();
                break;
            default:
                break;
        }
    }

    /***
     * 更新UI
     */
    private void refreshUserInfo() {
        // Reads the cache rather than the event, so the screen shows whatever the cache holds now.
        // When no user is cached, the earlier text stays.
        userinfo = KQApplication.getInstance().getUsrCache().getUserInfo();
        if (userinfo != null) {
            name_id.setText(userinfo.getFull_name());
            user_name_id.setText(userinfo.getName());
            phone_num_id.setText(userinfo.getPhone());
            school_id.setText(userinfo.getSchool_name());
            // Loads the avatar as a circular image, with information_head_pic passed for both of
            // the fallback images.
            Xutils.getInstance().bindCircularImage(head_img_id, userinfo.getAvatar_url(), true, 20, R.mipmap.information_head_pic, R.mipmap.information_head_pic);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are injected by this point, so the first fill happens here instead of in
        // onCreate.
        refreshUserInfo();
    }
}
