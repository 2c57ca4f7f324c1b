/*
 * Shows one row per group of lesson resources, with its title, chapter name and a downloaded/total
 * count. From those two counts each row chooses between a download button and an animated
 * downloading indicator, and between an enabled and a disabled delete icon. Download taps go to
 * the listener given at construction, with the row index in the button's tag. Delete taps are
 * handled here and go ahead only when every resource is downloaded.
 */
package brisaro.primary.school.com.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.SoftReference;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.bean.LessonResourses;

public class SourseDownloadAdapter extends AdapterBase {

    public SourseDownloadAdapter(SoftReference<Context> softReferenceContext, List list,
                                 View.OnClickListener clickListener) {
        super(softReferenceContext, list);
        ctx = softReferenceContext.get();
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = getLayoutInflater().inflate(
                    R.layout.source_downlaod_item, null);
            viewHolder.title_id = (TextView) convertView
                    .findViewById(R.id.title_id);
            viewHolder.capten_title_id = (TextView) convertView
                    .findViewById(R.id.capten_title_id);
            viewHolder.soure_count_id = (TextView) convertView
                    .findViewById(R.id.soure_count_id);
            viewHolder.download_btn = (ImageView) convertView
                    .findViewById(R.id.download_btn);
            viewHolder.del_btn=(ImageView)convertView.findViewById(R.id.del_btn);
            viewHolder.downloading_id=(SimpleDraweeView)convertView.findViewById(R.id.downloading_id);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 依次填充数据到UI
        LessonResourses model = (LessonResourses) mList.get(postion);
        if (model != null) {
            viewHolder.title_id.setText(model.getTitle());
            viewHolder.capten_title_id.setText(model.getChapterName());
            // With 3 of 5 resources downloaded, the label reads "资源数(3/5)".
            viewHolder.soure_count_id
                    .setText("资源数(" + model.getDownloadedCount() + "/"
                            + model.getSrouceCount() + ")");
        }
        // The tag and listener are applied only when both the button and the listener exist. The
        // tag is the row index the download listener reads.
        if (viewHolder.download_btn != null && clickListener != null) {
            viewHolder.download_btn.setTag(postion);
            viewHolder.download_btn.setOnClickListener(clickListener);
        }
        viewHolder.del_btn.setTag(postion);
        // The delete icon is shown as enabled only when the two counts are equal. 5/5 matches, and
        // so does 0/0. A count of 3/5, or a null entry, gets delete_dis_icon.
        if(model!=null&&model.getSrouceCount()==model.getDownloadedCount()){

            viewHolder.del_btn.setImageResource(R.mipmap.delete_icon);
        }else {

            viewHolder.del_btn.setImageResource(R.mipmap.delete_dis_icon);
        }
        // The indicator replaces the download button only while a download is partway through: 2/5
        // shows it, while 0/5 and 5/5 keep the button. Each such bind builds a new Fresco
        // controller that autoplays the GIF from the app's assets.
        if(model!=null&&model.getDownloadedCount()>0&&model.getDownloadedCount()<model.getSrouceCount()){
            viewHolder.download_btn.setVisibility(View.GONE);
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse("asset:///downloading.gif"))
                    .build();
            viewHolder.downloading_id.setController(draweeController);
            viewHolder.downloading_id.setVisibility(View.VISIBLE);
        }else {
            viewHolder.download_btn.setVisibility(View.VISIBLE);
            viewHolder.downloading_id.setVisibility(View.GONE);
        }
        viewHolder.del_btn.setOnClickListener(delOnclick);

        return convertView;
    }

    /**
     * 删除按钮监听开放对象
     **/
    View.OnClickListener delOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the index that getView stored on del_btn.
            int postion = (int) v.getTag();
            if (postion >= 0) {
                LessonResourses model = (LessonResourses) mList.get(postion);
                if(model==null)return ;
                // Partly downloaded entries stop here, which matches the disabled icon. When
                // everything is downloaded, the handler reaches only the Log.e call.
                if(model.getDownloadedCount()!=model.getSrouceCount())return;
                Log.e("TAG", "可以执行删除操作了");
            }
        }
    };

    /**
     * 下载按钮监听开放对象
     **/
    View.OnClickListener clickListener;

    /**
     * 内部类,存储ListView列表每一个item的UI组件引用
     **/
    public final static class ViewHolder {
        public SimpleDraweeView downloading_id;
        public TextView title_id;
        public TextView capten_title_id;
        public TextView soure_count_id;
        public ImageView download_btn;
        public ImageView del_btn;

    }
}
