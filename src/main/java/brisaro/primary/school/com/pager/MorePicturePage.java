/*
 * Shows the pictures of one resource one at a time, with a seek bar to choose which one. The
 * ResourseBean comes in the intent under ARGPARM1. Its JSON is read from ResourceDetailDataBase
 * and parsed with Gson into InnerStructsBean, and the screen closes when there is no JSON. Each
 * change of seek bar progress becomes currentIndex, and the picture at that index is loaded after
 * the previous bitmap is recycled.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.sskz.library.utils.ImageUtils;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.InnerStructsBean;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.viewBean.RemarkNavBarView;
import brisaro.primary.school.com.viewBean.ZoomProgessTag;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 读取 InnerStructsBean 文件
 * 
 */
public class MorePicturePage extends ParentsActivity {
	private static final String ARGPARM1 = "ARGPARM1";
	String videoPath;
	ResourseBean resourseBean;
	InnerStructsBean innerStructsBean;
	int picCount = 0;
	
	@ViewInject(R.id.seekbar)
	private ZoomProgessTag seekBar;
	
	@ViewInject(R.id.image_view)
	ImageView image_view;
	
	@ViewInject(R.id.seek_bar_view)
	private RelativeLayout seek_bar_view;
	/**
	 * One label per picture. Every label is an empty string, and the array is passed to the seek
	 * bar for drawing its tags.
	 */
	String[] tags;
	private Bitmap mCurrntBitmap;
	
	private int currentIndex = 0;

	public static Intent newInstance(ResourseBean resourseBean) {
		Intent intent = new Intent(IntentURI.MOREPICTUREPAGE);
		Bundle b = new Bundle();
		b.putSerializable(ARGPARM1, resourseBean);
		intent.putExtras(b);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more_picture_page);
		x.view().inject(this);
		videoPath = Environment.getExternalStorageDirectory().getPath();
		resourseBean = (ResourseBean) this.getIntent().getExtras().getSerializable(ARGPARM1);
		String vrJSON = ResourceDetailDataBase.getInstance().selecter(resourseBean);
		if (TextUtils.isEmpty(vrJSON)) {
			finish();
		} else {
			innerStructsBean = new Gson().fromJson(vrJSON, InnerStructsBean.class);
			// Example: 5 images give tags of length 5 and a seek bar max of 4, so progress values
			// 0 to 4 map straight onto array indexes.
			picCount = innerStructsBean.getImages().length;
			tags  = new String[picCount];
			for (int i = 0; i < picCount; i++) {
				tags[i] 	= "";
			}
			initZoomTag();
			// currentIndex starts at 0, so the first picture is shown before the user touches the
			// bar.
			initImage();
			
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		mRemarkNavBarView = (RemarkNavBarView) findViewById(R.id.remak_navbar);
		mRemarkNavBarView.setData(resourseBean.getIntro(), resourseBean.getName());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	// Progress is used as the array index with no offset, which holds only because the
            	// max was set to picCount - 1.
            	currentIndex = progress;
            	initImage();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
	}

	private void initZoomTag() {
		// The work is posted so it runs after layout. It widens the bar to screenWidth and passes
		// the width of the pressed thumb image so the tags line up with the thumb, then recycles
		// that bitmap because only its width was needed.
		seek_bar_view.post(new Runnable() {

			@Override
			public void run() {
				ViewGroup.LayoutParams layotparm = seekBar.getLayoutParams();
				layotparm.width = screenWidth;
				seekBar.setLayoutParams(layotparm);
				Bitmap barTouch = BitmapFactory.decodeResource(getResources(), R.mipmap.scrubber_control_pressed_holo);
				seekBar.showProgessTag(layotparm.width, barTouch.getWidth(), tags);
				if (!barTouch.isRecycled()) {
					barTouch.recycle();
				}
			}
		});
		// setMax runs right away, before the posted runnable, so the range is in place before any
		// progress callback.
		seekBar.setMax(picCount - 1);
	}
	
	private void initImage(){
		// The old bitmap is recycled before the next one is decoded, so at most one decoded
		// picture is held at a time.
		recycle();
		// The path is plain concatenation with no separator added, so filePath has to supply any
		// separator between folder and file name.
		mCurrntBitmap = ImageUtils.getBitmapByPath(innerStructsBean.getFilePath() + innerStructsBean.getImages()[currentIndex],
				KQApplication.getInstance().options);
		image_view.setImageBitmap(mCurrntBitmap);
	}
	
	private void recycle() {
		if (mCurrntBitmap != null && !mCurrntBitmap.isRecycled()) {
			mCurrntBitmap.recycle();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycle();
		// The reference is cleared after recycling so the recycled bitmap is not kept alive by
		// this activity.
		mCurrntBitmap = null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// initView runs on every resume, so the nav bar data and the seek bar listener are set
		// again each time the screen returns.
		initView();
	}
}
