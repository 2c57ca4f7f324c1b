/*
 * Shows the teaching plans of one lesson in a WebView and lets the user switch between them. The
 * first time the view is made visible with a lesson, it loads the lesson and its saved plan choice
 * from the local database, shows any cached plans at once, and requests fresh ones. A successful
 * response replaces both the in-memory list and the database rows before redrawing. The selected
 * plan index lives in selecter and is saved as the lesson's teacherplan_id, so the choice comes
 * back next time.
 */
package brisaro.primary.school.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.LessonsBean;
import brisaro.primary.school.com.bean.TeacherPlanBean;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;
import brisaro.primary.school.com.linstener.ItemSelectorLinstener;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.util.DialogUtils;

/**
 * 微课页面的教学方案的菜单栏选项
 */

public class TeacherPlansView extends LinearLayout {
    private View no_connection_view;
    LessonsBean lessonsBean;
    Context mContext;

    public TeacherPlansView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    PlanWebview planWebview;

    private void initView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.teacher_plan_view, this);
        planWebview = (PlanWebview) findViewById(R.id.plan_detail);
        no_connection_view = findViewById(R.id.no_connection_view);
    }

    /**
     * Index into teacherPlanBeans of the plan on screen; showPlan treats -1 as 0.
     */
    int selecter = 0;

    /**
     * 动态切换方案
     */
    public void changePlan() {
        // Switching needs at least two plans; with one or none, a toast says there is nothing
        // more.
        if (teacherPlanBeans == null || teacherPlanBeans.size() <= 1) {
            KQToast.makeText(mContext, "没有更多内容啦").show();
            return;
        }
        DialogUtils.getInstance(mContext).changePlan(new ItemSelectorLinstener() {
            @Override
            public void selectCallBack(int selectIndex) {
                // Picking the plan already shown does nothing. Otherwise the index is saved in the
                // lesson bean and in the database before redrawing.
                if (selectIndex != selecter) {
                    selecter = selectIndex;
                    lessonsBean.setTeacherplan_id(selecter);
                    PolyvDownloadSQLiteHelper.getInstance(mContext).updatePlan(selecter, lessonsBean.getId());
                    showPlan();
                }
            }
        }, teacherPlanBeans, selecter);
    }

    RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void requestSuccess(int requestCode, Object obj) {
            switch (requestCode) {
                case TEACHERPLAN_CODE:
                    List<TeacherPlanBean> teacherPlanBeanList = (List<TeacherPlanBean>) obj;
                    if (teacherPlanBeanList != null) {
                        // The list is cleared and refilled in place, and the lesson's database
                        // plans are deleted and then re-inserted one by one, so the cache matches
                        // the latest response.
                        teacherPlanBeans.clear();
                        teacherPlanBeans.addAll(teacherPlanBeanList);
                        PolyvDownloadSQLiteHelper.getInstance(mContext).deletePlan(lessonsBean.getId());
                        for (TeacherPlanBean teacherPlanBean : teacherPlanBeans) {
                            PolyvDownloadSQLiteHelper.getInstance(mContext).insertTeachingPlans(teacherPlanBean, lessonsBean.getId());
                        }
                        // An empty response shows the no-connection view; showPlan then returns
                        // early because no index fits.
                        if (teacherPlanBeans == null || teacherPlanBeans.size() == 0) {
                            no_connection_view.setVisibility(VISIBLE);
                        }
                        showPlan();
                    }
                    break;
            }
        }

        @Override
        public void requestFiald(int requestCode, Object obj) {

        }
    };

    String TAG=TeacherPlansView.class.getName();
    /**
     * Request code passed to getTeacherPlans and matched in requestSuccess.
     */
    private final int TEACHERPLAN_CODE = 101;
    List<TeacherPlanBean> teacherPlanBeans;

    /**
     * The database read comes first so cached plans can show while the network request is running.
     * The callback later redraws with fresh data.
     */
    private void getPlan() {
        teacherPlanBeans = PolyvDownloadSQLiteHelper.getInstance(mContext).getTeacherPlansByLessionId(lessonsBean.getId());
        RequestUtils.getTeacherPlans(requestCallBack, TEACHERPLAN_CODE, lessonsBean.getId());
        if (teacherPlanBeans != null && teacherPlanBeans.size() != 0) {
            showPlan();
        }
    }
    TeacherPlanBean currentPlan;
    private void showPlan() {
        if (planWebview == null) {
            return;
        }
        selecter = selecter == -1 ? 0 : selecter;
        // An index past the end of the list, such as a saved choice after the plan list has
        // shrunk, leaves the WebView unchanged.
        if (teacherPlanBeans == null || teacherPlanBeans.size() <= selecter) {
            return;
        }
        currentPlan = teacherPlanBeans.get(selecter);
        // Links clicked inside a plan load in the same WebView instead of leaving it.
        planWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        planWebview.getSettings().setJavaScriptEnabled(true);
        load();
    }

    /**
     * Wraps the plan's HTML in a div with class ql-editor and links a stylesheet from the app's
     * assets, then loads the page as UTF-8 text/html.
     */
    private void load(){
        String content=currentPlan.getContent();
        content= "<div class=\"ql-editor\">"+content+"</div>";
        String cssNeed="<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/app.b38b30637f453bbb915a80283fc2456b.css\">";
        String resultText="<!DOCTYPE html><html><head>"+cssNeed+"<title></title></head><body>"+content+"</body></html>";
        planWebview.loadDataWithBaseURL("", resultText, "text/html", "utf-8", "");
    }

    /**
     * Loading happens only when the view becomes visible and no plans are loaded yet, so later
     * calls just change visibility. The lesson is read again from the database by id, and its
     * saved teacherplan_id becomes the starting index.
     */
    public void setVisibility(int visibility, LessonsBean lessonsBeans) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE&&teacherPlanBeans == null) {
            lessonsBean = PolyvDownloadSQLiteHelper.getInstance(mContext).getLessonsById(lessonsBeans.getId());
            selecter = lessonsBean.getTeacherplan_id();
            getPlan();
        }
    }

}
