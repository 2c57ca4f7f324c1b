/*
 * A base class for the settings-page fragments that keeps the host Activity as mContext and
 * provides empty video hooks for subclasses to override.
 */
package brisaro.primary.school.com.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 设置页各Fragment的基类；support-v4 r7没有getContext()，上下文取自所在的Activity
 */
public class BaseFragment extends Fragment {
    /**
     * This is null until onAttach runs.
     */
    protected Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * 切换页面时停止本页的视频，没有视频的页面无需处理
     */
    public void removeVideo() {
    }

    /**
     * 切换到本页时播放视频，没有视频的页面无需处理
     */
    public void playVideo() {
    }
}
