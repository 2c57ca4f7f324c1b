/*
 * Binds curriculum entries to chapter_item rows, showing a title, a tag, a cover image loaded from
 * the entry's picture path and an icon chosen by isTwig. Cover bitmaps are kept in the pics map,
 * so a row that comes back into view reuses its image instead of reading the path again. Each bind
 * creates a CurriculumClick for the row: tapping remark_txt_id shows the abstract, and tapping the
 * abstract hides it again.
 */
package brisaro.primary.school.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sskz.library.utils.ImageUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.CurriculumSourceBean;

public class CurriculumSourceAdapter_Old extends AdapterBase {
    private static final String TAG = "";
    private ViewHolder viewHolder;
    private Map<String, Bitmap> pics = null;

    public CurriculumSourceAdapter_Old(Context ctx, List list) {
        super(ctx, list);
        pics = new HashMap<String, Bitmap>();
        this.ctx = ctx;
    }

    public CurriculumSourceAdapter_Old(SoftReference<Context> softReferenceContext, List list) {
        super(softReferenceContext, list);
        pics = new HashMap<String, Bitmap>();
        ctx = softReferenceContext.get();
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
    public View getView(final int position, View view, ViewGroup parent) {

        // A null view means there is no recycled row to reuse. The layout is inflated, its child
        // views are looked up once and stored in a ViewHolder set as the tag. Recycled views skip
        // those lookups by reading the tag back.
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.chapter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title_txt_id = (TextView) view.findViewById(R.id.title_txt_id);
            viewHolder.cover_tag_id = (TextView) view.findViewById(R.id.cover_tag_id);
            viewHolder.remark_txt_id = (TextView) view.findViewById(R.id.remark_txt_id);
            viewHolder.remark_id = (TextView) view.findViewById(R.id.remark_id);
            viewHolder.cover_img_id = (ImageView) view.findViewById(R.id.cover_img_id);
            viewHolder.tag_icon_id = (ImageView) view.findViewById(R.id.tag_icon_id);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        CurriculumSourceBean model = (CurriculumSourceBean) getItem(position);
        viewHolder.title_txt_id.setText(model.getTitle());
        viewHolder.cover_tag_id.setText(model.getTag());
        viewHolder.remark_id.setText(model.getTheAbstract());
        // Hidden on every bind, so an abstract opened in one row never stays open when the view is
        // rebound to another row.
        viewHolder.remark_id.setVisibility(View.GONE);
        // The key joins path and position with a ':', e.g. "a1:2" and "a:12", so no two rows
        // share one entry.
        Bitmap bitmap = pics.get(model.getPicPath() + ":" + position);
        // On a cache miss the bitmap is loaded from the path and stored. If the load gives null,
        // the stored null makes the next get miss too, so the load is tried again on the next
        // bind.
        if (bitmap == null) {
            bitmap = ImageUtils.getBitmapByPath(model.getPicPath());
            pics.put(model.getPicPath() + ":" + position, bitmap);
        }
        if (model.isTwig())
            viewHolder.tag_icon_id.setImageResource(R.mipmap.img_twig);
        else viewHolder.tag_icon_id.setImageResource(R.mipmap.img_logo);

        viewHolder.cover_img_id.setImageBitmap(bitmap);
        // The listener keeps the row's root view rather than viewHolder, because viewHolder is one
        // field that every getView call overwrites. Looking up remark_id from the captured root
        // always finds this row's own abstract.
        CurriculumClick click = new CurriculumClick(view);
        viewHolder.remark_txt_id.setOnClickListener(click);
        viewHolder.remark_id.setOnClickListener(click);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView title_txt_id;
        TextView cover_tag_id;
        TextView remark_txt_id;
        TextView remark_id;
        ImageView cover_img_id;
        ImageView tag_icon_id;
    }

    private class CurriculumClick implements View.OnClickListener {
        View view;

        public CurriculumClick(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.remark_txt_id:
                    view.findViewById(R.id.remark_id).setVisibility(View.VISIBLE);
                    break;
                case R.id.remark_id:
                    view.findViewById(R.id.remark_id).setVisibility(View.GONE);
                    break;
            }
        }
    }
}
