/*
 * The home screen shows the chapters and lessons of the user's grade, read from the local download
 * database. It also starts DownloadService, asks the server about a newer app version, and opens
 * PerfectSchoolInfoPage when the name, school or province is empty. Grades are looked up by the
 * user's book id, and curretSelect is an index into gradesBeans that is saved as the last grade.
 * showData rebuilds dataList from the selected grade's chapters, gives each chapter its lessons
 * with download counts and resources, and passes the list to BooksView. On each resume, a stored
 * version code lower than the app's own clears the cache and forces a new login.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.ChaptersBean;
import brisaro.primary.school.com.bean.GradesBean;
import brisaro.primary.school.com.bean.LessonsBean;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.bean.VersionBean;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;
import brisaro.primary.school.com.linstener.CheckTokenCallBack;
import brisaro.primary.school.com.linstener.ItemSelectorLinstener;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.service.DownloadService;
import brisaro.primary.school.com.service.VersionCheckService;
import brisaro.primary.school.com.util.DialogUtils;
import brisaro.primary.school.com.view.KQToast;
import brisaro.primary.school.com.viewBean.BooksView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainPageView extends ParentsActivity {

	@ViewInject(R.id.book_view_id)
	private BooksView mBookView;

	@ViewInject(R.id.course_type_txt)
	private TextView course_type_txt;
	PolyvDownloadSQLiteHelper polyvDownloadHelper;
	PolyvDownloadSQLiteHelper sqLiteHelper;
	List<GradesBean> gradesBeans;

	private final int SYSBOOKDATA = 1;
	private final int GETRESOURSECODE = 2;
	int curretSelect = 0;

	List<ChaptersBean> dataList = new ArrayList<ChaptersBean>();

	public static Intent newInstance() {
		return new Intent(IntentURI.MAINPAGE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_page_view);
		x.view().inject(this);
		// This assignment must come before initData, because getBookData and the chapter and
		// lesson queries all go through polyvDownloadHelper.
		polyvDownloadHelper = PolyvDownloadSQLiteHelper.getInstance(mContext);
		startService();
		initData();
		checkVersion();
		checkUserInfo();
	}

	/**
	 * Example: stored version 3 and app version 4 clears the cache, saves 4 and calls loginAgin.
	 * Later resumes see 4 == 4 and do nothing, so the reset happens once per upgrade even though
	 * this runs on every onResume.
	 */
	private void checkLoginAgin() {
		int saveVersion = KQApplication.getInstance().getUsrCache().currentVersion();
		int currentVersion = KQApplication.getInstance().getAppVersionCode();
		if (saveVersion < currentVersion) {
			KQApplication.getInstance().getUsrCache().clearCache();
			KQApplication.getInstance().getUsrCache().saveCurrentVersion(currentVersion);
			KQApplication.getInstance().loginAgin();
		}
	}

	private void startService() {
		Intent service = new Intent(mContext, DownloadService.class);
		this.startService(service);
	}

	private void initData() {
		getUserInfo();
		if (userInfo == null) {
			KQToast.makeText(mContext, "获取用户信息失败，请重新登录!").show();
		} else {
			// The restored index is used directly in gradesBeans.get, so it has to be within the
			// size of the grade list loaded for this book.
			curretSelect = KQApplication.getInstance().getUsrCache().getLastGrade();
			getBookData();
		}
	}

	@Event({ R.id.donwload_btn, R.id.setting_btn, R.id.course_type_txt })
	private void click(View v) {
		switch (v.getId()) {
		case R.id.donwload_btn:
			// The helper for the download button is fetched lazily on the first click and reused
			// after that; the click empties the download list.
			if (sqLiteHelper == null) {
				sqLiteHelper = PolyvDownloadSQLiteHelper.getInstance(mContext);
			}
			sqLiteHelper.clearDownloadList();
			break;
		case R.id.setting_btn:
			this.startActivity(SettingMainPage.newInstance());
			break;
		case R.id.course_type_txt:
			choseType();
			break;

		}
	}

	private void choseType() {

		DialogUtils.getInstance(mContext).showChooseTypeDialog(gradesBeans, new ItemSelectorLinstener() {

			@Override
			public void selectCallBack(int index) {
				// Picking the grade that is already selected does nothing. Any other pick is saved
				// to the cache first, then the screen is rebuilt for the new index.
				if (index != curretSelect) {
					curretSelect = index;
					KQApplication.getInstance().getUsrCache().setLastGrade(curretSelect);
					showData();
				}
			}
		}, curretSelect);
	}

	private void showData() {
		String name = gradesBeans.get(curretSelect).getName();
		course_type_txt.setText(name);
		// getChpaterByGradeid appends with addAll. Without this clear, chapters from the previous
		// grade would stay in the list handed to BooksView.
		dataList.clear();
		GradesBean gradesBean = gradesBeans.get(curretSelect);
		getChpaterByGradeid(gradesBean.getId());
		mBookView.reloadData(dataList);
	}

	private void getBookData() {
		gradesBeans = polyvDownloadHelper.getGradesByBookId(userInfo.getBook_id());
		showData();
	}

	private void getChpaterByGradeid(int gradeId) {
		dataList.addAll(polyvDownloadHelper.getChapterByGradeId(gradeId));
		// Because the list was just cleared, this loop fills lessons only for the chapters of the
		// newly selected grade.
		for (ChaptersBean bean : dataList) {
			bean.setPublic_lessons(getLessonsByChpaterId(bean.getId()));
		}

	}

	private List<LessonsBean> getLessonsByChpaterId(int chapterId) {
		List<LessonsBean> lessonsBeans = polyvDownloadHelper.getLessonsByChpaterId(chapterId);
		for (LessonsBean lessonsBean : lessonsBeans) {
			// Each lesson gets its downloaded count and its resources from the database, so the
			// book view can show download progress without further queries.
			int downloadSuccess = polyvDownloadHelper.checkDownloadProgessByLessionId(lessonsBean.getId());
			lessonsBean.setDownloadedCount(downloadSuccess);
			List<ResourseBean> resourseBeans = polyvDownloadHelper.getResourseByLessionId(lessonsBean.getId());
			for (ResourseBean resourseBean : resourseBeans) {
				lessonsBean.addResourseBean(resourseBean);
			}
		}

		return lessonsBeans;
	}

	private void checkVersion() {
		RequestUtils.checkVersion(new RequestCallBack() {

			@Override
			public void requestSuccess(final int requestCode, final Object result) {
				// Every success callback shows the confirm dialog. The result is cast to
				// VersionBean only when the user confirms, and a null bean or an empty URL returns
				// without starting the update service.
				DialogUtils.getInstance(mContext).showShureAction("检测到有新版本，确定要升级吗？", new CheckTokenCallBack() {

					@Override
					public void success() {
						VersionBean versionBean = (VersionBean) result;
						if (versionBean == null || TextUtils.isEmpty(versionBean.getUrl())) {
							return;
						}
						String url = versionBean.getUrl();
						Log.e(TAG, "需要升级" + url);
						startService(url);
					}

					@Override
					public void fiald() {

					}
				});
			}

			@Override
			public void requestFiald(int requestCode, Object result) {

			}
		}, 0);
	}

	private void startService(String url) {
		Bundle bundle = new Bundle();
		// The download URL reaches VersionCheckService in the intent extras under the key
		// "signatureurl".
		bundle.putString("signatureurl", url);
		Intent service = new Intent().setClass(mContext, VersionCheckService.class).putExtras(bundle);
		this.startService(service);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkLoginAgin();
	}

	private void checkUserInfo() {
		getUserInfo();
		// The catch swallows any exception, including the one thrown when userInfo is null, so in
		// that case no redirect happens.
		try {
			if (TextUtils.isEmpty(userInfo.getFull_name()) || TextUtils.isEmpty(userInfo.getSchool_name())
					|| TextUtils.isEmpty(userInfo.getSchool_province())) {
				this.startActivity(PerfectSchoolInfoPage.newInstance());
			}
		} catch (Exception e) {

		}

	}
}
