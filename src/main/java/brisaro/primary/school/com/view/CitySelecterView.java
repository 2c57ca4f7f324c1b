/*
 * A LinearLayout that inflates a list layout and, once setShowSelector is called, fills its
 * ListView from a list of values and reports row taps to a listener. Each report carries a code
 * chosen by the caller, which lets one listener tell apart several selectors that share it. The
 * list stays empty until setShowSelector runs with a non-null list and listener.
 */
package brisaro.primary.school.com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.adapter.SelecteSchoolAdapter;
import brisaro.primary.school.com.linstener.SchoolSelectorLinstener;

@SuppressLint("AppCompatCustomView")
public class CitySelecterView extends LinearLayout {

    Context mContext;
    List<String> valueMap;
    String value = "";
    String TAG = CitySelecterView.class.getName();
    SchoolSelectorLinstener selectorLinstener;

    public CitySelecterView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }


    public CitySelecterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);

    }

    /**
     * These two constructors keep the extra Context argument in mContext, which the adapter later
     * uses, while inflation uses the first context.
     */
    public CitySelecterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, Context mContext) {
        super(context, attrs, defStyleAttr);
        this.mContext = mContext;
        initView(context);
    }

    public CitySelecterView(Context context, @Nullable AttributeSet attrs, Context mContext) {
        super(context, attrs);
        this.mContext = mContext;
        initView(context);
    }

    private void initView(Context mContext) {
        LayoutInflater layoutInflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.change_plan_dialog_layout, this);
    }

    /**
     * The fields are overwritten even when no adapter is installed; the method does nothing more
     * if the ListView is absent or the list or listener is null.
     */
    public void setShowSelector(List valueMap, SchoolSelectorLinstener selectorLinstener, int index, final int code) {
        this.valueMap = valueMap;
        this.selectorLinstener = selectorLinstener;
        ListView listView = (ListView) findViewById(R.id.the_selct_listview_id);
        if (listView != null && this.valueMap != null && this.selectorLinstener != null) {
            // index is passed to the adapter to mark the current choice.
            SelecteSchoolAdapter adapter = new SelecteSchoolAdapter(mContext, this.valueMap, index);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is the row index into valueMap. code is captured from this call,
                    // but the listener is read from the field at tap time, so it reflects the
                    // latest setShowSelector call.
                    CitySelecterView.this.selectorLinstener.selectCallBack(position, code);
                }
            });
        }
    }
}
