/*
 * Shows one chapter: an optional thumbnail, a title and a list of its lessons. setData fills these
 * from a ChaptersBean by refilling the list given to the adapter. Tapping a lesson reaches
 * lessionClickAction, which opens the lesson detail screen. destory releases the thumbnail bitmap
 * and drops the list, after which showDetail does nothing.
 */
package brisaro.primary.school.com.viewBean;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sskz.library.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.adapter.ChapterListAdapter;
import brisaro.primary.school.com.bean.ChaptersBean;
import brisaro.primary.school.com.bean.LessonsBean;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;
import brisaro.primary.school.com.pager.LessonsDetailPage;

public class ChapterView extends android.widget.FrameLayout {
    private View rootView = LayoutInflater.from(getContext()).inflate(R.layout.book_chapter_view, this);
    private TextView mChapterTitle;
    private ImageView mChpaterImg;
    private ListView mChapterView;
    /**
     * Passed to the adapter at construction; setData refills this same instance rather than
     * replacing it, then notifies the adapter.
     */
    private List<LessonsBean> lessonsBeanList = new ArrayList<>();
    ChapterListAdapter mChapterListAdapter;
    PolyvDownloadSQLiteHelper polyvDownloadSQLiteHelper;
    Bitmap mPicBitmap;
    Context mContext;

    public ChapterView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ChapterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChapterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * lessionClickAction is a field initializer, so it is already set when a constructor calls
     * this method, even though it is declared further down.
     */
    private void initView() {
        mContext = getContext();
        polyvDownloadSQLiteHelper = PolyvDownloadSQLiteHelper.getInstance(getContext());
        mChapterListAdapter = new ChapterListAdapter(getContext(), lessonsBeanList);
        mChapterListAdapter.setLessoinClickAction(lessionClickAction);
        mChapterView = (ListView) rootView.findViewById(R.id.chapter_list_id);
        mChapterView.setAdapter(mChapterListAdapter);
        mChpaterImg = (ImageView) rootView.findViewById(R.id.chapter_pic_id);
    }

    public void setData(ChaptersBean chapter) {
        if (chapter == null) {
            return;
        }
        // The thumbnail path shown is the application's thumb file path followed by the chapter's
        // thumb value. With a thumbnail the title goes into had_pic_name, otherwise into
        // no_pic_name.
        if (!TextUtils.isEmpty(chapter.getThumb())) {
            mPicBitmap = ImageUtils.getBitmapByPath(chapter.getThumb());
            mPicBitmap = ImageUtils.getBitmapByPath(KQApplication.getInstance().getThumbFilePath() + chapter.getThumb());
            mChpaterImg.setImageBitmap(mPicBitmap);
            mChapterTitle = (TextView) rootView.findViewById(R.id.had_pic_name);
            mChapterTitle.setVisibility(VISIBLE);
        } else {
            mChapterTitle = (TextView) rootView.findViewById(R.id.no_pic_name);
            mChapterTitle.setVisibility(VISIBLE);
        }
        mChapterTitle.setText(chapter.getName());
        // The list is cleared even when the chapter has no lessons, and the adapter is notified
        // either way.
        lessonsBeanList.clear();
        if (chapter.getPublic_lessons() != null) {
            lessonsBeanList.addAll(chapter.getPublic_lessons());
        }
        mChapterListAdapter.notifyDataSetChanged();
    }


    /**
     * Errors while recycling are swallowed. Afterwards lessonsBeanList is null, so setData must
     * not be called again, while showDetail checks for null.
     */
    public void destory() {
        if (mPicBitmap != null && !mPicBitmap.isRecycled()) {
            try {
                mPicBitmap.recycle();
            } catch (Exception e) {

            }
        }
        lessonsBeanList.clear();
        lessonsBeanList = null;
    }

    /**
     * showDetail ignores positions at or beyond the list size and passes what
     * LessonsDetailPage.newInstance builds for that lesson to startActivity.
     */
    LessionClickAction lessionClickAction = new LessionClickAction() {
        @Override
        public void showDetail(int postion) {
            if (lessonsBeanList != null && postion < lessonsBeanList.size()) {
                LessonsBean lessonsBean = lessonsBeanList.get(postion);
                mContext.startActivity(LessonsDetailPage.newInstance(lessonsBean));
            }
        }

        @Override
        public void download(int postion) {
        }
    };

    /**
     * Row actions keyed by position in lessonsBeanList; an instance is handed to the adapter in
     * initView.
     */
    public interface LessionClickAction {
        void showDetail(int postion);

        void download(int postion);
    }
}
