/*
 * Shows one image of a resource with tappable point markers over it. The resource's JSON is parsed
 * into PartialBean, and the image at filePath plus image name is decoded and handed to
 * ImageLayout. On resume, initView turns each touch point's x and y percentages into scale
 * fractions and installs the markers and their listener. Tapping a marker of type 0 opens a zoomed
 * image and type 1 plays a video, both from filePath plus the point's file name.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.sskz.library.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.PartialBean;
import brisaro.primary.school.com.bean.PartialBean.TouchPointsBean;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.util.DialogUtils;
import brisaro.primary.school.com.view.KQToast;
import brisaro.primary.school.com.viewBean.ImageLayout;
import brisaro.primary.school.com.viewBean.ImageLayout.PointSimple;
import brisaro.primary.school.com.viewBean.ImageLayout.TagClickListener;
import brisaro.primary.school.com.viewBean.RemarkNavBarView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 多视图，多点位切换展示
 * 
 * 
 */
public class MorePointTagPage extends ParentsActivity {

	private static final String ARGPARM1 = "ARGPARM1";
	String chapterVRPath;
	List<TouchPointsBean> mPointTagBeans;
	Bitmap image = null;
	PartialBean partialBean;
	@ViewInject(R.id.image_view)
	ImageLayout layoutContent;
	private ResourseBean resourseBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more_point_page);
		x.view().inject(this);
		resourseBean = (ResourseBean) this.getIntent().getExtras().getSerializable(ARGPARM1);
		String vrJSON = ResourceDetailDataBase.getInstance().selecter(resourseBean);
		if (TextUtils.isEmpty(vrJSON)) {
			finish();
		} else {
			partialBean = new Gson().fromJson(vrJSON, PartialBean.class);
			// The path is built by plain concatenation, so filePath must supply any separator that
			// is needed.
			chapterVRPath = partialBean.getFilePath() + partialBean.getImage();
			image = ImageUtils.getBitmapByPath(chapterVRPath, new BitmapFactory.Options());
			// When decoding fails, a toast says the resource could not be recognized and the page
			// stays open with no image set.
			if (null == image) {
				KQToast.makeText(mContext, "未能识别到当前资源，请重试！").show();
			} else {
				layoutContent.setImge(image, image.getWidth(), image.getHeight());
			}
		}
	}

	private TagClickListener tagClickListener = new TagClickListener() {

		@Override
		public void tagSelect(int index) {
			// Taps that arrive before any points are loaded, or with an index past the end of the
			// list, return without doing anything.
			if (null == mPointTagBeans || mPointTagBeans.size() == 0 || index >= mPointTagBeans.size()) {
				return;
			}
			TouchPointsBean tag = mPointTagBeans.get(index);
			// Point types other than 0 and 1 are ignored.
			if (tag.getType() == 0) {
				DialogUtils.getInstance(mContext).showZoomImg(partialBean.getFilePath() + tag.getFile_name());
			} else if (tag.getType() == 1) {
				DialogUtils.getInstance(mContext).playVideo(partialBean.getFilePath() + tag.getFile_name());
			}
		}
	};

	@Override
	protected void initView() {
		super.initView();
		mRemarkNavBarView = (RemarkNavBarView) findViewById(R.id.remak_navbar);
		mRemarkNavBarView.setData(resourseBean.getIntro(), resourseBean.getName());
		// mPointTagBeans is assigned here on each resume, and tagSelect reads it, so the markers
		// and the list always come from the same PartialBean.
		mPointTagBeans = partialBean.getTouch_points();
		if (null != mPointTagBeans && mPointTagBeans.size() != 0) {
			ArrayList<PointSimple> pointSimples = new ArrayList<PointSimple>();
			for (TouchPointsBean tag : mPointTagBeans) {
				PointSimple pointSimple = new PointSimple();
				// The x and y strings are percentages; for example "25" becomes 0.25.
				// Double.parseDouble throws NumberFormatException on text that is not a number.
				pointSimple.width_scale = Double.parseDouble(tag.getX()) / 100;
				pointSimple.height_scale = Double.parseDouble(tag.getY()) / 100;
				// The point's type goes into isPic, so ImageLayout can tell picture markers from
				// video markers.
				pointSimple.isPic = tag.getType();
				pointSimples.add(pointSimple);
			}
			layoutContent.setPoints(pointSimples);
			layoutContent.setTagClickListener(tagClickListener);
			layoutContent.showTag();
		}
	}

	@Event({ R.id.top_menu_right_btn_bg, R.id.return_view_bg })
	private void click(View v) {
		// Both the return branch and the default branch only break, so these clicks cause no
		// action in this method.
		switch (v.getId()) {
		case R.id.return_view_bg:
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}

	/**
	 * The resource is placed under ARGPARM1, which is the key onCreate uses to read it back; a
	 * missing extra would fail there.
	 */
	public static Intent newInstance(ResourseBean resourseBean) {
		Intent intent = new Intent(IntentURI.MOREPOINGPAGE);
		Bundle b = new Bundle();
		b.putSerializable(ARGPARM1, resourseBean);
		intent.putExtras(b);
		return intent;
	}

}
