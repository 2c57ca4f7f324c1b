/*
 * Lists teacher plans in change_plan_dialog_item rows, each showing a title and a brief. The row
 * whose index equals selected gets dark text and a visible selector icon; every other row gets the
 * lighter color and a hidden icon.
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
import brisaro.primary.school.com.bean.TeacherPlanBean;

public class PlanListAdapter extends AdapterBase {
    private static final String TAG = PlanListAdapter.class.getName();
    private ViewHolder viewHolder;
    /**
     * Index of the highlighted row, set only by the constructors. A value outside 0 to
     * getCount()-1, such as -1, highlights no row.
     */
    private int selected;

    public PlanListAdapter(SoftReference<Context> softReferenceContext, List list, int selected) {
        super(softReferenceContext, list);
        // The context is read from the reference once. ctx keeps it even if the reference is
        // cleared later.
        ctx = softReferenceContext.get();
        this.selected = selected;
    }

    public PlanListAdapter(Context ctx, List list, int selected) {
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
            view = getLayoutInflater().inflate(R.layout.change_plan_dialog_item, null);
            viewHolder = new ViewHolder();
            viewHolder.the_item_id = (TextView) view.findViewById(R.id.the_item_id);
            viewHolder.selecter_id = (ImageView) view.findViewById(R.id.selecter_id);
            viewHolder.the_brief_id=(TextView)view.findViewById(R.id.the_brief_id);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both branches set the color and the icon visibility, because a recycled view keeps
        // whatever the previous row left, for example a visible selector from the selected row.
        if (position == selected) {
            viewHolder.the_item_id.setTextColor(getResoures().getColor(R.color.textDark));
            viewHolder.selecter_id.setVisibility(View.VISIBLE);
        } else {
            viewHolder.the_item_id.setTextColor(getResoures().getColor(R.color.selector_course_color));
            viewHolder.selecter_id.setVisibility(View.GONE);
        }
        TeacherPlanBean model = (TeacherPlanBean) getItem(position);
        viewHolder.the_item_id.setText(model.getTitle());
        // Records the row index on the title view; nothing in this class reads it back.
        viewHolder.the_item_id.setTag(position);
        viewHolder.the_brief_id.setText(model.getBrief());
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView the_item_id;
        ImageView selecter_id;
        TextView the_brief_id;

    }
}
