/*
 * Presents schools as a single-choice list of radio buttons, checking only the button whose row
 * index equals currentIndex. A click on a different row moves currentIndex and redraws the list so
 * the old button is unchecked. It then reports the new index, together with the stored
 * requestCode, to the optional SchoolSelectorLinstener.
 */
package brisaro.primary.school.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.lang.ref.SoftReference;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.School;
import brisaro.primary.school.com.linstener.SchoolSelectorLinstener;

public class SchoolAdapter extends AdapterBase {
    private static final String TAG = "";
    private ViewHolder viewHolder;
    private int currentIndex = 0;
    SchoolSelectorLinstener schoolSelectorLinstener;
    /**
     * Passed back unchanged in every callback. It stays 0 if setSchoolSelectorLinstener is never
     * called.
     */
    int requestCode;

    public SchoolAdapter(SoftReference<Context> softReferenceContext, List list, int currentIndex) {
        super(softReferenceContext, list);
        ctx = softReferenceContext.get();
        this.currentIndex = currentIndex;
    }

    public void setSchoolSelectorLinstener(SchoolSelectorLinstener schoolSelectorLinstener, int requestCode) {
        this.schoolSelectorLinstener = schoolSelectorLinstener;
        this.requestCode=requestCode;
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

        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.school_item, null);
            viewHolder = new ViewHolder();
            viewHolder.select_school_rbtn = (RadioButton) view.findViewById(R.id.select_school_rbtn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        School model = (School) getItem(position);
        viewHolder.select_school_rbtn.setText(model.getSchoolname());
        viewHolder.select_school_rbtn.setOnClickListener(clickListener);
        viewHolder.select_school_rbtn.setTag(position);
        // The checked state is set from currentIndex on every bind rather than left to the button,
        // so recycled rows and the previous choice come out unchecked when the list redraws.
        viewHolder.select_school_rbtn.setChecked(currentIndex == position);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        RadioButton select_school_rbtn;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v instanceof RadioButton) {
                RadioButton rBtn = (RadioButton) v;
                int index = (int) rBtn.getTag();
                // Clicking the school that is already selected does nothing, so the same index is
                // never reported twice in a row. Example: with currentIndex 2, tapping row 5 sets
                // currentIndex to 5, redraws, then calls selectCallBack(5, requestCode).
                if (currentIndex != index) {
                    currentIndex = index;
                    notifyDataSetChanged();
                    // The listener is optional; without one the selection still moves.
                    if (schoolSelectorLinstener != null)
                        schoolSelectorLinstener.selectCallBack(currentIndex, requestCode);
                }

            }
        }
    };

}
