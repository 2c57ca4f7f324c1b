/*
 * Binds LessonsBean items into a striped chapter list and passes taps on a chapter's name to a
 * LessionClickAction set by the caller. getView reuses recycled rows through a ViewHolder tag,
 * alternates the row background by position and writes the position onto the name view's tag. It
 * then attaches one shared listener, which reads that tag back to tell the action which row was
 * tapped, so the tag must be set before any click can arrive.
 */
package brisaro.primary.school.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.LessonsBean;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.viewBean.ChapterView;

public class ChapterListAdapter extends AdapterBase {
    private static final String TAG = ChapterListAdapter.class.getName();

    private ViewHolder viewHolder;
    private ChapterView.LessionClickAction lessoinClickAction;
    ResourceDetailDataBase resourceDetailDataBase;
    private Map<String, Bitmap> pics = new HashMap<String, Bitmap>();

    public ChapterListAdapter(Context ctx, List list) {
        super(ctx, list);
        this.ctx = ctx;
    }

    public ChapterListAdapter(SoftReference<Context> softReferenceContext, List list) {
        super(softReferenceContext, list);
        this.ctx = softReferenceContext.get();

    }


    public void setLessoinClickAction(ChapterView.LessionClickAction lessoinClickAction) {
        this.lessoinClickAction = lessoinClickAction;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.chapter_list_item, null);

            viewHolder = new ViewHolder();

            viewHolder.chapter_name_id = (TextView) convertView.findViewById(R.id.chapter_name_id);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Even positions get the parsed light color and odd ones plain white, so positions 0, 2
        // and 4 share one shade and 1, 3 and 5 the other. Both branches set a color so that a
        // recycled row never keeps its earlier stripe.
        if (position % 2 == 0) {
            viewHolder.chapter_name_id.setBackgroundColor(Color.parseColor("#fafafa"));
        } else {
            viewHolder.chapter_name_id.setBackgroundColor(Color.WHITE);
        }
        LessonsBean model = (LessonsBean) getItem(position);

        viewHolder.chapter_name_id.setText(model.getName());

        viewHolder.chapter_name_id.setTag(position);

        // The same listener instance serves every row; rows are told apart only by the tag set
        // just above.
        viewHolder.chapter_name_id.setOnClickListener(onClickListener);

        return convertView;
    }

    private void initParments(View convertView) {
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        lp.height = 30;
        lp.width = 30;
        convertView.setLayoutParams(lp);
    }


    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    private class ViewHolder {

        TextView chapter_name_id;

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Unboxes the Integer tag; a view that reaches here without an Integer tag fails the
            // cast.
            int postion = (Integer) v.getTag();

            if (lessoinClickAction != null) {

                // Routes by the clicked view's id: the chapter name opens the detail and the
                // download button id starts a download, each with the same row position.
                if (v.getId() == R.id.chapter_name_id) {
                    lessoinClickAction.showDetail(postion);
                } else if (v.getId() == R.id.download_btn) {
                    lessoinClickAction.download(postion);
                }


            }

        }
    };
}
