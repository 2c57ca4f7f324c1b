/*
 * A LinearLayout that inflates a progress bar and a text label, and shows download progress
 * through showPorgess as count text plus bar fill.
 */
package brisaro.primary.school.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import brisaro.primary.school.R;

public class DownloadProgessView extends LinearLayout {

    Context mContext;
    ProgressBar mProgressBar;
    TextView mProgessValue;

    public DownloadProgessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    private void initView(Context mContext) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.download_progess_view, this);
        mProgressBar = (ProgressBar) findViewById(R.id.download_progess_pg);
        mProgessValue = (TextView) findViewById(R.id.download_progess_txt);
    }


    View.OnClickListener click = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }

        }

    };


    /**
     * The maximum is set before the progress, because ProgressBar clamps progress to the current
     * max. For example, 3 and 10 fill 30% of the bar and end the text with 3/10.
     */
    public void showPorgess(int currentProgess, int totalProgess) {
        mProgessValue.setText("下载中，请稍候..." + currentProgess + "/" + totalProgess);
        mProgressBar.setMax(totalProgess);
        mProgressBar.setProgress(currentProgess);
    }
}
