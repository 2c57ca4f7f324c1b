/*
 * Shows the about page, filling the version label with the app's version code prefixed by "V".
 */
package brisaro.primary.school.com.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 关于我们：应用名称和版本
 */
@ContentView(R.layout.about_us_page)
public class AboutUsFragment extends BaseFragment {
    @ViewInject(R.id.app_version_txt)
    TextView app_version_txt;

    /**
     * The factory attaches an empty Bundle as the arguments, so the fragment receives no
     * parameters.
     */
    public static AboutUsFragment newInstance() {
        AboutUsFragment fragment = new AboutUsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the @ContentView layout and binds the @ViewInject fields here, so
        // app_version_txt is null before this call.
        View view = x.view().inject(this, inflater, container);
        // For example, a version code of 12 is shown as "V12".
        app_version_txt.setText("V" + KQApplication.getInstance().getAppVersionCode());
        return view;
    }
}
