/*
 * Binds a list of GradesBean items into rows of a course-picking list and highlights the one row
 * whose position equals the index given at construction. getView inflates a row only when no
 * recycled view is offered. It keeps the row's two child views in a ViewHolder stored as the row's
 * tag, then restyles and fills the row on every call.
 */
package brisaro.primary.school.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.GradesBean;
import brisaro.primary.school.com.viewBean.ChapterView;

public class BookListAdapter extends AdapterBase {
    private static final String TAG = BookListAdapter.class.getName();

    private ViewHolder viewHolder;
    private ChapterView.LessionClickAction lessoinClickAction;
    private int selected;

    public BookListAdapter(SoftReference<Context> softReferenceContext, List list, int selected) {
        super(softReferenceContext, list);
        // The soft reference is read once here; if it was already cleared, ctx is null.
        this.ctx = softReferenceContext.get();
        this.selected = selected;
    }

    public BookListAdapter(Context ctx, List list, int selected) {
        super(ctx, list);
        this.selected = selected;
        this.ctx = ctx;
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
            convertView = getLayoutInflater().inflate(R.layout.change_course_dialog_item, null);

            viewHolder = new ViewHolder();

            viewHolder.the_item_id = (TextView) convertView.findViewById(R.id.the_item_id);
            viewHolder.selecter_id = (ImageView) convertView.findViewById(R.id.selecter_id);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Both branches set the background, the text color and the marker visibility, so a
        // recycled row that used to be the selected one loses its highlight. Example: with
        // selected 2, only the row at position 2 shows the marker, and every other row hides it
        // with GONE.
        if (position == selected) {
            viewHolder.the_item_id.setBackgroundColor(getResoures().getColor(R.color.background_color));
            viewHolder.the_item_id.setTextColor(getResoures().getColor(R.color.textDark));
            viewHolder.selecter_id.setVisibility(View.VISIBLE);
        } else {
            viewHolder.the_item_id.setBackgroundColor(getResoures().getColor(R.color.white));
            viewHolder.the_item_id.setTextColor(getResoures().getColor(R.color.selector_course_color));
            viewHolder.selecter_id.setVisibility(View.GONE);
        }

        // The cast assumes the list holds only GradesBean objects; any other type throws
        // ClassCastException here.
        GradesBean model = (GradesBean) getItem(position);

        viewHolder.the_item_id.setText(model.getName());

        // The position is stored as the text view's tag, replacing any earlier value when the row
        // is reused.
        viewHolder.the_item_id.setTag(position);

        return convertView;
    }


    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    private class ViewHolder {

        TextView the_item_id;
        ImageView selecter_id;

    }
}
