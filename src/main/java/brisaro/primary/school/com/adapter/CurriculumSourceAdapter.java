/*
 * Shows ResourseBean items as cards with a title, a type label, a thumbnail, a twig or logo icon
 * and a brief note that the user can open and close. Thumbnails are read from files under the
 * application's thumbnail directory and kept in the pics map for later binds of the same row. Each
 * bind builds a new CurriculumClick bound to that row's view, which shows or hides the note inside
 * that row only.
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
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.ResourseBean;

public class CurriculumSourceAdapter extends AdapterBase {
    private static final String TAG = "";
    /**
     * Cache of decoded thumbnails keyed by thumb name and position; this class adds entries and
     * never removes them.
     */
    private Map<String, Bitmap> pics = new HashMap<String, Bitmap>();

    private ViewHolder viewHolder;

    public CurriculumSourceAdapter(Context ctx, List list) {
        super(ctx, list);
        this.ctx = ctx;
    }

    public CurriculumSourceAdapter(SoftReference<Context> softReferenceContext, List list) {
        super(softReferenceContext, list);
        this.ctx = softReferenceContext.get();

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
            convertView = getLayoutInflater().inflate(R.layout.chapter_item, null);

            viewHolder = new ViewHolder();

            viewHolder.title_txt_id = (TextView) convertView.findViewById(R.id.title_txt_id);
            viewHolder.cover_tag_id = (TextView) convertView.findViewById(R.id.cover_tag_id);
            viewHolder.remark_txt_id = (TextView) convertView.findViewById(R.id.remark_txt_id);
            viewHolder.remark_id = (TextView) convertView.findViewById(R.id.remark_id);
            viewHolder.cover_img_id = (ImageView) convertView.findViewById(R.id.cover_img_id);
            viewHolder.tag_icon_id = (ImageView) convertView.findViewById(R.id.tag_icon_id);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Reads the name, type label and brief from the bean; getMeta_info() is called several
        // times and must not return null for any row.
        ResourseBean model = (ResourseBean) getItem(position);
        viewHolder.title_txt_id.setText(model.getName());
        viewHolder.cover_tag_id.setText(model.getMeta_info().getTypeName());
        viewHolder.remark_id.setText(model.getBrief());
        // The brief is filled in but hidden, so the note's text is ready when the label is tapped.
        viewHolder.remark_id.setVisibility(View.GONE);


        // The key joins the thumbnail name with the position, so the same image at two positions
        // is loaded twice. For example, "a.png" at position 3 gives the key "a.png:3".
        Bitmap bitmap = pics.get(model.getMeta_info().getThumb() + ":" + position);

        // On a cache miss the file is loaded from the thumbnail directory path joined with the
        // thumb name, so directory "/t/" and thumb "a.png" give "/t/a.png". If the load yields
        // null, that null is stored but reads back as null, so the file is tried again on the next
        // bind.
        if (bitmap == null) {
            bitmap = ImageUtils.getBitmapByPath(KQApplication.getInstance().getThumbFilePath() + model.getMeta_info().getThumb());
            pics.put(model.getMeta_info().getThumb() + ":" + position, bitmap);
        }

        // Twig resources get one icon and all others get the logo icon; both branches set an icon
        // so recycled rows don't keep the wrong one.
        if (model.getMeta_info().isTwig()) {
            viewHolder.tag_icon_id.setImageResource(R.mipmap.img_twig);
        } else {
            viewHolder.tag_icon_id.setImageResource(R.mipmap.img_logo);
        }
        viewHolder.cover_img_id.setImageBitmap(bitmap);

        // A new listener is created on every bind and holds this row's view, so its lookups stay
        // inside the row.
        CurriculumClick click = new CurriculumClick(convertView);

        viewHolder.remark_txt_id.setOnClickListener(click);

        viewHolder.remark_id.setOnClickListener(click);

        return convertView;
    }



    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    private class ViewHolder {

        TextView title_txt_id;

        TextView cover_tag_id;

        ImageView cover_img_id;

        TextView remark_txt_id;

        TextView remark_id;

        ImageView tag_icon_id;
    }


    private class CurriculumClick implements View.OnClickListener {

        View convertView;

        public CurriculumClick(View convertView) {
            this.convertView = convertView;
        }

        @Override
        public void onClick(View v) {
            // Tapping the label shows the note and tapping the note hides it; a reused row starts
            // with the note hidden.
            switch (v.getId()) {
                case R.id.remark_txt_id:

                    convertView.findViewById(R.id.remark_id).setVisibility(View.VISIBLE);
                    break;
                case R.id.remark_id:

                    convertView.findViewById(R.id.remark_id).setVisibility(View.GONE);
                    break;

            }
        }
    }
}
