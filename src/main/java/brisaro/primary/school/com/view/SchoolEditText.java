/*
 * A compound view that shows a selected school or area name in a TextView inflated from
 * school_edit_input_view. An optional schoolDefaultText attribute supplies placeholder text, which
 * is shown at first and kept in value so getValue can report an empty selection. Constructors that
 * read attributes inflate the layout first, because getDefaultText writes into the inflated
 * TextView.
 */
package brisaro.primary.school.com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brisaro.primary.school.R;
import brisaro.primary.school.com.linstener.SchoolSelectorLinstener;

/**
 * 学校选择器
 */
@SuppressLint("AppCompatCustomView")
public class SchoolEditText extends LinearLayout{
    Context mContext;
    /**
     * Placeholder text from the schoolDefaultText attribute. It stays empty when the attribute is
     * absent or the attribute-free constructor is used.
     */
    String value="";
    TextView input_edit_id;
    String TAG=SchoolEditText.class.getName();
    SchoolSelectorLinstener selectorLinstener;
    View main_view_id;
    /**
     * Uses the same Context both to inflate the layout and to read attributes.
     */
    public SchoolEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext=context;
        initView(context);
        getDefaultText(attributeSet);
    }

    /**
     * The extra Context is the one used to read styled attributes, while the first one inflates
     * the layout.
     */
    public SchoolEditText(Context context, @Nullable AttributeSet attrs, Context mContext) {
        super(context, attrs);
        this.mContext = mContext;
        initView(context);
        getDefaultText(attrs);
    }

    public SchoolEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr, Context mContext) {
        super(context, attrs, defStyleAttr);
        this.mContext = mContext;
        initView(context);
        getDefaultText(attrs);
    }

    /**
     * Reads no attributes, so there is no placeholder and getValue only filters out empty text.
     */
    public SchoolEditText(Context context, Context mContext) {
        super(context);
        this.mContext = mContext;
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.school_edit_input_view, this);
        input_edit_id=(TextView) findViewById(R.id.input_edit_id);
        main_view_id=findViewById(R.id.main_view_id);
    }

    /***
     * 设置校区名称
     * @param valueT
     */
    public void setValue(String valueT) {
        // Empty or null input is ignored, so this cannot clear the field or bring back the
        // placeholder.
        if(!TextUtils.isEmpty(valueT)){
            input_edit_id.setText(valueT);
        }
    }

    /**
     * 获取校区
     * @return
     */
    public String getValue() {
        // If input_edit_id is null, the resulting exception is caught and an empty string is
        // returned.
        String valueT = "";
        try {
            valueT = input_edit_id.getText().toString().trim();
            // The default (placeholder) text, e.g. "区/县", is no value.
            if (valueT.equals(value)) valueT = "";
        } catch (Exception e) {

        }
        return valueT;
    }

    /**
     * Only the schoolDefaultText attribute is read. The TypedArray is recycled before the
     * placeholder is applied, and the text is set only when both the value and the TextView exist.
     */
    private void getDefaultText(AttributeSet attributeSet){
        if(attributeSet!=null){
            //获取配置的初始化状态
            TypedArray array= mContext.obtainStyledAttributes(attributeSet, R.styleable.SchoolEditText);
            int count=array.getIndexCount();
            for(int i=0; i< count; i++){
                int attr=array.getIndex(i);
                // getIndex returns the styleable index of an attribute declared for SchoolEditText.
                switch (attr){
                    case R.styleable.SchoolEditText_schoolDefaultText:
                        value=array.getString(R.styleable.SchoolEditText_schoolDefaultText);
                        break;
                }
            }
            array.recycle();
            if(!TextUtils.isEmpty(value)&&input_edit_id!=null){
                    input_edit_id.setText(value);
            }
        }
    }

}
