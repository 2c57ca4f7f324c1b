/*
 * Lists chapters vertically: reloadData replaces the held chapter list and rebuilds the container
 * with one ChapterView per chapter, in list order.
 */
package brisaro.primary.school.com.viewBean;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.ChaptersBean;

public class BooksView extends FrameLayout {
    /**
     * Field initializers run after the super constructor and before the constructor body, so the
     * layout is inflated and attached before initView looks up the container.
     */
    private View rootView = LayoutInflater.from(getContext()).inflate(R.layout.book_type_list_view, this);

    private LinearLayout bookView;
    private List<ChaptersBean> mChapterList = new ArrayList<>();

    public BooksView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BooksView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BooksView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        bookView = (LinearLayout) rootView.findViewById(R.id.the_book_type_selecter);
    }

    /**
     * A null list is ignored and leaves the current views, while an empty list clears them.
     * Entries are added to a separate list, so later changes to the caller's list object do not
     * show.
     */
    public void reloadData(List<ChaptersBean> list) {
        if (list != null) {
            mChapterList.clear();
            mChapterList.addAll(list);
            notifyDataChange();
        }
    }


    private void notifyDataChange() {
        // Old chapter views are removed before rebuilding, so each call shows only the latest
        // list.
        bookView.removeAllViews();
        for (ChaptersBean chaptersBean : mChapterList) {
            ChapterView chapterView = new ChapterView(getContext());
            chapterView.setData(chaptersBean);
            bookView.addView(chapterView);
        }
    }
}
