/*
 * A navigation bar that inflates remark_nav_bar_view into itself. It shows a name on the back
 * button and uses a toggle button to show or hide a remark panel. setData stores the remark text,
 * and the click listener reads it, so the toggle does nothing until a non-empty remark has been
 * set. The button's selected state records whether the panel is open and picks its icon.
 */
package brisaro.primary.school.com.viewBean;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.ResourseBean;

public class RemarkNavBarView extends FrameLayout {
    private View rootView;
    //介绍按钮
    private ImageView show_remark_btn;
    private View remark_view;
    //返回按钮;
    private TextView back_btn;
    private TextView remark_id;
    String mRemarkStr;

    public RemarkNavBarView(@NonNull Context context) {
        super(context);
        // With a non-null root the inflated layout is attached to this view, and the view itself
        // is returned, so rootView is this FrameLayout.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.remark_nav_bar_view, this);
        initView();
    }

    public RemarkNavBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.remark_nav_bar_view, this);
        initView();
    }

    public RemarkNavBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.remark_nav_bar_view, this);
        initView();
    }

    private void initView() {
        show_remark_btn = (ImageView) rootView.findViewById(R.id.show_remark_btn);
        remark_view = rootView.findViewById(R.id.remark_id);
        back_btn=(TextView)rootView.findViewById(R.id.back_btn);
        remark_id = (TextView) rootView.findViewById(R.id.remark_txt_id);

        show_remark_btn.setOnClickListener(click);
        // Not selected means the panel is closed, which is the starting state.
        show_remark_btn.setSelected(false);
    }

    /**
     * Shared by the button set up in initView. The same listener handles every click.
     */
    View.OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a null or empty remark a click changes nothing, so the panel can never be
            // opened without text.
            if(!TextUtils.isEmpty(mRemarkStr)){
                if (remark_id != null)
                    remark_view.setVisibility(show_remark_btn.isSelected() ? View.GONE : View.VISIBLE);
                show_remark_btn.setSelected(!show_remark_btn.isSelected());
                show_remark_btn.setBackgroundResource(show_remark_btn.isSelected() ? R.mipmap.introduce_back_icon : R.mipmap.introduce_icon);
            }
        }
    };

    /**
     * 设置数据
     * @param remarkStr
     * @param nameStr
     */
    public void setData(String remarkStr,String nameStr) {
        // As in the bean overload, an empty remark hides the button.
        mRemarkStr=remarkStr;
        if (TextUtils.isEmpty(remarkStr)) {
            show_remark_btn.setVisibility(View.GONE);
        } else {
            remark_id.setText(remarkStr);
        }
        if (back_btn != null)
            back_btn.setText(nameStr);
    }

    /**
     * A null bean leaves the current text, visibility and stored remark unchanged.
     */
    public void setData(ResourseBean bean) {
        if(bean==null){
            return;
        }
        // As in the string overload, an empty intro hides the button and a null name is still
        // passed to back_btn.
        mRemarkStr=bean.getIntro();
        if (TextUtils.isEmpty(mRemarkStr)) {
            show_remark_btn.setVisibility(View.GONE);
        } else {
            remark_id.setText(mRemarkStr);
        }
        if (back_btn != null)
            back_btn.setText(bean.getName());
    }


}
