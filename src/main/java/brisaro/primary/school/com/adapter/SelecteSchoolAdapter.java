/*
 * Lists plain strings in select_city_dialog_item rows. The row at index selected is colored dark
 * and all others use the lighter selector color; no other selection marker is shown.
 */
package brisaro.primary.school.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.List;

import brisaro.primary.school.R;

public class SelecteSchoolAdapter extends AdapterBase {
    private static final String TAG = SelecteSchoolAdapter.class.getName();
    private ViewHolder viewHolder;
    /**
     * Set only by the constructors, so changing the highlight means creating a new adapter.
     */
    private int selected;
    public SelecteSchoolAdapter(SoftReference<Context> softReferenceContext, List list,int selected) {
        super(softReferenceContext, list);
        ctx = softReferenceContext.get();
        this.selected = selected;
    }

    public SelecteSchoolAdapter(Context ctx, List list, int selected) {
        super(ctx, list);
        this.selected = selected;
        this.ctx = ctx;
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.select_city_dialog_item, null);
            viewHolder = new ViewHolder();
            viewHolder.the_item_id = (TextView) view.findViewById(R.id.the_item_id);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both branches set a color, because recycled views keep the previous row's color.
        if (position == selected) {
            viewHolder.the_item_id.setTextColor(getResoures().getColor(R.color.textDark));
        } else {
            viewHolder.the_item_id.setTextColor(getResoures().getColor(R.color.selector_course_color));
        }
        // Every list item must be a String; any other type makes this cast throw
        // ClassCastException.
        String model=(String) getItem(position);
        viewHolder.the_item_id.setText(model);
        // Tags the text view with its row index; this class never reads it back.
        viewHolder.the_item_id.setTag(position);

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView the_item_id;

    }
}
